package app.config;

/**
 * The app's quote configuration holder: FormatterConfig makes sure it exists whenever the field
 * maps are (re)loaded.
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }
}
