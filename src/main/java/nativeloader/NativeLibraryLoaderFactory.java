package nativeloader;

import com.lambdaworks.jni.JarLibraryLoader;

/**
 * Used internally to create {@link NativeLibraryLoader} instances. You can control the type of library loader
 * implementation by setting the {@code com.lambdaworks.jni.loader} system property to {@code sys}, {@code jar}, or
 * {@code nil}. By default, however, the best strategy will be chosen that works with the runtime
 * environment.
 */
public class NativeLibraryLoaderFactory {
    
    /**
     * When the system property is set, it decides the loader. Any value other than sys, nil or jar
     * throws IllegalStateException.
     */
    public static NativeLibraryLoader loader () {
        String loaderSpec = System.getProperty("com.lambdaworks.jni.loader");
        if (loaderSpec != null) {
            if (loaderSpec.equals("sys"))
                return new SystemLibraryLoader();
            else if (loaderSpec.equals("nil"))
                return new NullLibraryLoader();
            else if (loaderSpec.equals("jar"))
                return new JarLibraryLoader();
            else
                throw new IllegalStateException("Illegal value for com.lambdaworks.jni.loader: " + loaderSpec);
        }
        // Otherwise, a VM whose specification name starts with "Java" gets the jar loader, and
        // every other VM uses System.loadLibrary.
        if (System.getProperty("java.vm.specification.name").startsWith("Java"))
            return new JarLibraryLoader();
        return new SystemLibraryLoader();
    }

}
