package util.buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
    /** The buffer pool, arranged both by last use and by buffer size */
    private List<byte[]> fifo;

    /**
     * Holds the same arrays as fifo, ordered by length with the smallest first.
     */
    private List<byte[]> sortedBuffers;
    /** The total size of the buffers in the pool */
    private int totalSize;

    /** The size limit of the buffers in the pool */
    private final int maxSize;
    /**
     * @param maxSizeInBytes the maximum size of the pool, in bytes
     */
    public ByteArrayPool(int maxSizeInBytes){
        fifo = new LinkedList<byte[]>();
        sortedBuffers = new ArrayList<byte[]>(64);
        totalSize = 0;
        maxSize = maxSizeInBytes;
    }


    /**
     * Size comparator that puts smaller buffers first
     */
    protected static final Comparator<byte[]> sizeComparator = new Comparator<byte[]>(){
        public int compare(byte[] lhs, byte[] rhs){
            // Lengths are never negative, so the subtraction cannot overflow.
            return (lhs.length - rhs.length);
        }
    };
    /**
     * Removes the oldest buffers until the total size is within the limit.
     */
    private synchronized void trimToMaxSize(){
        // trim till total is small enough
        while(totalSize > maxSize){
            // The oldest returned buffers go first. Array equality is identity, so exactly this
            // array leaves the sorted list.
            byte[] buffer = fifo.remove(0);
            sortedBuffers.remove(buffer);
            totalSize -= buffer.length;
        }
    }

    /**
     * Returns a buffer from the pool.  Allocates a new buffer if needed.
     *
     * @param size
     *            the minimum capacity needed
     * @return a buffer of at least the specified size
     */
    public synchronized byte[] getBuf(int size){
        // Sorted order gives the smallest buffer that fits. With 100, 500 and 2000 pooled, a
        // request for 300 gets the 500 buffer.
        for(int i=0;i<sortedBuffers.size();i++){
            byte[] candiate = sortedBuffers.get(i);
            if(candiate.length >= size){
                // we got a usable buffer - remove from the pool
                totalSize -= candiate.length;
                sortedBuffers.remove(i);
                fifo.remove(candiate);
                return candiate;
            }
        }
        // New buffers count toward totalSize only once returned.
        return new byte[size];
    }
    /**
     * Returns a buffer to the pool, dropping it if it is null or larger than the pool limit.
     *
     * @param buf the buffer to return
     */
    public synchronized void returnBuf(byte[] buf){
        // A buffer larger than the whole limit would be trimmed at once, so it is dropped.
        if(buf == null || buf.length > maxSize){
            return;
        }
        fifo.add(buf);
        int pos = Collections.binarySearch(sortedBuffers, buf, sizeComparator);
        if(pos < 0){
            // No match gives -(insertion point) - 1, so -3 becomes index 2.
            pos = -pos - 1;
        }
        sortedBuffers.add(pos, buf);
        totalSize += buf.length;
        // With maxSize 4096 and 3000 bytes held, returning 2000 makes 5000, so the oldest buffers
        // are evicted until 4096 or less remains.
        trimToMaxSize();
    }
}
