/*
 * Hands out one shared DefaultTableDefaults, created on the first call and reused afterwards.
 */
package flatbuffers;

public abstract class TableDefaults {

    public static TableDefaults getDefault() {
        if (instance == null)
            instance = new DefaultTableDefaults();
        return instance;
    }

    private static TableDefaults instance;

}
