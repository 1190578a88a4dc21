/*
 * Shows a modal grid of eight single-digit boxes in which the user fills only the positions the
 * caller selects, such as the 2nd, 5th and 7th, and hands the joined text to a PasswordCallback.
 * The constructor does all the setup. It shows the first digit boxes and makes only the selected
 * ones focusable and highlighted. It moves focus between them as each is filled and labels them
 * with ordinals. Cancelling reports a failed login through LoginOrLogoutInterface, and show and
 * dismiss are overridden to skip the call when the owning activity is finishing or destroyed.
 */
package app.login2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.Arrays;
import java.util.List;

import login.LoginOrLogoutInterface;

public class SecondPasswordDialog extends Dialog{
    private View contentView;
    private Button confirmButton,cancelButton;
    private TextView titleView,questionView;
    private EditText pwInput1,pwInput2,pwInput3,pwInput4,pwInput5,pwInput6,pwInput7,pwInput8;
    private TextView label1,label2,label3,label4,label5,label6,label7,label8;
    public SecondPasswordDialog(Context context, String title, String questionString, String selected, int digit, PasswordCallback callback) {
        // Built on AuxiliaryUtil.getCurActivity() rather than on the context argument, which only
        // the cancel button uses.
        super(AuxiliaryUtil.getCurActivity(), R.style.MyDialog);
        contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(com.dorravio.android.talrotia.R.layout.com_talrotia_trade_second_password, null);
        setContentView(contentView);
        // Not cancelable, so back presses and outside taps cannot close it; only the two buttons
        // do.
        setCancelable(false);

        titleView = (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.textView1);
        questionView = (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.question_string);
        pwInput1 = (EditText)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.pw_1);
        pwInput2 = (EditText)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.pw_2);
        pwInput3 = (EditText)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.pw_3);
        pwInput4 = (EditText)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.pw_4);
        pwInput5 = (EditText)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.pw_5);
        pwInput6 = (EditText)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.pw_6);
        pwInput7 = (EditText)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.pw_7);
        pwInput8 = (EditText)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.pw_8);
        label1 = (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.text_1);
        label2 = (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.text_2);
        label3= (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.text_3);
        label4= (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.text_4);
        label5= (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.text_5);
        label6= (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.text_6);
        label7= (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.text_7);
        label8= (TextView)contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.text_8);


        AuxiliaryUtil.reSizeView(contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.ll), 300, 430);
        AuxiliaryUtil.setTextSize(titleView, 18);
        AuxiliaryUtil.setTextSize(questionView, 14);


        List<EditText> etLabel = Arrays.asList(pwInput1, pwInput2, pwInput3, pwInput4, pwInput5,pwInput6,pwInput7,pwInput8);
        List<TextView> txLabel = Arrays.asList(label1, label2, label3, label4, label5,label6,label7,label8);
        // Boxes and labels at an index below digit are shown and the rest hidden: digit 6 shows
        // the first six pairs, 8 or more shows all, and 0 or less hides all.
        for (int counter = 0;counter < etLabel.size(); counter++){
            if (counter<digit){
                etLabel.get(counter).setVisibility(View.VISIBLE);
                txLabel.get(counter).setVisibility(View.VISIBLE);

            }else {
                etLabel.get(counter).setVisibility(View.GONE);
                txLabel.get(counter).setVisibility(View.GONE);
            }
        }



        confirmButton = (Button)contentView.findViewById(com.qualevik.fidosdklib.R.id.confirm);
        cancelButton = (Button) contentView.findViewById(com.dorravio.android.talrotia.R.ViewIds.cancel);

        titleView.setText(AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.second_pw_title)+"("+title+")");
        questionView.setText(questionString);
        // Holds 1-based box positions separated by commas, e.g. "2,5,7"; each is expected from 1
        // to 8, since each minus one indexes the eight-element arrays.
        String[] elements = selected.split("\\,");
        TextView[] txArray = new TextView[] { label1, label2,label3,label4,label5,label6,label7,label8 };
        EditText[] etArray = new EditText[] { pwInput1, pwInput2,pwInput3,pwInput4,pwInput5,pwInput6,pwInput7,pwInput8 };

        // Density is multiplied by 45 and then cast to int. A density of 2.625 gives 118 px, and
        // 0.75 gives 33. A result below 10 is replaced with 45 by the check below.
        int height = (int) (AuxiliaryUtil.getGlobalResources().getDisplayMetrics().density * 45);
        // Every box starts unfocusable with the computed height; the next loop re-enables only the
        // selected ones, so the user can type only there.
        for (int i = 0; i <8; i++){
            etArray[i].setFocusable(false);
            etArray[i].setFocusableInTouchMode(false);
            if (height < 10){
                height = 45;
            }
            ViewGroup.LayoutParams params = etArray[i].getLayoutParams();
            params.height =  height;
            etArray[i].setLayoutParams(params);
        }
        for (int i=0;i<elements.length;i++){
            // For "2,5,7" this enables indices 1, 4 and 6.
            int x = Integer.valueOf(elements[i]) -1;
            etArray[x].setFocusable(true);
            etArray[x].setFocusableInTouchMode(true);
            etArray[x].setBackgroundResource(com.dorravio.android.talrotia.R.drawable.edittext_bg_selected);
            // The last selected box gets no watcher, so focus stays there after its digit is
            // typed.
            if (i != elements.length-1){
                int nextpos = Integer.valueOf(elements[i+1])-1;
                // Move focus to the next requested digit once this one is filled
                etArray[x].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fires once the box holds one character: with "2,5,7", typing in box 2
                        // moves focus to box 5, then box 5 to box 7, following the order in
                        // selected rather than box order.
                        if(etArray[x].length()==1){
                            etArray[x].clearFocus();
                            etArray[nextpos].requestFocus();
                            etArray[nextpos].setCursorVisible(true);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }
        for (int i=0;i<elements.length;i++){
            int y = Integer.valueOf(elements[i]);
            // When SettingLibHelper.checkLan(2) is true the labels get English ordinals, so 1
            // gives "1st" and 5 gives "5th"; otherwise the raw element is prefixed with 第.
            if (SettingLibHelper.checkLan(2)){
                if (y == 1){
                    txArray[y - 1].setText(y + "st");
                }
                else if (y == 2){
                    txArray[y - 1].setText(y + "nd");
                }else if (y == 3){
                    txArray[y - 1].setText(y + "rd");
                }else{
                    txArray[y - 1].setText(y + "th");
                }

            }else{
                txArray[y - 1].setText("第" + elements[i]);
            }
        }


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null){
                    // Disabled before the callback so a second tap cannot submit twice; with a
                    // null callback the tap does nothing and the dialog stays open.
                    confirmButton.setEnabled(false);
                    // Joins all eight boxes in box order, so the result holds the selected digits
                    // in position order only while the other boxes are empty; for "2,5,7" with 3,
                    // 8 and 1 typed it is "381".
                    String password = pwInput1.getText().toString()+pwInput2.getText().toString()+pwInput3.getText().toString()+pwInput4.getText().toString()+pwInput5.getText().toString()+pwInput6.getText().toString()+pwInput7.getText().toString()+pwInput8.getText().toString();
                    callback.onRequest(password);
                    dismiss();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any global loading dialog, then this one, then reports the login as
                // failed with the construction context and code 0.
                StockViewHelper.dismissLoadingDialog();
                dismiss();
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0);
            }
        });

    }
    @Override
    public void dismiss() {
        try{
            boolean isActivity = false;
            if (isShowing()) {
                // With a theme passed to super, getContext() is a theme wrapper around the
                // activity, so the base context is unwrapped to reach it; a context that is not a
                // ContextWrapper throws, and the catch absorbs it.
                Context context = ((ContextWrapper) getContext()).getBaseContext();
                if (context instanceof Activity) {
                    isActivity = true;
                    Activity activity = (Activity) context;
                    // Skipping super.dismiss on a finishing or destroyed activity avoids touching
                    // a window that is being torn down; a non-activity base context is dismissed
                    // directly.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        super.dismiss();
                    }
                }
                if (!isActivity) {
                    super.dismiss();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try{
            boolean isActivity = false;
            // Mirrors dismiss: a dialog already showing is left alone, and nothing is shown on an
            // activity that is finishing or destroyed.
            if (!isShowing()) {
                Context context = ((ContextWrapper) getContext()).getBaseContext();
                if (context instanceof Activity) {
                    isActivity = true;
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        super.show();
                    }
                }
                if (!isActivity) {
                    super.show();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Receives the joined digit text once per confirm tap, before the dialog closes.
     */
    public interface PasswordCallback {
        public void onRequest(String Password);
    }
}
