/*
 * A loader that loads nothing and reports every request as failed.
 */
package nativeloader;

public class NullLibraryLoader implements NativeLibraryLoader {

    public NullLibraryLoader () {
    }

    @Override
    public boolean load (String name, boolean explicitModuleName) {
        return false;
    }
}
