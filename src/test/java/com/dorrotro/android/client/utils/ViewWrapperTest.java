/*
 * Checks that applying a JSON UI config to a screen still sets each view's text when a style entry
 * has the wrong JSON type.
 */
package com.dorrotro.android.client.utils;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UI configuration applied to a sign-in screen's views. */
@RunWith(RobolectricTestRunner.class)
public class ViewWrapperTest {

    @Test
    public void aStyleOfAnotherJsonTypeIsSkippedAndTheTextsStillApply() {
        LinearLayout screen = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView title = new TextView(screen.getContext());
        // Each tag pairs a config section with a key, and the pairs are separated by semicolons.
        // Both views look up the same key in "styles" and in "strings".
        title.setTag("styles:title;strings:title");
        TextView hint = new TextView(screen.getContext());
        hint.setTag("styles:hint;strings:hint");
        screen.addView(title);
        screen.addView(hint);
        // "title" names a string, not a style object; "hint" has a colour given as an object
        new ViewWrapper(screen).applyConfig(new JsonWrapper(JsonParser.parseString(
                "{\"styles\":{\"title\":\"bold\",\"hint\":{\"text_color\":{\"light\":\"#000000\"}}},"
                        + "\"strings\":{\"title\":\"Sign in\",\"hint\":\"User name\"}}")));
        // Both texts must be set. The title's string-valued style must not stop its own "strings"
        // entry, or the hint view after it, from being applied.
        assertEquals("Sign in", title.getText().toString());
        assertEquals("User name", hint.getText().toString());
    }
}
