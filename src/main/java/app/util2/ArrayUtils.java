/*
 * Static helpers that widen int arrays to long arrays, test whether a byte array starts with a
 * prefix, and hand a MediaDataSource to a MediaMetadataRetriever.
 */
package app.util2;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

class ArrayUtils {

    static long[] toLongArray(Object value) {
        if (value instanceof int[]) {
            int[] ia = (int[]) value;
            long[] la = new long[ia.length];
            for (int i = 0; i < ia.length; i++) la[i] = ia[i];
            return la;
        } else if (value instanceof long[]) {
            // A long[] comes back as the same instance rather than a copy, and any other type, or
            // null, gives null.
            return (long[]) value;
        }
        return null;
    }

    static boolean startsWith(byte[] array, byte[] seq) {
        if (array == null || seq == null) return false;
        // A prefix longer than the array cannot match, and an empty seq matches any non-null
        // array, so startsWith({1,2}, {}) is true.
        if (array.length < seq.length) return false;
        for (int i = 0; i < seq.length; i++) {
            if (array[i] != seq[i]) {
                return false;
            }
        }
        return true;
    }

    static class MediaRetrieverHelper {

        static void attachDataSource(MediaMetadataRetriever retriever, MediaDataSource mediaDataSource) {
            retriever.setDataSource(mediaDataSource);
        }
    }
}
