/*
 * Supplies the HLS code with a way to merge several child loaders into one by wrapping them in
 * ExoPlayer's CompositeSequenceableLoader.
 */
package com.quadeno.zalo.zmediaplayer.hls;

import com.google.android.exoplayer2.source.CompositeSequenceableLoader;
import com.google.android.exoplayer2.source.CompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.SequenceableLoader;

public final class DefaultCompositeSequenceableLoaderFactory implements CompositeSequenceableLoaderFactory {

    @Override
    public SequenceableLoader createCompositeSequenceableLoader(SequenceableLoader... loaders) {
        // The varargs array is handed over as is, so the composite covers exactly the loaders
        // passed, in their given order.
        return new CompositeSequenceableLoader(loaders);
    }
}
