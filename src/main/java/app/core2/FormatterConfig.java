/*
 * Holds three lookup maps of String to String[] in static fields, built from the asset property
 * files formatter, formatter_us and specialfield. loadMaps rebuilds all three together, and
 * getFormatterMap calls it when the requested map is still null. getSpecialFieldMap does not load
 * anything, so it returns null until init, initForNoLogin or getFormatterMap has run.
 */
package app.core2;

import android.content.Context;

import com.talrotia.library.utilities.AssetPropertiesReader;

import java.util.Map;

import app.config.ConfigManager;
import app.futures.cache.MarketDataCache;

public class FormatterConfig {

    private static Map<String, String[]> specialFieldMap;
    private static Map<String, String[]> formatterMap;
    private static Map<String, String[]> formatterUsMap;

    private static void loadMaps() {
        formatterMap = loadMapFile("formatter.properties");
        formatterUsMap = loadMapFile("formatter_us.properties");
        specialFieldMap = loadMapFile("specialfield.properties");
        // The result of getInstance is discarded, so only the call itself matters here.
        ConfigManager.getInstance();
    }

    private static Map<String, String[]> loadMapFile(String fileName) {
        return AssetPropertiesReader.construct(AssetPropertiesReader.readValues(fileName));
    }

    /**
     * True selects the formatter_us map. If the requested map is null, all three maps are
     * reloaded, not just that one.
     */
    public static Map<String, String[]> getFormatterMap(boolean useUsFieldOrder) {
        if (useUsFieldOrder) {
            if (formatterUsMap == null) {
                loadMaps();
            }
            return formatterUsMap;
        }
        if (formatterMap == null) {
            loadMaps();
        }
        return formatterMap;
    }

    public static Map<String, String[]> getSpecialFieldMap() {
        return specialFieldMap;
    }

    public static void init(Context context) {
        new MarketDataCache().initialize();
        initForNoLogin(context);
    }

    /**
     * The context is not used; this only reloads the three maps.
     */
    public static void initForNoLogin(Context context) {
        loadMaps();
    }
}
