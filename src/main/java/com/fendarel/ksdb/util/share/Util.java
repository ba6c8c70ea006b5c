/*
 * Compresses a bitmap to JPEG bytes for share thumbnails.
 */
package com.fendarel.ksdb.util.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
    //微信分享缩略图不能超过32KB
    private static final int THUMB_MAX_SIZE = 32 * 1024;

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Lowers quality by 10 from 100 until the bytes fit or quality reaches 10, so there are at
        // most nine retries. At 10 the result is returned even if it is still too large.
        while (output.size() > THUMB_MAX_SIZE && quality > 10) {
            quality -= 10;
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
