/*
 * Negative integer codes passed as errorCode to EventMediaListener.onPlayerError, one per failure
 * category.
 */
package com.quadeno.zalo.zmediaplayer;

public final class ErrorCode {
    public static final int UNKNOWN = -1;
    public static final int SOURCE = -2;
    public static final int NETWORK = -3;
    public static final int IO = -4;
    public static final int BUFFER = -5;
    public static final int RENDER = -6;
}
