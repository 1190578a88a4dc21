/*
 * Resolves per-view images and strings from a JSON UI configuration, and falls back to Android
 * resources when an entry is missing. getJsonWrapper parses the asset nnl_ui_cfg_default.json on
 * first use. It keeps the result in a static field that getImage, getText and other callers share.
 * getImage turns a configured path into a bitmap through loadImageDrawable, which prefers the
 * app's files directory over bundled assets. The path arrays are fixed at class load from the
 * default locale.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class UiConfig {

    /**
     * Filled lazily by getJsonWrapper, and the config is not re-read while this is non-null.
     * Setting it to null makes the next call reload.
     */
    public static JsonWrapper cachedJsonWrapper;
    /**
     * Lowercased and read once at class initialization, so a locale change while the process runs
     * is not reflected here or in the path arrays below.
     */
    public static final String languageCode = Locale.getDefault().getLanguage().toLowerCase();
    public static final String countryCode = Locale.getDefault().getCountry().toLowerCase();
    /**
     * Ordered from general to specific; for a default locale of en_US the third entry is
     * default/ui_cfg_en-us.json, and the two arrays below follow the same pattern.
     */
    public static final String[] defaultConfigPaths = {
            "default/ui_cfg.json",
            "default/ui_cfg_" + languageCode + ".json",
            "default/ui_cfg_" + languageCode + "-" + countryCode + ".json"};
    public static final String[] andConfigPaths = {
            "and/ui_cfg.json",
            "and/ui_cfg_" + languageCode + ".json",
            "and/ui_cfg_" + languageCode + "-" + countryCode + ".json"};
    public static final String[] mediaArchivePaths = {
            "and/media.zip",
            "and/media_" + languageCode + ".zip",
            "and/media_" + languageCode + "-" + countryCode + ".zip"};
    /**
     * Folder under the app's files directory where image overrides are looked up before assets.
     */
    private static final String uiConfigPath = "nnl_ui_cfg";
    private static final String defaultConfigFileName = "nnl_ui_cfg_default.json";
    private static final String configTag = "UiConfig";

    public static Drawable getImage(Context context, List<String> pagePhases, String view, int backupId) {
        StateListDrawable drawable = new StateListDrawable();
        // Looks up the view's image path under the images key along the given page phases.
        JsonElement imageUrl = UiConfig.getJsonWrapper(context).searchDown(pagePhases, JsonWrapper.Key.images.name(), view);;
        if (imageUrl != null) {
            BitmapDrawable image = loadImageDrawable(context, imageUrl.getAsString());
            if (image != null) {
                drawable.addState(new int[] {android.R.attr.state_enabled}, image);
                // A disabled variant is keyed by prefix, so view ok_button is looked up as
                // disable_ok_button.
                imageUrl = UiConfig.getJsonWrapper(context).searchDown(pagePhases, JsonWrapper.Key.images.name(), "disable_" + view);
                if (imageUrl != null){
                    BitmapDrawable disableImage = loadImageDrawable(context, imageUrl.getAsString());
                    if (disableImage != null) {
                        drawable.addState(new int[]{-android.R.attr.state_enabled}, disableImage);
                    }
                    // If the disabled bitmap failed to decode, the state list holds only the
                    // enabled state.
                    return drawable;
                } else {
                    // Without a disabled entry the plain bitmap is returned, not a state list.
                    return image;
                }
            }
        }
        // Reached when there is no image entry or its bitmap could not be loaded.
        return ResourcesCompat.getDrawable(context.getResources(), backupId, context.getTheme());
    }

    public static String getText(Context context, List<String> pagePhases, String view, int backupId){
        JsonElement text = UiConfig.getJsonWrapper(context).searchDown(pagePhases, JsonWrapper.Key.strings.name(), view);;
        // A missing entry falls back to the backup string resource.
        if (text == null) return context.getResources().getString(backupId);
        return text.getAsString();
    }

    public static JsonWrapper getJsonWrapper(Context ctx) {
        if (cachedJsonWrapper == null) {
            JsonObject jsonObject = null;
            try (InputStream data = ctx.getAssets().open(defaultConfigFileName)) {
                // The buffer is sized by available(), and the JSON is parsed only when one read
                // fills it; otherwise jsonObject stays null.
                byte[] buffer = new byte[data.available()];
                if (buffer.length == data.read(buffer)) {
                    String json = new String(buffer);
                    jsonObject = (JsonObject) JsonParser.parseString(json);
                }
            } catch (IOException | JsonParseException ex) {
                Logger.e(configTag, "Missing the default UI configuration");
            }
            // A wrapper is cached even around a null object, so a failed load is not retried on
            // later calls.
            cachedJsonWrapper = new JsonWrapper(jsonObject);
        }
        return cachedJsonWrapper;
    }
    /**
     * The files-dir lookup keeps the whole relative path, while the asset lookup keeps only the
     * last segment. So "a/b/logo.png" tries nnl_ui_cfg/a/b/logo.png, then img/logo.png. Returns
     * null on IOException or when the file is not a decodable image.
     */
    public static BitmapDrawable loadImageDrawable(Context context, String url) {
        InputStream stream = null;
        try {
            AssetManager am = context.getAssets();
            am.list("img");
            // prefer an image stored in the files dir
            File file = new File(context.getFilesDir(), uiConfigPath + File.separator + url);
            if (file.exists()) {
                stream = new FileInputStream(file);
            } else {
                // try to load it from assets
                stream = am.open("img" + "/" + url.substring(url.lastIndexOf(File.separator) + 1));
            }
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) return null;
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException ex) {
            Logger.w(configTag, "Image file " + url + " not found in assets or data folder.");
        } finally {
            try {
                // The stream is closed on every path, and a close failure is only logged.
                if (stream != null) stream.close();
            } catch (IOException ex) {
                Logger.w(configTag, "Failed to close InputStream", ex);
            }
        }
        return null;
    }
}
