/*
 * Shows PIN entry in an EditText, beeping whenever the entered pin changes. The constructor finds
 * the pinText box and gives it an 18 dp hint. draw beeps on a change and refreshes the box text.
 * setRange caps the box at the maximum length and attaches a PinTextWatcher.
 */
package pin;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

import app.resources2.PadIdResources;
import app.resources2.PadStringResources;

import com.dorrotro.android.client.asm.pinmanagement.PinInputLayoutBase;

/**
 * Pin layout that shows the pin in the "pinText" edit box.
 */
public final class PinEditLayout extends PinInputLayoutBase {
    public final EditText pinEditText;

    public PinEditLayout(Activity cxt) {
        super();
        pinEditText = cxt.findViewById(PadIdResources.pinText);

        SpannableString spannableString = new SpannableString(cxt.getString(PadStringResources.nnl_asm_pin_hint));
        // true makes the size 18 dip, and the span covers the whole hint.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, spannableString.length(), 0);
        pinEditText.setHint(spannableString);
    }

    /**
     * Reads the pin held in the base class's mPin.
     */
    public static String getPin(PinEditLayout layout) {
        return layout.mPin;
    }

    @Override
    public final void draw(String pin2, String previousPin2, String previousTyped2, boolean pinPressedOk) {
        // A null previous pin counts as empty, so the first keypress beeps whenever pin2 is
        // non-empty.
        if (previousPin2 == null) previousPin2 = "";
        //add sound when a pin is entered
        if (!previousPin2.equals(pin2)) {
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            // Plays a 150 ms beep at volume 100 on the music stream, then frees the generator at
            // once, so each change gets a fresh one.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            toneGenerator.release();
        }
        StringBuilder star = new StringBuilder(previousPin2);
        pinEditText.setText(star);
    }

    @Override
    public final PinInputLayoutBase setRange(int minLen, int maxLen) {
        super.setRange(minLen, maxLen);
        pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        // Each setRange call adds another watcher, so calling it twice attaches two.
        pinEditText.addTextChangedListener(new PinTextWatcher(this));

        return this;
    }
}
