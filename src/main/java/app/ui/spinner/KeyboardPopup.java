/*
 * Provides a full-width number pad popup that types into one EditText, with a height the caller
 * chooses. Each digit key and the double-zero key append text. The back key deletes the selection,
 * or the character before the cursor. The confirm key only closes the popup, and closing also
 * hides the field's cursor, so the caller reads the typed value from the field itself.
 */
package app.ui.spinner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

/**
 * 数字键盘
 * @ClassName: KeyboardPopup
 */
public class KeyboardPopup extends PopupWindow {
    private EditText input;

    /**
     * h is used directly as the popup height in pixels, while the width always matches the parent.
     */
    public KeyboardPopup(EditText et, int h, Activity context) {
        this.input = et;
        View contentView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_keyboard_number, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(h);
        Button key1 = contentView.findViewById(R.id.keyboard_1);
        Button key2 = contentView.findViewById(R.id.keyboard_2);
        Button key3 = contentView.findViewById(R.id.keyboard_3);
        Button key4 = contentView.findViewById(R.id.keyboard_4);
        Button key5 = contentView.findViewById(R.id.keyboard_5);
        Button key6 = contentView.findViewById(R.id.keyboard_6);
        Button key7 = contentView.findViewById(R.id.keyboard_7);
        Button key8 = contentView.findViewById(R.id.keyboard_8);
        Button key9 = contentView.findViewById(R.id.keyboard_9);
        Button key0 = contentView.findViewById(R.id.keyboard_0);
        Button key00 = contentView.findViewById(R.id.keyboard_00);
        LinearLayout back = contentView.findViewById(R.id.keyboard_back);
        ImageView backIv = contentView.findViewById(R.id.keyboard_back_iv);
        Button confirm = contentView.findViewById(R.id.keyboard_search);
        confirm.setText(AuxiliaryUtil.getString(R.string.com_talrotia_confirm));
        AuxiliaryUtil.setTextSize(key00, 18f);
        AuxiliaryUtil.setTextSize(confirm, 20f);
        AuxiliaryUtil.reSizeView(backIv, 31, 21);
        // The index equals the digit appended. For example, btns[1] is key1, the keyboard_1 button,
        // so it appends "1".
        Button[] btns = {key0, key1, key2, key3, key4, key5, key6, key7, key8, key9};
        for (int i = 0; i < 10; i++) {
            // The loop index is copied into a final local so that each anonymous listener captures
            // its own digit and not the changing i.
            final int digit = i;
            AuxiliaryUtil.setTextSize(btns[i], 18f);
            btns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (input != null) {
                        // append adds at the end of the field's text, whatever the cursor position
                        // is.
                        input.append(String.valueOf(digit));
                    }
                }
            });
        }
        key00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input != null) {
                    input.append("00");
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection (start == end), one character before the cursor is removed.
                // For example, with the cursor at 3 in "1234", range 2..3 is deleted and "124" is
                // left. At position 0 nothing is deleted. With a selection, the whole selected
                // range is removed.
                int start = input.getSelectionStart();
                int end = input.getSelectionEnd();
                if (start == end) {
                    if (start > 0) {
                        input.getText().delete(start - 1, end);
                    }
                } else {
                    input.getText().delete(start, end);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No value is passed back here; the result stays in the EditText.
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // This override runs on every dismissal, from the confirm key or from outside. Each time,
        // the cursor is hidden after the popup closes.
        super.dismiss();
        input.setCursorVisible(false);
    }
}
