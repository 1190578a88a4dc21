/*
 * Loads formatter mappings from three properties resources into static maps. loadMaps fills all
 * three at once, so getFormatterMap reloads everything when the map it needs is still null.
 * getSpecialFieldMap returns whatever is loaded and can be null until init or initForNoLogin has
 * run.
 */
package app.quote.session;

import android.content.Context;

import com.talrotia.library.utilities.PropertiesUtil;

import java.util.Map;

import app.config.ConfigManager;
import app.futures.cache.MarketDataCache;

public class FormatterConfig {
    public static Map<String, String[]> formatterMap;
    public static Map<String, String[]> formatterUsMap;
    public static Map<String, String[]> specialFieldMap;

    public static void loadMaps() {
        formatterMap = loadMap("formatter.properties");
        formatterUsMap = loadMap("formatter_us.properties");
        specialFieldMap = loadMap("specialfield.properties");
        // ConfigManager.getInstance() runs after the maps load, so every reload also touches that
        // singleton.
        ConfigManager.getInstance();
    }

    public static Map<String, String[]> loadMap(String resource) {
        return PropertiesUtil.construct(PropertiesUtil.readValues(resource));
    }

    public static Map<String, String[]> getFormatterMap(boolean isUS) {
        if (isUS) {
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

    /**
     * Performs UsCodeUtils setup first, then the same map loading that initForNoLogin does.
     */
    public static void init(Context context) {
        new UsCodeUtils().initialize();
        initForNoLogin(context);
    }

    public static void initForNoLogin(Context context) {
        loadMaps();
    }
}
