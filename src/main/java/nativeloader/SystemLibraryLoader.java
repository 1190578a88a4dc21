/*
 * Loads a native library by name through System.loadLibrary and turns any Throwable into a false
 * result instead of throwing it.
 */
package nativeloader;

public class SystemLibraryLoader implements NativeLibraryLoader {

    public SystemLibraryLoader () {
    }

    @Override
    public boolean load (String name, boolean explicitModuleName) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

}
