/*
 * Provides a custom numeric keypad, shown in a PopupWindow at the bottom of the current activity,
 * that edits a caller-supplied EditText as a price (inputMode 1) or a quantity (inputMode 2).
 * showKeyboard has to run before key presses have any effect: it sets target, inputMode and
 * lotSize, shows the popup, and rebinds the spinner row. onClick ignores presses while inputMode
 * is still 0. Each key press edits at the selection, regroups the digits with thousands separators
 * and restores the cursor. The spinner row opens a SpinnerDialog of up to fifty steps below and
 * fifty above the current value, built with the TradeUtil tick and lot helpers. Every edit, pick
 * and close reports to KeypadCallback so the caller can recompute its totals.
 */
package trade.ticket;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.sort.SpinnerDialog;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import logging.AppLogger;

public class OrderKeypad implements View.OnClickListener{

    /**
     * Selects a price format built from the rounding argument and the A-share step helpers; when
     * usMode is also set, the US branches are checked first everywhere and win.
     */
    public final boolean aShareMode;
    /**
     * The field being edited; it stays null until showKeyboard sets it, and onClick only touches
     * it once inputMode is non-zero.
     */
    public EditText target;
    /**
     * The keyboard_00 button, whose label switches to "." for price, "000" for quantity and "00"
     * for any other mode.
     */
    public Button zeroKey;
    public static final NumberFormat priceFormat = newHalfUpFormat("#,###,##0.00");
    /**
     * These formats are static and shared by every keypad; showValueSpinner switches
     * smallPriceFormat to DOWN rounding, and it stays that way for all later callers.
     */
    public static final NumberFormat smallPriceFormat = newHalfUpFormat("#,###,##0.000");
    public static final NumberFormat wholeNumberFormat = newHalfUpFormat("#,###,##0");
    /**
     * Plain grouping format with no decimals and the DecimalFormat default rounding, used for
     * quantities only.
     */
    public static final NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    public final Context context;
    public TextView keyLabel;
    public LinearLayout spinnerRow;
    public PopupWindow popup;
    public View keyboardView;
    /**
     * 0 makes onClick ignore every key; 1 is price entry, 2 is quantity entry.
     */
    public int inputMode = 0;
    public final KeypadCallback callback;
    /**
     * Spinner-row titles, built lazily on first use in getSpinnerTitle and then reused.
     */
    public String qtyTitle = null;
    public String priceTitle = null;
    public final boolean usMode;
    public boolean showPriceSpinner = true;
    public boolean showQtySpinner = true;
    /**
     * Lot multiple for the quantity spinner; 0 makes the spinner offer only "0".
     */
    public int lotSize = 0;

    /**
     * Builds a formatter that rounds half up, so 1.005 with two decimals shows as 1.01 rather than
     * the default half-even result.
     */
    public static DecimalFormat newHalfUpFormat(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
    /**
     * Fallback price for the spinner when the target is empty or cannot be parsed.
     */
    public double nominal = 0;

    /**
     * Inflates the keypad and creates the popup at once, so popup, zeroKey and spinnerRow exist
     * before any showKeyboard call.
     */
    public OrderKeypad(Context context, boolean aShareMode,boolean usMode, KeypadCallback callback) {
        this.context = context;
        this.aShareMode = aShareMode;
        this.usMode  = usMode;
        this.callback = callback;
        inflateKeyboard();
    }

    /**
     * When the popup was showing, dismiss also runs the OnDismissListener set in inflateKeyboard,
     * so the caller may receive keyboardCallback(true) and calTotalMoNey twice.
     */
    public void closeKeyBoard() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        callback.keyboardCallback(inputMode, true);
        callback.calTotalMoNey();
    }

    /**
     * Dismisses only in quantity mode; in price mode the popup stays up, and the caller is told
     * focusOut is false.
     */
    public void closeOnSearch() {
        if (popup != null && popup.isShowing()) {
            if(inputMode == 2){
                popup.dismiss();
            }
        }
        callback.keyboardCallback(inputMode, false);
        callback.calTotalMoNey();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Also relabels zeroKey for the mode; divider 50 matches the step count used by
     * showValueSpinner. Any mode other than 1 or 2 returns an empty title.
     */
    public final String getSpinnerTitle() {
        String header = "";
        Integer divider = 50;
        if (inputMode == 1) {
            zeroKey.setText(".");
            if (priceTitle == null) {
                priceTitle = String.format(Locale.CHINA, "%s %d %s",
                        context.getResources().getString(R.string.orderSpinnerValue_left),
                        divider,
                        context.getResources().getString(R.string.orderSpinnerValue_price_right));
            }
            header = priceTitle;
        } else if (inputMode == 2) {
            zeroKey.setText("000");
            if (qtyTitle == null) {
                qtyTitle = String.format(Locale.CHINA, "%s %d %s",
                        context.getResources().getString(R.string.orderSpinnerValue_left),
                        divider,
                        context.getResources().getString(R.string.orderSpinnerValue_qty_right));
            }
            header = qtyTitle;
        }
        return header;
    }

    /**
     * Builds the pick list in ascending order: the current value is placed first, lower steps are
     * prepended, higher steps are appended, and the list is reversed before it is shown.
     */
    public final void showValueSpinner(EditText target, int decimal, double priceUnit, int rounding) {
        // Shared format: from here on, three-decimal prices are truncated, not rounded, for every
        // user of smallPriceFormat.
        smallPriceFormat.setRoundingMode(RoundingMode.DOWN);
        int start = 50;
        ArrayList<String> data = new ArrayList<>();
        String title = "";
        String content = target.getText().toString();
        int qty = 0;
        int selIndex = 0;
        if(inputMode == 2){
            if(lotSize != 0) {
                if (!"".equals(content)) {
                    try {
                        // Parses grouped text such as "1,200"; on failure, falls back to a plain
                        // integer parse with 0 as the default.
                        qty = qtyFormat.parse(content).intValue();
                    } catch (ParseException e) {
                        qty = StringUtil.parseToInt(content, 0);
                    }
                }
                // Moves a quantity that is not a valid lot multiple up to one, so the list is
                // centred on a valid lot.
                if(!TradeUtil.isValidQty(qty,lotSize)){
                    qty = TradeUtil.getQtyUp(qty,lotSize);
                }
                data.add(0,qtyFormat.format(qty));
                int qtyLoop = qty;
                for (int i = 0; i < start; i++) {
                    qtyLoop = TradeUtil.getQtyDown(qtyLoop,lotSize);
                    // Stops at zero or below, so no non-positive quantities are offered; fewer
                    // than 50 lower entries may exist.
                    if(qtyLoop<=0){
                        break;
                    }
                    data.add(0,qtyFormat.format(qtyLoop));
                }
                // Only lower values were prepended, so the current quantity is the last entry at
                // this point.
                selIndex = data.size()-1;
                for (int i = 0; i < start; i++) {
                    qty 		= TradeUtil.getQtyUp(qty,lotSize);
                    data.add(qtyFormat.format(qty));
                }
            } else {
                // Without a lot size, no steps can be computed, and the list is just "0".
                data.add("0");
                selIndex = 0;
            }
            title = AuxiliaryUtil.getString(R.string.OrdTicket_Qty);
        } else if (inputMode == 1) {
            // A decimal of -1 gives a single "0" entry, as for quantities with no lot size.
            if (decimal == -1) {
                data.add("0");
                selIndex = 0;
            } else {
                // The pattern comes from rounding, and DOWN truncates the extra digits instead of
                // rounding them.
                DecimalFormat aShareFormat = new DecimalFormat(StringUtil.createDecimalFormatString(rounding));
                aShareFormat.setRoundingMode(RoundingMode.DOWN);
                double value = 0;
                if (!"".equals(content)) {
                    try {
                        // US prices below 1 use three decimals and others two, so the parser
                        // follows the same magnitude split as the display.
                        if(usMode) {
                            double pprice = TradeUtil.parseDouble(content, 0d);
                            NumberFormat pformat =  pprice < 1f ? smallPriceFormat : priceFormat;
                            value = pformat.parse(content).doubleValue();
                        } else if(aShareMode){
                            value = aShareFormat.parse(content).doubleValue();
                        } else {
                            value = smallPriceFormat.parse(content).doubleValue();
                        }
                    } catch (ParseException e) {
                        // Unparseable text falls back to a lenient parse with nominal as the
                        // default.
                        value = TradeUtil.parseDouble(content, nominal);
                    }
                } else {
                    value = nominal;
                }
                // Clamps the start value: US to at least 0.001, A-share to at least one priceUnit.
                // Other markets are moved up to the next valid tick when not already on one.
                if(aShareMode || usMode){
                    if(usMode){
                        if(value < 0.001){
                            value = 0.001;
                        }
                        double aa = value;
                        NumberFormat format = aa < 1f ? smallPriceFormat : priceFormat;
                        data.add(0,format.format(aa));
                    } else {
                        if(value < priceUnit){
                            value = priceUnit;
                        }
                        data.add(0,aShareFormat.format(value));
                    }
                } else {
                    if(!TradeUtil.isValidPrice(decimal,value)){
                        value = TradeUtil.getPriceUp(decimal,value);
                    }
                    data.add(0, smallPriceFormat.format(value));
                }
                double valueLoop = value;
                for (int i = 0; i < start; i++) {
                    String temp;
                    if(usMode){
                        valueLoop = TradeUtil.getUSPriceDown(valueLoop);
                        double aa = valueLoop;
                        NumberFormat format = aa < 1f ? smallPriceFormat : priceFormat;
                        temp = format.format(aa);
                    } else if(aShareMode){
                        valueLoop = TradeUtil.getASharePriceDown(priceUnit, valueLoop);
                        temp = aShareFormat.format(valueLoop);
                    } else {
                        valueLoop = TradeUtil.getPriceDown(decimal, valueLoop);
                        temp = smallPriceFormat.format(valueLoop);
                    }
                    // A lower step whose formatted text is already listed is skipped, so repeated
                    // values at the bottom appear once.
                    if(!data.contains(temp)){
                        data.add(0, temp);
                    }
                }
                // The current value is still last among the prepended entries, so this index marks
                // it before the higher steps are added.
                selIndex = data.size()-1;
                for (int i = 0; i < start; i++) {
                    if(usMode){
                        value = TradeUtil.getUSPriceUp(value);
                        double aa = value;
                        NumberFormat format = aa < 1f ? smallPriceFormat : priceFormat;
                        data.add(format.format(aa));
                    } else if(aShareMode){
                        value = TradeUtil.getASharePriceUp(priceUnit, value);
                        data.add(aShareFormat.format(value));
                    } else {
                        value = TradeUtil.getPriceUp(decimal, value);
                        data.add(smallPriceFormat.format(value));
                    }
                }
            }

            title = AuxiliaryUtil.getString(R.string.OrdTicket_Price);
        }

        // Reverse the list so the highest value is shown first
        ArrayList<String> dataTmp = new ArrayList<>();
        int size = data.size();
        for (int i = size - 1; i >= 0; i--) {
            dataTmp.add(data.get(i));
        }
        // Mirrors the index for the reversed list. For example, with 3 lower values, selIndex is
        // 3; after 50 higher values are added, size is 54, so the new index is 54-3-1=50.
        selIndex = size - selIndex - 1;

        final int finalSelIndex = selIndex;
        final FragmentActivity curActivity = AuxiliaryUtil.getCurActivity();
        // Without a current FragmentActivity, nothing is shown and the tap does nothing.
        if(curActivity!=null){
            final SpinnerDialog dialog = new SpinnerDialog(curActivity, dataTmp, title);
            dialog.show();
            dialog.setSelect(finalSelIndex);
            // Writes the pick into the current target field, puts the cursor at the end, and
            // refreshes totals.
            dialog.setItemSelectChangeListener((position, picked) -> {
                this.target.setText(picked);
                this.target.setSelection(picked.length());
                callback.calTotalMoNey();
            });
        }
    }

    /**
     * Returns 0 whenever the keypad is not on screen.
     */
    public int getMeasuredHeight() {
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            return popup.getContentView().getMeasuredHeight();
        }
        return 0;
    }

    /**
     * Strips the grouping commas, so "1,234" gives 1234. An empty field is rewritten to "0"; text
     * that Integer cannot parse, such as a decimal or a value beyond int range, is logged and
     * yields 0.
     */
    public int getQty() {
        String strQty = target.getText().toString().replaceAll(",", "");
        if (strQty.equals("")) {
            target.setText("0");
            strQty = "0";
        }
        int qty = 0;
        try {
            qty = Integer.valueOf(strQty);
        } catch (Exception ex) {
            AppLogger.w(ex,"getQty failed");
        }
        return qty;
    }

    /**
     * Guarded by the keyboardView null check, so views, listeners and the popup are created once
     * per keypad.
     */
    public final void inflateKeyboard() {
        Button key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyC;
        LinearLayout keyDel;
        Button keySearch;

        if (keyboardView == null) {
            keyboardView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_order_keyboard, null);
            key1 = keyboardView.findViewById(R.id.keyboard_1);
            key2 = keyboardView.findViewById(R.id.keyboard_2);
            key3 = keyboardView.findViewById(R.id.keyboard_3);
            key4 = keyboardView.findViewById(R.id.keyboard_4);
            key5 = keyboardView.findViewById(R.id.keyboard_5);
            key6 = keyboardView.findViewById(R.id.keyboard_6);
            key7 = keyboardView.findViewById(R.id.keyboard_7);
            key8 = keyboardView.findViewById(R.id.keyboard_8);
            key9 = keyboardView.findViewById(R.id.keyboard_9);
            key0 = keyboardView.findViewById(R.id.keyboard_0);
            keyC = keyboardView.findViewById(R.id.keyboard_00);

            zeroKey = keyC;
            AuxiliaryUtil.setTextSize(key1, 18f);
            AuxiliaryUtil.setTextSize(key2, 18f);
            AuxiliaryUtil.setTextSize(key3, 18f);
            AuxiliaryUtil.setTextSize(key4, 18f);
            AuxiliaryUtil.setTextSize(key5, 18f);
            AuxiliaryUtil.setTextSize(key6, 18f);
            AuxiliaryUtil.setTextSize(key7, 18f);
            AuxiliaryUtil.setTextSize(key8, 18f);
            AuxiliaryUtil.setTextSize(key9, 18f);
            AuxiliaryUtil.setTextSize(key0, 18f);
            AuxiliaryUtil.setTextSize(keyC, 18f);
            keyDel = keyboardView.findViewById(R.id.keyboard_back);
            keySearch = keyboardView.findViewById(R.id.keyboard_search);
            AuxiliaryUtil.setTextSize(keySearch, 20f);

            // The digit keys share this listener, and onClick sends them to its last branch, which
            // inserts each button's own label.
            Button[] btns = new Button[]{key0, key1, key2, key3, key4, key5, key6, key7, key8, key9};
            for (Button btn : btns) {
                btn.setOnClickListener(this);
            }
            keyC.setOnClickListener(this);
            keyDel.setOnClickListener(this);
            keySearch.setOnClickListener(this);
            keySearch.setText(AuxiliaryUtil.getString(R.string.com_talrotia_next));
            spinnerRow = keyboardView.findViewById(R.id.tableRowSpinner);

            keyLabel = keyboardView.findViewById(R.id.tv_key);
            AuxiliaryUtil.setTextSize(keyLabel, 18f);

            View iconTemp = keyboardView.findViewById(R.id.tv_arro);
            AuxiliaryUtil.reSizeView(iconTemp, 20, 20);
            // Full-width popup sized to its content; any dismissal reports a focus-out and
            // recomputes totals.
            popup = new PopupWindow(this.keyboardView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            popup.setOnDismissListener(() -> {
                callback.keyboardCallback(inputMode, true);
                callback.calTotalMoNey();
            });
        }
    }

    /**
     * Sets a new click listener on each call. The NaN priceUnit from the short showKeyboard
     * overload becomes 0.01 here, and target is read when the row is tapped.
     */
    public final void bindSpinner(TextView keyMode, int decimal, double priceUnit, int rounding) {
        keyMode.setText(getSpinnerTitle());
        spinnerRow.setOnClickListener((view)-> showValueSpinner(target, decimal,  Double.isNaN(priceUnit) ? 0.01 : priceUnit, rounding)
        );
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    @Override
    public void onClick(View view) {
        if (inputMode == 0) {
            return;
        }
        final EditText quantityEdit = target;
        // Backspace: with a collapsed cursor just after a comma, the comma and the digit before it
        // are removed together, since reformatting would restore a lone comma anyway.
        if (view.getId() == R.id.keyboard_back) {

            int before = quantityEdit.getText().toString().length();
            int start = quantityEdit.getSelectionStart();
            int end = quantityEdit.getSelectionEnd();
            if (start == end) {
                if (start > 0) {
                    char temp = quantityEdit.getText().charAt(start - 1);
                    String key = String.valueOf(temp);
                    if (key != null && !key.equals("") && key.equals(",")) {
                        quantityEdit.getText().delete(start - 2, end);
                    } else {
                        quantityEdit.getText().delete(start - 1, end);
                    }
                }
            } else {
                quantityEdit.getText().delete(start, end);
            }
            // The cursor keeps its distance from the end of the text. For example, "12,345"
            // (length 6) with the cursor at 6 becomes "1,234" (length 5), so after = 5-6+6 = 5,
            // which is the end.
            String digits = quantityEdit.getText().toString().replaceAll(",", "");
            if (inputMode == 2) {
                if (!target.getText().toString().equals("")){
                    target.setText(qtyFormat.format(TradeUtil.parseToLong(digits)));
                    int after = quantityEdit.getText().toString().length() - before + start;
                    if (after >= 0) {
                        quantityEdit.setSelection(after);
                    } else {
                        quantityEdit.setSelection(0);
                    }
                }
            }
            if (inputMode == 1) {
                // Price text is regrouped only while it has no decimal point, because
                // wholeNumberFormat would drop the fraction.
                if (!target.getText().toString().equals("") && !digits.contains(".")){
                    target.setText(wholeNumberFormat.format(TradeUtil.parseToLong(digits)));
                    int after = start + quantityEdit.getText().toString().length() - before;
                    if (after >= 0) {
                        quantityEdit.setSelection(after);
                    } else {
                        quantityEdit.setSelection(0);
                    }
                }
            }
        } else if (view.getId() == R.id.keyboard_00) {
            Button key00 = (Button) view;
            String keyLabel = (String) key00.getText();
            String price = null;
            if (inputMode == 1) {
                price = quantityEdit.getText().toString();
                // Only one decimal point is allowed in a price
                if (price.indexOf('.') < 0) {
                    int start = quantityEdit.getSelectionStart();
                    int end = quantityEdit.getSelectionEnd();
                    if (end != start) {
                        quantityEdit.getText().delete(start, end);
                    }
                    quantityEdit.getText().insert(start, keyLabel);
                }
            } else {
                // Quantity inserts "000" and then regroups; for example, "12" becomes "12000",
                // which shows as "12,000".
                int before = quantityEdit.getText().toString().length();
                String label = (String) ((Button) view).getText();
                int start = quantityEdit.getSelectionStart();
                int end = quantityEdit.getSelectionEnd();
                if (end != start) {
                    quantityEdit.getText().delete(start, end);
                }
                quantityEdit.getText().insert(start, label);
                if (inputMode == 2) {
                    int qty = getQty();
                    target.setText(qtyFormat.format(qty));
                    int after = quantityEdit.getText().toString().length() - before + start;
                    // getQty leaves at least "0" in the field, so position 1 is always within the
                    // text.
                    if (after > 0) {
                        quantityEdit.setSelection(after);
                    } else {
                        quantityEdit.setSelection(1);
                    }
                }
            }
        } else if (view.getId() == R.id.keyboard_search) {
            // This key is labelled with the next string; it closes the keypad only in quantity
            // mode.
            closeOnSearch();
        } else {
            int before = quantityEdit.getText().toString().length();
            String keyLabel = (String) ((Button) view).getText();
            int start = quantityEdit.getSelectionStart();
            int end = quantityEdit.getSelectionEnd();
            if (end != start) {
                quantityEdit.getText().delete(start, end);
            }
            quantityEdit.getText().insert(start, keyLabel);
            if (inputMode == 2) {
                int qty = getQty();
                target.setText(qtyFormat.format(qty));
                int after = quantityEdit.getText().toString().length() - before + start;
                if (after > 0) {
                    quantityEdit.setSelection(after);
                } else {
                    quantityEdit.setSelection(1);
                }
            }
            // Price digits are regrouped with HALF_UP whole-number formatting while no point is
            // typed, so "1234" becomes "1,234"; once a point is present, the text is left as
            // typed.
            if (inputMode == 1) {
                String digits = target.getText().toString().replaceAll(",", "");
                boolean hasDot = digits.contains(".");
                if(!hasDot){
                    double value = TradeUtil.parseDouble(digits, 0);
                    target.setText(wholeNumberFormat.format(value));
                    int after = start + quantityEdit.getText().toString().length() - before;
                    if (after > 0) {
                        quantityEdit.setSelection(after);
                    } else {
                        quantityEdit.setSelection(1);
                    }
                }
            }
        }
        // Runs after every key, including the search key, which has already refreshed totals
        // through closeOnSearch.
        callback.calTotalMoNey();
    }

    /**
     * Read only by the next showKeyboard call; a keypad already on screen keeps its spinner row.
     */
    public void setShowPriceSpinner(boolean showPriceSpinner) {
        this.showPriceSpinner = showPriceSpinner;
    }

    public void setShowQtySpinner(boolean showQtySpinner) {
        this.showQtySpinner = showQtySpinner;
    }

    public void setNominal(double nominal){
        this.nominal = nominal;
    }

    /**
     * Passes NaN as priceUnit, which bindSpinner turns into 0.01, and 3 as the rounding digits.
     */
    public void showKeyboard(EditText target, int inputMode,
                             int decimal, int lotSize ) {
        showKeyboard(target, inputMode, decimal, Double.NaN, 3,lotSize);
    }

    public void showKeyboard(EditText target, int inputMode,
                             int decimal, double priceUnit,int rounding, int lotSize ) {
        // Target and mode are replaced even when the popup is already showing, so moving between
        // fields reuses the open keypad.
        this.target = target;
        this.inputMode = inputMode;
        this.lotSize = lotSize;
        if (popup != null && !popup.isShowing()) {
            popup.setBackgroundDrawable(new ColorDrawable());
            popup.setAnimationStyle(R.style.AnimationPopupWindow);
            final Activity curActivity = AuxiliaryUtil.getCurActivity();
            // The popup is attached to the decor view only while the current activity is alive;
            // otherwise it stays hidden, but the state below is still updated.
            if(curActivity !=null && !curActivity.isFinishing() && !curActivity.isDestroyed())
            popup.showAtLocation(curActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        if (inputMode == 1) {
            if (showPriceSpinner) {
                spinnerRow.setVisibility(View.VISIBLE);
                bindSpinner(keyLabel, decimal, priceUnit,  rounding);
            } else {
                spinnerRow.setVisibility(View.GONE);
            }
            zeroKey.setText(".");
        } else if (inputMode == 2) {
            if (showQtySpinner) {
                spinnerRow.setVisibility(View.VISIBLE);
                bindSpinner(keyLabel, decimal, priceUnit, rounding);
            } else {
                spinnerRow.setVisibility(View.GONE);
            }
            zeroKey.setText("000");
        } else {
            spinnerRow.setVisibility(View.GONE);
            zeroKey.setText("00");
        }
    }

    /**
     * keyboardCallback receives the mode and whether focus left the keypad: true on close or
     * dismiss, false from the search key. calTotalMoNey follows every edit, pick and close.
     */
    public interface KeypadCallback {
        void keyboardCallback(int inputKeyMode, boolean focusOut);

        void calTotalMoNey();
    }

}
