/*
 * Shrinks a bitmap whose full-quality JPEG would be larger than 2 MB. It writes the bitmap to a
 * temporary file, measures the file, and decodes it again with subsampling when the file is too
 * big. The caller gets back either the original bitmap or the smaller one. When the smaller one is
 * returned, the original is recycled.
 */
package com.talrotia.library.mq.bs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageCompressor {

    /**
     * If getExternalFilesDir returns null, createTempFile falls back to the default temporary
     * directory. After a different bitmap is returned, the caller must not use the original image,
     * because it has been recycled.
     */
    public static Bitmap compress(Context context, Bitmap image) throws IOException {
        File newImageFile = File.createTempFile(
                "BS_UPLOAD_TEMP_" + System.currentTimeMillis(),  /* prefix */
                ".jpg",         /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
        // The limit is 2,097,152 bytes.
        double MAX_SIZE = 2 * 1024 * 1024;
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(newImageFile);
                // A failed write is only logged. The file may then be small or empty, and in that
                // case the original image is returned unchanged.
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                Logger.w(e, "compress failed");
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            long newFileSizeInBytes = newImageFile.length();
            if (newFileSizeInBytes > MAX_SIZE) {
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(newImageFile.getPath(), bfo);
                bfo.inJustDecodeBounds = false;
                // The sample size comes from the ratio of file sizes. For example, 5,000,000 /
                // 2,097,152 ≈ 2.38, which rounds up to 3. The decoder rounds this down to a power
                // of two, 2, which halves the width and the height.
                bfo.inSampleSize = (int) Math.ceil(newFileSizeInBytes * 1.0f / MAX_SIZE);
                bfo.inPurgeable = true;
                Bitmap transformed = BitmapFactory.decodeFile(newImageFile.getPath(), bfo);
                // If the second decode fails, the original bitmap is returned and is not recycled.
                if (transformed != null) {
                    image.recycle();
                    return transformed;
                }
            }
            return image;
        } finally {
            // The temp file is removed before returning.
            newImageFile.delete();
        }
    }
}
