/*
 * Styles a view tree from a JSON UI configuration. applyConfig reads the view's string tag into a
 * Tag and may narrow the config to a named level. It then resolves styles, strings and images by
 * names taken from the tag and applies each one. After that it recurses into the children of a
 * ViewGroup with the same, possibly narrowed, config. Styles go by view type to applyTextStyle,
 * applyGroupStyle or applyProgressBarStyle, which choose dark_ variants when night mode is on. An
 * image value is downloaded if it is a valid URL, otherwise read through loadBitmap from the files
 * directory or assets, and finally tried as a drawable resource name.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import androidx.core.graphics.drawable.DrawableCompat;

public class ViewWrapper {

    /**
     * Root of the subtree this wrapper styles; children are wrapped by new instances during
     * recursion.
     */
    public final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    /**
     * Applies the configuration cached by UiConfig to this view and all of its descendants.
     */
    public void onShow() {
        if (UiConfig.getJsonWrapper(view.getContext()) != null) {
            applyConfig(UiConfig.getJsonWrapper(view.getContext()));
        }
    }

    public final void applyConfig(JsonWrapper jsonWrapper) {
        // The view's tag must be a String or null; any other tag type makes this cast throw
        // ClassCastException.
        Tag tag = new Tag((String) view.getTag());
        JsonWrapper level = jsonWrapper.getLevel(tag.getValue(JsonWrapper.Key.level));
        // When the tag names a level that exists, that narrower wrapper serves every lookup below
        // and is passed on to the children.
        if (level != null) jsonWrapper = level;
        JsonElement styles = jsonWrapper.searchUp(JsonWrapper.Key.styles.name(), tag.getValue(JsonWrapper.Key.styles));
        if (styles != null) {
            View errorLabel = view;
            try {
                JsonObject styleJson = styles.getAsJsonObject();
                // Order matters: Button, EditText and Switch are TextView subclasses and take this
                // branch, while views of any type not listed get no style.
                if (errorLabel instanceof TextView) {
                    applyTextStyle((TextView) errorLabel, styleJson);
                } else if (errorLabel instanceof ViewGroup) {
                    applyGroupStyle((ViewGroup) errorLabel, styleJson);
                } else if (errorLabel instanceof ProgressBar) {
                    applyProgressBarStyle((ProgressBar) errorLabel, styleJson);
                }
            }catch (JsonSyntaxException | IllegalArgumentException | IllegalStateException | UnsupportedOperationException ex) {
                // Bad colors from Color.parseColor and wrong JSON types land here, so one broken
                // style is logged while text, image and child styling still run.
                Logger.e("ViewWrapper", "Something went wrong while applying JSON styles to the views", ex);
            }
        }
        JsonElement text = jsonWrapper.searchUp(JsonWrapper.Key.strings.name(), tag.getValue(JsonWrapper.Key.strings));
        if (text != null) {
            View errorLabel = view;
            String value = text.getAsString();
            // EditText is tested before TextView because it is a subclass, and it receives the
            // value as a hint rather than as text.
            if (errorLabel instanceof EditText) {
                ((EditText) errorLabel).setHint(value);
            } else if (errorLabel instanceof TextView) {
                ((TextView) errorLabel).setText(value);
            }
        }
        JsonElement imageUrl = jsonWrapper.searchUp(JsonWrapper.Key.images.name(), tag.getValue(JsonWrapper.Key.images));
        if (imageUrl != null) {
            // Variants are keyed by prefix: for image key logo the lookups are disable_logo,
            // dark_logo and dark_disable_logo.
            JsonElement disableImageUrl = jsonWrapper.searchUp(JsonWrapper.Key.images.name(), "disable_" + tag.getValue(JsonWrapper.Key.images));
            if (isDarkModeEnabled()) {
                JsonElement darkImageUrl = jsonWrapper.searchUp(JsonWrapper.Key.images.name(), "dark_" + tag.getValue(JsonWrapper.Key.images));
                // In dark mode a dark image replaces the enabled state. Its disabled state uses
                // dark_disable_ when present, else the dark image itself, never the light disabled
                // image.
                if (darkImageUrl != null) {
                    JsonElement darkDisableImageUrl = jsonWrapper.searchUp(JsonWrapper.Key.images.name(), "dark_disable_" + tag.getValue(JsonWrapper.Key.images));
                    if (darkDisableImageUrl != null) {
                        imageUrl = darkImageUrl;
                        disableImageUrl = darkDisableImageUrl;
                    } else {
                        imageUrl = darkImageUrl;
                        disableImageUrl = darkImageUrl;
                    }
                }
            }
            // With no disabled variant, both states show the same image.
            if (disableImageUrl == null) disableImageUrl = imageUrl;
            View view = this.view;
            String imgUrl = imageUrl.getAsString();
            String imgDisableUrl = disableImageUrl.getAsString();
            try {
                // A valid URL is fetched in the background and set only as an ImageView bitmap;
                // the disabled image is not used on this path.
                if (URLUtil.isValidUrl(imgUrl)) {
                    downloadImage(view, imgUrl);
                } else {
                    Bitmap imageBitmap = loadBitmap(view.getContext(), imgUrl);
                    // When no file or asset decodes, the value is tried as a drawable resource
                    // name in this package, e.g. ic_logo. getIdentifier returns 0 when no such
                    // resource exists, and then nothing is set.
                    if (imageBitmap != null) {

                        StateListDrawable drawable = new StateListDrawable();
                        drawable.addState(new int[] {android.R.attr.state_enabled}, new BitmapDrawable(view.getResources(), imageBitmap));

                        imageBitmap = loadBitmap(view.getContext(), imgDisableUrl);

                        // If the disabled bitmap is missing, the state list keeps only the enabled
                        // state.
                        if (imageBitmap != null) {
                            drawable.addState(new int[]{-android.R.attr.state_enabled}, new BitmapDrawable(view.getResources(), imageBitmap));
                        }

                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageDrawable(drawable);
                        }

                        // Only slots that already hold a drawable are replaced, in start, top,
                        // end, bottom order. A button with just a start icon gets the state list
                        // at index 0 and keeps the other three null.
                        if (view instanceof Button) {
                            Drawable[] drawables = ((Button) view).getCompoundDrawablesRelative();
                            for (int i = 0; i < drawables.length; i++) {
                                if (drawables[i] != null) {
                                    drawables[i] = drawable;
                                }
                            }

                            ((Button) view).setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                        }

                    } else if (view.getContext().getResources().getIdentifier(imgUrl, "drawable", view.getContext().getPackageName()) != 0) {
                        ((ImageView) view).setImageResource(view.getContext().getResources().getIdentifier(imgUrl, "drawable", view.getContext().getPackageName()));
                    }
                }
            } catch (RuntimeException ex){
                // Runtime failures here, such as a cast to ImageView on another view type, are
                // logged so the children below are still configured.
                Logger.e("ViewWrapper", "Something went wrong while applying an image to the view", ex);
            }
        }
        // Children get the config chosen above, so a level found on this view carries into its
        // subtree, though a child's tag may narrow it again.
        if (view instanceof ViewGroup) {
            ViewGroup cont = (ViewGroup) view;
            for (int i = 0; i < cont.getChildCount(); i++) {
                new ViewWrapper(cont.getChildAt(i)).applyConfig(jsonWrapper);
            }
        }
    }

    /**
     * Builds one rectangle shape from the style keys and always sets it as the background at the
     * end, so an empty style object still replaces the view's existing background.
     */
    public final void applyTextStyle(TextView view, JsonObject styles) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // apply corner radius
        if (styles.has("corner_radius")) {
            int cornerRadius = styles.get("corner_radius").getAsInt();
            float scale = Resources.getSystem().getDisplayMetrics().density;
            // Values are dp converted with the system density and truncated, e.g. 8 at density
            // 2.75 gives 22 px.
            cornerRadius = (int) (cornerRadius * scale);
            shape.setCornerRadius(cornerRadius);
        }
        // apply background color
        if (styles.has("background_color")) {
            String color;
            // Dark keys are read only inside the block of their light key, so
            // dark_background_color alone has no effect.
            if (isDarkModeEnabled() && styles.has("dark_background_color")){
                color = styles.get("dark_background_color").getAsString();
            } else {
                color = styles.get("background_color").getAsString();
            }
            String disableColor;
            if (isDarkModeEnabled() && styles.has("dark_disable_color")){
                disableColor = styles.get("dark_disable_color").getAsString();
            } else {
                // Without disable_color the disabled background reuses the enabled color.
                disableColor = styles.has("disable_color") ? styles.get("disable_color").getAsString() : color;
            }

            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException otherwise, which applyConfig catches.
            ColorStateList backgroundStates = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled},
            }, new int[]{
                    Color.parseColor(color),
                    Color.parseColor(disableColor),
            });

            shape.setColor(backgroundStates);
        }
        // apply text color
        if (styles.has("text_color")) {
            int textColor;
            if (isDarkModeEnabled() && styles.has("dark_text_color")){
                textColor = Color.parseColor(styles.get("dark_text_color").getAsString());
            } else {
                textColor = Color.parseColor(styles.get("text_color").getAsString());
            }
            // The disabled text color keeps the RGB and sets alpha to 180 of 255, e.g. #FF0000
            // becomes #B4FF0000.
            int textDisableColor = ColorUtils.setAlphaComponent(textColor, 180);

            ColorStateList textStates = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled},
            }, new int[]{
                    textColor,
                    textDisableColor
            });
            view.setTextColor(textStates);
        }
        // apply border size and color
        if (styles.has("border_size")) {
            int borderSize = styles.get("border_size").getAsInt();
            float scale = Resources.getSystem().getDisplayMetrics().density;
            // Border width uses the same dp-to-px conversion, and each missing border color
            // defaults to gray for its state.
            borderSize = (int) (borderSize * scale);

            ColorStateList borderStates = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled},
            }, new int[]{
                    styles.has("border_color") ? Color.parseColor(styles.get("border_color").getAsString()) : Color.GRAY,
                    styles.has("disable_border_color") ? Color.parseColor(styles.get("disable_border_color").getAsString()) : Color.GRAY
            });

            shape.setStroke(borderSize, borderStates);
        }
        // apply text alignment
        if (styles.has("text_alignment")) {
            String alignment = styles.get("text_alignment").getAsString();
            // An unrecognized alignment leaves gravity at 0, so the view keeps its current
            // gravity.
            int gravity = 0;
            switch (alignment) {
                case "left":
                    gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    break;
                case "center":
                    gravity = Gravity.CENTER;
                    break;
                case "right":
                    gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    break;
            }
            if (gravity != 0) {
                view.setGravity(gravity);
            }
        }
        // Switch thumb and track tints are keyed on the checked state, not on enabled.
        if (view instanceof Switch) {
            Switch sw = (Switch) view;

            ColorStateList thumbStates;

            ColorStateList trackStates;

            if (styles.has("thumb_enable_color") || styles.has("thumb_disable_color")) {

                String enableThumbColor = null;
                String disableThumbColor = null;

                if (isDarkModeEnabled() && styles.has("dark_thumb_enable_color")) {
                    enableThumbColor = styles.get("dark_thumb_enable_color").getAsString();
                } else if (styles.has("thumb_enable_color")) {
                    enableThumbColor = styles.get("thumb_enable_color").getAsString();
                }
                if (isDarkModeEnabled() && styles.has("dark_thumb_disable_color")) {
                    disableThumbColor = styles.get("dark_thumb_disable_color").getAsString();
                } else if (styles.has("thumb_disable_color")) {
                    disableThumbColor = styles.get("thumb_disable_color").getAsString();
                }

                // A tint is applied only when both colors resolve; e.g. a style with only
                // thumb_enable_color sets no thumb tint.
                if (enableThumbColor != null && disableThumbColor != null){

                    thumbStates = new ColorStateList(new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked},
                    }, new int[]{
                            Color.parseColor(enableThumbColor),
                            Color.parseColor(disableThumbColor)
                    }
                    );

                    Drawable switchThumbDrawable = DrawableCompat.wrap(sw.getThumbDrawable());
                    DrawableCompat.setTintList(switchThumbDrawable, thumbStates);

                }
            }

            // Track colors follow the same resolution rules as the thumb colors above.
            if (styles.has("track_enable_color") || styles.has("track_disable_color")){

                String enableTrackColor = null;
                String disableTrackColor = null;

                if (isDarkModeEnabled() && styles.has("dark_track_enable_color")) {
                    enableTrackColor = styles.get("dark_track_enable_color").getAsString();
                } else if (styles.has("track_enable_color")) {
                    enableTrackColor = styles.get("track_enable_color").getAsString();
                }
                if (isDarkModeEnabled() && styles.has("dark_track_disable_color")) {
                    disableTrackColor = styles.get("dark_track_disable_color").getAsString();
                } else if (styles.has("track_disable_color")) {
                    disableTrackColor = styles.get("track_disable_color").getAsString();
                }

                if (enableTrackColor != null && disableTrackColor != null){

                    trackStates = new ColorStateList(new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked},
                    }, new int[]{
                            Color.parseColor(enableTrackColor),
                            Color.parseColor(disableTrackColor)
                    }
                    );

                    Drawable switchTrackDrawable = DrawableCompat.wrap(sw.getTrackDrawable());
                    DrawableCompat.setTintList(switchTrackDrawable, trackStates);

                }
            }
        }

        // set the shape as the background of the TextView
        view.setBackground(shape);
    }

    /**
     * Sets a rectangle background with an optional corner radius and one background color, with no
     * disabled state; the shape is set even when neither key is present.
     */
    public final void applyGroupStyle(ViewGroup view, JsonObject styles) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // apply corner radius
        if (styles.has("corner_radius")) {
            float scale = Resources.getSystem().getDisplayMetrics().density;
            int cornerRadius = (int) (styles.get("corner_radius").getAsInt() * scale);
            shape.setCornerRadius(cornerRadius);
        }
        // apply background color
        if (styles.has("background_color")) {
            int color;
            if (isDarkModeEnabled() && styles.has("dark_background_color")) {
                color = Color.parseColor(styles.get("dark_background_color").getAsString());
            } else {
                color = Color.parseColor(styles.get("background_color").getAsString());
            }
            shape.setColor(color);
        }
        // set the shape as the background of the ViewGroup
        view.setBackground(shape);
    }

    /**
     * Masks the night bits of uiMode; only UI_MODE_NIGHT_YES counts, so NIGHT_NO and
     * NIGHT_UNDEFINED give false.
     */
    public boolean isDarkModeEnabled() {
        return (view.getContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public final void applyProgressBarStyle(ProgressBar progressBar, JsonObject styles) {
        // Only the indeterminate tint is set, and dark_progress_bar_color is used only when
        // progress_bar_color is also present.
        if (styles.has("progress_bar_color")) {
            ColorStateList indeterminateTintList;
            if (isDarkModeEnabled() && styles.has("dark_progress_bar_color")) {
                indeterminateTintList = ColorStateList.valueOf(Color.parseColor(styles.get("dark_progress_bar_color").getAsString()));
            } else {
                indeterminateTintList = ColorStateList.valueOf(Color.parseColor(styles.get("progress_bar_color").getAsString()));
            }
            progressBar.setIndeterminateTintList(indeterminateTintList);
        }
    }

    /**
     * Looks first for nnl_ui_cfg/url in the files directory, then for the last path segment under
     * the img assets; e.g. icons/home.png tries the file path, then img/home.png. Returns null for
     * a null url, a missing file, undecodable data or a runtime error.
     */
    public static Bitmap loadBitmap(Context context, String url){
        if (url == null) return null;
        InputStream stream = null;
        try {
           File file = new File(context.getFilesDir(), "nnl_ui_cfg" + "/" + url);
            if (file.exists()) {
                stream = new FileInputStream(file);
            } else {
                stream = context.getAssets().open("img" + "/" + url.substring(url.lastIndexOf("/") + 1));
            }
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Logger.w("ViewWrapper", "image file " + url + "not found neither in assets nor in data folder will try to use resources");
        } catch (RuntimeException ex){
            Logger.e("ViewWrapper", "Something went wrong while applying an image to the view", ex);
        } finally {
            // The stream is closed on every path, and a close failure is ignored.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {}
        }
        return null;
    }

    public void downloadImage(View view, String imageUrl) {
        // Each call starts a new thread, so the network fetch runs off the UI thread.
        new Thread(() -> loadRemoteImage(imageUrl, view)).start();
    }

    public static void loadRemoteImage(String imageUrl, View view) {
        try {
            // Runs on the worker thread. Any failure, including a malformed URL, a network error
            // or a view that is not an ImageView, is caught and logged.
            URL url = new URL(imageUrl);
            URLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            ImageView imageView = (ImageView) view;
            // views may only be changed on the UI thread
            imageView.post(() -> imageView.setImageBitmap(bitmap));
        } catch (Exception e) {
            Logger.e("ViewWrapper", "Error downloading image: " + e.getMessage());
        }
    }
}
