/*
 * Opens ExoPlayer's track selection dialog for one renderer of the stored selector, and the dialog
 * applies the user's choice to that selector.
 */
package com.quadeno.zalo.zmediaplayer;

import android.app.Activity;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

/**
 * Shows a dialog that picks the tracks of one renderer; the choice is applied to the selector.
 * Adaptive choices (several tracks of a group) are offered when an adaptive factory is given.
 */
final class TrackSelectionHelper {

    private final MappingTrackSelector selector;
    /**
     * Only whether this factory is null matters here: it decides whether the dialog allows
     * adaptive selections.
     */
    private final ExoTrackSelection.Factory adaptiveTrackSelectionFactory;

    TrackSelectionHelper(MappingTrackSelector selector, ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /**
     * Does nothing until the tracks are known (trackInfo null).
     */
    public void showSelectionDialog(Activity activity, CharSequence title, MappingTrackSelector.MappedTrackInfo trackInfo,
                                    int rendererIndex) {
        if (trackInfo != null) {
            // The selector is cast to DefaultTrackSelector because this builder constructor takes
            // one. trackInfo only gates the call; the builder reads the current tracks from the
            // selector.
            new TrackSelectionDialogBuilder(activity, title, (DefaultTrackSelector) selector, rendererIndex)
                    .setAllowAdaptiveSelections(adaptiveTrackSelectionFactory != null).build().show();
        }
    }
}
