/*
 * Declares a pluggable strategy for choosing one video from a list of VAST media files.
 */
package com.quadeno.zalo.zmediaplayer.ads.processor;

import com.quadeno.zalo.zmediaplayer.ads.model.VASTMediaFile;

import java.util.List;

/**
 * Picker for media file.
 */
public interface VASTMediaPicker {

    VASTMediaFile pickVideo(List<VASTMediaFile> files);
}
