/*
 * Static helpers that narrow short and int arrays, one- and two-dimensional, to byte arrays, and
 * compare short arrays element by element.
 */
package arrayutil;

import java.lang.reflect.Array;

public class ArrayUtils {
    /**
     * Each element is narrowed by keeping its low 8 bits, so 300 becomes 44 and -1 stays -1. The
     * result always has the input's length.
     */
    public static byte[]convertArray(short array[]){
        byte bs[]= new byte[array.length];
        for (int i=0; i<array.length; i++){
            bs[i]=(byte)array[i];
        }
        return bs;
    }

    public static byte[]convertIntArray(int array[]){
        byte bs[]= new byte[array.length];
        for (int i=0; i<array.length; i++){
            bs[i]=(byte)array[i];
        }
        return bs;
    }

    public static byte[][]convertArray(short array[][]){
        // The result is rectangular, sized from the row count and the first row's length. An empty
        // outer array throws at array[0].
        byte bs[][]= (byte[][]) Array.newInstance(byte.class, array.length, array[0].length);
        for (int i=0; i<array.length; i++){
            // every row is assumed to be as long as the first one
            for (int j=0; j<array[0].length; j++){
                bs[i][j]=(byte)array[i][j];
            }
        }
        return bs;
    }

    public static boolean equals(short array1[], short array2[]) {
        if (array1.length == array2.length){
            boolean r = true;
            // Every index is scanned, even after a mismatch. Arrays of unequal length return false
            // without looking at any element.
            for (int i = array1.length - 1; i >= 0; --i) {
                r &= (array1[i] == array2[i]);
            }
            return r;
        }
        return false;
    }

    public static boolean equals(short array1[][], short array2[][]) {
        if (array1.length == array2.length){
            boolean r = true;
            for (int i = array1.length - 1; i >= 0; --i) {
                // Each row pair goes through the one-dimensional equals, so rows of differing
                // length make the whole result false.
                r &= equals(array1[i], array2[i]);
            }
            return r;
        }
        return false;
    }

}
