/*
 * A non-cancelable dialog that asks for chosen characters of a second password, using eight
 * one-character boxes. Only the first `length` boxes are shown, and only the 1-based positions
 * listed in questionNums can take focus and are highlighted. Typing a character moves focus to the
 * next listed position. Confirm joins the text of all eight boxes and passes it to the listener;
 * cancel closes the loading dialog and reports a failed login. show and dismiss are overridden to
 * do nothing while the underlying activity is finishing or destroyed.
 */
package app.login;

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

import login2.LoginOrLogoutInterface;

public class SecondPasswordDialog extends Dialog {

    public View view;
    public EditText pwField1, pwField2, pwField3, pwField4, pwField5, pwField6, pwField7, pwField8;
    public TextView textPw1, textPw2, textPw3, textPw4, textPw5, textPw6, textPw7, textPw8;
    public TextView tvTitle, tvQuestion;
    public Button btnConfirm;
    public Button btnCancel;

    /**
     * Receives the joined box text when confirm is pressed.
     */
    public interface OnRequestListener {
        void onRequest(String pwd);
    }

    /**
     * questionNums holds comma-separated 1-based box positions, for example "2,5,7". length is the
     * number of visible boxes. ticket appears in brackets after the title. The context parameter
     * is used only by the cancel handler.
     */
    public SecondPasswordDialog(Context context, String ticket, String pwdQuestions, String questionNums, int length, OnRequestListener requestListener) {
        // The dialog is built on the current activity with the MyDialog theme, not on the context
        // passed in.
        super(AuxiliaryUtil.getCurActivity(), R.style.MyDialog);
        view = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_trade_second_password, null);
        setContentView(view);
        // Back and outside touches cannot close the dialog; only the two buttons can.
        setCancelable(false);
        tvTitle = view.findViewById(R.id.textView1);
        tvQuestion = view.findViewById(R.id.question_string);
        pwField1 = view.findViewById(R.id.pw_1);
        pwField2 = view.findViewById(R.id.pw_2);
        pwField3 = view.findViewById(R.id.pw_3);
        pwField4 = view.findViewById(R.id.pw_4);
        pwField5 = view.findViewById(R.id.pw_5);
        pwField6 = view.findViewById(R.id.pw_6);
        pwField7 = view.findViewById(R.id.pw_7);
        pwField8 = view.findViewById(R.id.pw_8);
        textPw1 = view.findViewById(R.id.text_1);
        textPw2 = view.findViewById(R.id.text_2);
        textPw3 = view.findViewById(R.id.text_3);
        textPw4 = view.findViewById(R.id.text_4);
        textPw5 = view.findViewById(R.id.text_5);
        textPw6 = view.findViewById(R.id.text_6);
        textPw7 = view.findViewById(R.id.text_7);
        textPw8 = view.findViewById(R.id.text_8);
        AuxiliaryUtil.reSizeView(view.findViewById(R.id.ll), 300, 430);
        AuxiliaryUtil.setTextSize(tvTitle, 18);
        AuxiliaryUtil.setTextSize(tvQuestion, 14);

        // Eight is the number of boxes in the layout; boxes at an index of length or more are
        // hidden. A length of 0 hides them all, and 8 or more shows them all.
        int maxLength = 8;
        EditText[] fields = new EditText[maxLength];
        TextView[] labels = new TextView[maxLength];
        fields[0] = pwField1;
        fields[1] = pwField2;
        fields[2] = pwField3;
        fields[3] = pwField4;
        fields[4] = pwField5;
        fields[5] = pwField6;
        fields[6] = pwField7;
        fields[7] = pwField8;

        List<EditText> pwList = Arrays.asList(fields);
        labels[0] = textPw1;
        labels[1] = textPw2;
        labels[2] = textPw3;
        labels[3] = textPw4;
        labels[4] = textPw5;
        labels[5] = textPw6;
        labels[6] = textPw7;
        labels[7] = textPw8;
        List<TextView> labelList = Arrays.asList(labels);

        // For example, a length of 6 shows boxes and labels 1 to 6 and removes 7 and 8 from the
        // layout.
        for (int inx = 0; inx < pwList.size(); inx++) {
            if (inx < length) {
                pwList.get(inx).setVisibility(View.VISIBLE);
                labelList.get(inx).setVisibility(View.VISIBLE);
            } else {
                pwList.get(inx).setVisibility(View.GONE);
                labelList.get(inx).setVisibility(View.GONE);
            }
        }
        btnConfirm = view.findViewById(com.qualevik.fidosdklib.R.id.confirm);
        btnCancel = view.findViewById(R.id.cancel);

        tvTitle.setText(AuxiliaryUtil.getString(R.string.second_pw_title) + "(" + ticket + ")");
        tvQuestion.setText(pwdQuestions);
        // Each token must be an integer from 1 to 8; any other token makes Integer.valueOf or the
        // boxes index throw in the loops below.
        String[] changeNums = questionNums.split("\\,");

        // Density is multiplied before the cast to int, so 2.75 gives 123 px, and a result
        // under 10 is replaced with 45 by the loop below.
        int boxHeight = (int) (AuxiliaryUtil.getGlobalResources().getDisplayMetrics().density * 45);

        // These arrays repeat the boxes and labels in position order; the text watchers below
        // capture boxes.
        TextView[] boxLabels = {textPw1, textPw2, textPw3, textPw4, textPw5, textPw6, textPw7, textPw8};
        EditText[] boxes = {pwField1, pwField2, pwField3, pwField4, pwField5, pwField6, pwField7, pwField8};
        // First every box is made unfocusable and given the computed height; the next loop then
        // re-enables only the listed positions, so these two loops have to stay in this order.
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setFocusable(false);
            boxes[i].setFocusableInTouchMode(false);
            if (boxHeight < 10) {
                boxHeight = 45;
            }
            ViewGroup.LayoutParams param = boxes[i].getLayoutParams();
            param.height = boxHeight;
            boxes[i].setLayoutParams(param);
        }
        // Each listed position gets focus and a highlight, and every one except the last gets a
        // watcher that jumps to the next listed position. With "2,5,7", box 2 leads to box 5, box
        // 5 leads to box 7, and box 7 gets no watcher.
        for (int i = 0; i < changeNums.length; i++) {
            final int position = Integer.valueOf(changeNums[i]);
            boxes[position - 1].setFocusable(true);
            boxes[position - 1].setFocusableInTouchMode(true);
            boxes[position - 1].setBackgroundResource(R.drawable.edittext_bg_selected);
            if (i == changeNums.length - 1) {
                continue;
            }
            final int nextPosition = Integer.valueOf(changeNums[i + 1]) - 1;
            boxes[position - 1].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Focus moves only when the box holds exactly one character after the change;
                    // deleting back to empty leaves the focus where it is.
                    if (boxes[position - 1].length() == 1) {
                        boxes[position - 1].clearFocus();
                        boxes[nextPosition].requestFocus();
                        boxes[nextPosition].setCursorVisible(true);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });
        }

        // Only the labels of listed positions are rewritten. When checkLan(2) holds they become
        // English ordinals (1 gives "1st", 2 gives "2nd", 3 gives "3rd", 5 gives "5th"); otherwise
        // "第" is put before the token, as in "第5".
        for (int i = 0; i < changeNums.length; i++) {
            int changeNum = Integer.valueOf(changeNums[i]);
            if (SettingLibHelper.checkLan(2)) {
                if (changeNum == 1) {
                    boxLabels[changeNum - 1].setText(changeNum + "st");
                } else if (changeNum == 2) {
                    boxLabels[changeNum - 1].setText(changeNum + "nd");
                } else if (changeNum == 3) {
                    boxLabels[changeNum - 1].setText(changeNum + "rd");
                } else {
                    boxLabels[changeNum - 1].setText(changeNum + "th");
                }
            } else {
                boxLabels[changeNum - 1].setText("第" + changeNums[i]);
            }
        }

        // With no listener, confirm does nothing. With one, the button is disabled before the
        // dismiss, so a second tap cannot send twice.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestListener != null) {
                    btnConfirm.setEnabled(false);
                    StringBuilder sb = new StringBuilder();
                    // All eight boxes are joined in position order, and boxes the user could not
                    // focus add whatever text they hold; for example, "a", "b" and "c" typed into
                    // boxes 2, 5 and 7 give "abc".
                    sb.append(pwField1.getText().toString())
                            .append(pwField2.getText().toString())
                            .append(pwField3.getText().toString())
                            .append(pwField4.getText().toString())
                            .append(pwField5.getText().toString())
                            .append(pwField6.getText().toString())
                            .append(pwField7.getText().toString())
                            .append(pwField8.getText().toString());
                    requestListener.onRequest(sb.toString());
                    dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no password; after closing, it calls the login-failed hook with the
                // constructor's context and 0.
                StockViewHelper.dismissLoadingDialog();
                dismiss();
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0);
            }
        });
    }

    /**
     * Dismisses only while showing. The context is unwrapped one level, since a themed Dialog
     * wraps its context in a ContextThemeWrapper, and dismissal is skipped when the result is an
     * Activity that is finishing or destroyed. Any exception, including a failed cast, is printed
     * and swallowed.
     */
    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                Context ctx = ((ContextWrapper) this.getContext()).getBaseContext();
                if (ctx instanceof Activity) {
                    if (!((Activity) ctx).isFinishing() && !((Activity) ctx).isDestroyed()) {
                        super.dismiss();
                    }
                } else {
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors dismiss: shows only when the dialog is not already showing and the base Activity, if
     * there is one, is neither finishing nor destroyed; exceptions are printed and swallowed.
     */
    @Override
    public void show() {
        try {
            if (!isShowing()) {
                Context ctx = ((ContextWrapper) this.getContext()).getBaseContext();
                if (ctx instanceof Activity) {
                    if (!((Activity) ctx).isFinishing() && !((Activity) ctx).isDestroyed()) {
                        super.show();
                    }
                } else {
                    super.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
