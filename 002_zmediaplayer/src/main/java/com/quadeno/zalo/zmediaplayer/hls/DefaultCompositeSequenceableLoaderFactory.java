package com.quadeno.zalo.zmediaplayer.hls;

import com.quadeno.android.exoplayer2.source.CompositeSequenceableLoaderFactory;
import com.quadeno.android.exoplayer2.source.SequenceableLoader;

/**
 * Wraps the given loaders in one CompositeSequenceableLoader, passing the array on unchanged.
 */
public final class DefaultCompositeSequenceableLoaderFactory implements CompositeSequenceableLoaderFactory {

    @Override
    public SequenceableLoader createCompositeSequenceableLoader(SequenceableLoader... loaders) {
        return new CompositeSequenceableLoader(loaders);
    }
}
