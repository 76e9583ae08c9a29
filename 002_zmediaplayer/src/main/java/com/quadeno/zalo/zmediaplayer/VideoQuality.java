/*
 * Integer codes for video resolution, from 0 for unknown up to 7 for 2160p, with valueOf giving
 * each code's name.
 */
package com.quadeno.zalo.zmediaplayer;

/**
 * VideoQuality is a collection of video qualities which represent the quality of given video.
 */
public class VideoQuality {
	/**
	 * Codes rise with resolution, so they can be compared numerically.
	 */
	public static final int QUALITY_UNKNOWN = 0;
	public static final int QUALITY_240P = 1;
	public static final int QUALITY_360P = 2;
	public static final int QUALITY_480P = 3;
	public static final int QUALITY_720P = 4;
	public static final int QUALITY_1080P = 5;
	public static final int QUALITY_1440P = 6;
	public static final int QUALITY_2160P = 7;

	/**
	 * Any code outside 1 to 7, including 0, returns QUALITY_UNKNOWN.
	 */
	public static String valueOf(int quality) {
		switch (quality) {
			case QUALITY_240P:
				return "QUALITY_240P";
			case QUALITY_360P:
				return "QUALITY_360P";
			case QUALITY_480P:
				return "QUALITY_480P";
			case QUALITY_720P:
				return "QUALITY_720P";
			case QUALITY_1080P:
				return "QUALITY_1080P";
			case QUALITY_1440P:
				return "QUALITY_1440P";
			case QUALITY_2160P:
				return "QUALITY_2160P";
			default:
				return "QUALITY_UNKNOWN";
		}
	}
}
