/*
 * Handles the keyboard's Done action, or IME_NULL as sent for an Enter key, by hiding the soft
 * keyboard and clearing focus from the field. Returning true consumes the action. Any exception
 * thrown while hiding is swallowed, and the action still counts as handled; every other action id
 * returns false and is left to the default handling.
 */
package app.tormetor;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talrotia.library.external.utils.AuxiliaryUtil;

public class HideKeyboardOnDoneListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView  textView, int  actionId, KeyEvent  keyEvent) {

        if (actionId   == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            try {

                InputMethodManager imm = (InputMethodManager) AuxiliaryUtil.getCurActivity().getSystemService(Context.INPUT_METHOD_SERVICE );


                if (imm != null)
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                textView.clearFocus();

            } catch (Exception  e) {  }
            return true;
        }
        return false;
    }
}
