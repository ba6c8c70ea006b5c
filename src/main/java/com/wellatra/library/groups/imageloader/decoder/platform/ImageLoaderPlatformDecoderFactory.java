/*
 * Picks a Fresco PlatformDecoder for the running Android API level and supplies it with memory
 * pools taken from the given PoolFactory.
 */
package com.wellatra.library.groups.imageloader.decoder.platform;

import android.os.Build;

import androidx.core.util.Pools;

import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.ArtDecoder;
import com.facebook.imagepipeline.platform.KitKatPurgeableDecoder;
import com.facebook.imagepipeline.platform.OreoDecoder;
import com.facebook.imagepipeline.platform.PlatformDecoder;

public class ImageLoaderPlatformDecoderFactory {
    public static PlatformDecoder buildPlatformDecoder(PoolFactory poolFactory, boolean gingerbreadDecoderEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, the decoder gets the shared bitmap pool and a synchronized pool
            // whose size equals the thread count it is also given as its maximum.
            int maxNumThreads = poolFactory.getFlexByteArrayPoolMaxNumThreads();
            return new OreoDecoder(poolFactory.getBitmapPool(), maxNumThreads, new Pools.SynchronizedPool<>(maxNumThreads));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int maxNumThreads = poolFactory.getFlexByteArrayPoolMaxNumThreads();
            return new ArtDecoder(poolFactory.getBitmapPool(), maxNumThreads, new Pools.SynchronizedPool<>(maxNumThreads));
        } else {
            // Below API 21, decoding draws on the flex byte array pool instead of the bitmap pool
            // and needs no thread count.
            return new KitKatPurgeableDecoder(poolFactory.getFlexByteArrayPool());
        }
    }
}
