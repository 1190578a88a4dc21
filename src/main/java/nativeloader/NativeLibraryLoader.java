package nativeloader;

/**
 * Instances come from NativeLibraryLoaderFactory.loader().
 */
public interface NativeLibraryLoader {

    /**
     * Load a native library.
     *
     * @param name the name of the native library
     * @return true if succeeded, false if failed.
     */
    boolean load (String name, boolean explicitModuleName);

}
