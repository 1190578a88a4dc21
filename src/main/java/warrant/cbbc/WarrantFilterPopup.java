/*
 * Drop-down popup that turns the user's picks into one text filter, built from four tabs: a type
 * row, an issuer row, a last-trading-day row and a more panel holding one of three groups of label
 * rows and min/max number fields. Tab clicks switch which row is shown, and the number fields are
 * typed through an in-popup keypad that writes into whichever field has focus, each edit
 * reformatted by a text watcher. Confirm joins every selected label's condition and every valid
 * range with the separator, snapshots the selections into view tags and passes the string and a
 * type code to the FilterListener; reset does the same from default picks. restoreAllStatus brings
 * back the last snapshot, and the four-argument constructor pre-fills and locks the call-price
 * range and hides the type tab.
 */
package warrant.cbbc;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import app.futures.cache.MarketDataCache;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.QuoteDataLoader;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.LabelsView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;

public class WarrantFilterPopup extends PopupWindow {
    /**
     * View tag key under which saveEditText stores a field's text; restoreEditText reads the same
     * resource id.
     */
    private final int editDataTagKey = R.id.tag_key_edit_data;
    private View contentView;
    /**
     * Tab labels in the order type, issuer, last trading day, more; positions 0 to 3 match the
     * selectedIndex values and the change-flag array. Each tab's tag holds a Boolean change flag
     * set by applyChangeFlags.
     */
    private TextView[] tabViews;
    /**
     * Inflated from a ViewStub in initViews; shown when a number field gains focus or is clicked,
     * hidden by tab changes and by touches on the more panel or the button row.
     */
    private View keypadView;
    /**
     * The keypad's minus key, shown only while the prem_min or prem_max field is the keypad
     * target.
     */
    private Button negativeButton;
    private TransTextView resetButton, confirmButton;
    private View moreLayoutView;
    private int normalColor, selectedColor;
    private Drawable upArrow, downArrow, selectedUpArrow, selectedArrow;
    private Drawable disabledEditBg;
    private LabelsView typeLabels, issuerLabels, lastLabels;
    /**
     * currentGroup is the group whose fields confirm and reset turn into a filter and whose
     * editMap the next key searches; it follows the type selection, with positions 0 to 2 giving
     * warrantGroup, 3 inlineGroup and 4 and up cbbcGroup.
     */
    private FilterGroup warrantGroup, cbbcGroup, inlineGroup, currentGroup;
    /**
     * Field the keypad writes into; set on focus or click and set to null by
     * FilterGroup.resetValues.
     */
    private EditText currentEdit;
    private FilterListener filterListener;
    /**
     * Cleared by buildRangeFilter on a bad range and never set back there, so each caller sets it
     * to true before building a filter.
     */
    private boolean valid = true;
    /**
     * firstFilter and secondFilter are the lower and upper call-price bounds given to the
     * four-argument constructor; changeCallPriceBGLevel2 writes them into the call-price fields
     * and resetLabels uses their presence to pick bull or bear.
     */
    private String secondFilter;
    private String firstFilter;
    private LifecycleOwner owner;
    /**
     * Joins conditions inside a filter; it is a single character either way, which trimSeparators
     * relies on when it strips one character. Declared before value1 to value4, so it is already
     * set when their initializers concatenate it.
     */
    private String separator = ConfigurationUtils.isHkQuoteTypeSs()?"&":",";
    /**
     * 默认选中牛证(true)或熊证(false)
     */
    private boolean defaultCall;
    /**
     * True only through the four-argument constructor; locks the call-price fields to the given
     * bounds and keeps the text watcher off them.
     */
    private boolean callPriceLocked;

    /**
     * Index of the open tab, or -1 when none is open; confirm and restoreAllStatus set it back to
     * -1.
     */
    private int selectedIndex = -1;
    /**
     * 0 for warrants, 1 for the inline group, 2 for cbbc, matching typeAll, typeOne and typeTwo;
     * passed to doFilter and used to pick the visible group and the group saveSelection saves.
     */
    private int filterType = 0;
    private final int typeAll = 0, typeOne = 1, typeTwo = 2, typeThree = 3,typeFour = 4, typeFive = 5;

    /**
     * Re-selecting the open tab only hides the keypad, except on the more tab, where the keypad
     * stays as it is. A new state shows exactly one of the type, issuer, last or more views, hides
     * the keypad, and on the more tab shows the group matching filterType. A state outside 0 to 3,
     * such as -1, still records selectedIndex and restyles the tabs but leaves every visibility
     * unchanged.
     */
    public void changeFilterState(int state) {
        if (state == selectedIndex) {
            if (state != 3) {
                keypadView.setVisibility(View.GONE);
            }
        } else {
            selectedIndex = state;
            updateTabStyles();
            if (state == 0) {
                typeLabels.setVisibility(View.VISIBLE);
                issuerLabels.setVisibility(View.GONE);
                lastLabels.setVisibility(View.GONE);
                moreLayoutView.setVisibility(View.GONE);
                keypadView.setVisibility(View.GONE);
            } else if (state == 1) {
                typeLabels.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.VISIBLE);
                lastLabels.setVisibility(View.GONE);
                moreLayoutView.setVisibility(View.GONE);
                keypadView.setVisibility(View.GONE);
            } else if (state == 2) {
                typeLabels.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.GONE);
                lastLabels.setVisibility(View.VISIBLE);
                moreLayoutView.setVisibility(View.GONE);
                keypadView.setVisibility(View.GONE);
            } else if (state == 3) {
                typeLabels.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.GONE);
                lastLabels.setVisibility(View.GONE);
                moreLayoutView.setVisibility(View.VISIBLE);
                keypadView.setVisibility(View.GONE);
                // filterType 0 shows warrantGroup, 1 shows inlineGroup and any other value shows
                // cbbcGroup.
                if (filterType == typeAll) {
                    warrantGroup.setContainerVisibility(View.VISIBLE);
                    inlineGroup.setContainerVisibility(View.GONE);
                    cbbcGroup.setContainerVisibility(View.GONE);
                } else if (filterType == typeOne) {
                    warrantGroup.setContainerVisibility(View.GONE);
                    inlineGroup.setContainerVisibility(View.VISIBLE);
                    cbbcGroup.setContainerVisibility(View.GONE);
                } else {
                    warrantGroup.setContainerVisibility(View.GONE);
                    inlineGroup.setContainerVisibility(View.GONE);
                    cbbcGroup.setContainerVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Receives the results: doFilter gets the joined filter and filterType, changeFilterPos the
     * index of the tab just opened, and markFilterChanged one flag per tab in tab order.
     */
    public interface FilterListener {
        void doFilter(String s, int type);

        void changeFilterPos(int pos);

        /**
         * 标志 type、issuer、last 以及更多过滤条件是否更改过
         */
        void markFilterChanged(boolean[] booleans);
    }

    private class TabClickListener implements View.OnClickListener {
        int tabIndex;

        public TabClickListener(int i) {
            tabIndex = i;
        }

        @Override
        public void onClick(View v) {
            selectFilterPosition(tabIndex);
        }

    }

    /**
     * Clicking the open tab closes the popup; any other tab becomes the open one and the listener
     * is told its index.
     */
    private void selectFilterPosition(int ii) {
        if (selectedIndex == ii) {
            dismiss();
        } else {
            changeFilterState(ii);
            if (filterListener != null) {
                filterListener.changeFilterPos(ii);
            }
        }
    }

    /**
     * Text colour and right-hand arrow come from two inputs, the tab's change-flag tag and whether
     * it is the open tab. Open tab: selected colour with selectedUpArrow. Changed but closed:
     * selected colour with selectedArrow. Neither: normal colour with downArrow. A tab whose tag
     * is still null counts as unchanged.
     */
    private void updateTabStyles() {
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                boolean hasChanged = false;
                if (tabViews[i].getTag() != null) {
                    hasChanged = (Boolean) tabViews[i].getTag();
                } else {
                    hasChanged = false;
                }
                int color;
                Drawable drawable;
                if (!hasChanged) {
                    if (selectedIndex == i) {
                        color = selectedColor;
                        drawable = selectedUpArrow;
                    } else {
                        color = normalColor;
                        drawable = downArrow;
                    }
                } else {
                    color = selectedColor;
                    if (selectedIndex == i) {
                        drawable = selectedUpArrow;
                    } else {
                        drawable = selectedArrow;
                    }
                }
                tabViews[i].setTextColor(color);
                // setCompoundDrawables draws each drawable with its own bounds, which is why
                // applyStyles sets bounds on every arrow beforehand.
                tabViews[i].setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * Reads colours and drawables from the current activity's theme; indices 0 to 4 follow the
     * order of the requested attributes, and the two colours fall back to white and orangeYellow.
     */
    private void applyStyles() {
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_title_txt,
                R.attr.com_talrotia_warrant_filter_header_selected_txt_color,
                R.attr.com_talrotia_warrant_filter_header_unselected_up_arrow,
                R.attr.com_talrotia_warrant_filter_header_unselected_down_arrow,
                R.attr.com_talrotia_warrant_filter_disable_edit_bg
        });
        normalColor = typedArray.getColor(0, Color.WHITE);
        selectedColor = typedArray.getColor(1, CommonUtils.getColor(R.color.orangeYellow));
        upArrow = typedArray.getDrawable(2);
        downArrow = typedArray.getDrawable(3);
        disabledEditBg = typedArray.getDrawable(4);
        // The TypedArray is recycled once all values are read; the colours and drawables taken
        // from it stay usable.
        typedArray.recycle();

        selectedUpArrow = CommonUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_up_selected);
        // Bounds are set to the drawable's minimum size so each arrow renders at its natural size.
        selectedUpArrow.setBounds(0, 0, selectedUpArrow.getMinimumWidth(), selectedUpArrow.getMinimumHeight());

        selectedArrow = CommonUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_selected);
        selectedArrow.setBounds(0, 0, selectedArrow.getMinimumWidth(), selectedArrow.getMinimumHeight());

        upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
        downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
    }

    /**
     * Full-width, content-height popup with no animation; focusable and outside-touchable so a
     * touch outside closes it, with a transparent ColorDrawable as its background.
     */
    public WarrantFilterPopup(LifecycleOwner owner) {
        contentView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_warrant_filetr_pop, null);
        setContentView(contentView);
        //设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // An input method is allowed, and the window resizes rather than being covered when one
        // appears.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setAnimationStyle(0);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        this.owner = owner;
        // Plain mode: all four tabs stay visible and no call-price bounds are applied.
        initViews(false, null, null);
    }


    /**
     * Each field gets its own watcher so checkInputFormat knows which field to rewrite.
     */
    class FilterTextWatcher implements TextWatcher {
        private EditText editText;

        public FilterTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each rewrite in checkInputFormat calls setText, which fires this watcher again on
            // the new text; each rule produces text that the earlier rules no longer match, so the
            // recursion ends, e.g. "00" becomes "0" and the second pass changes nothing.
            checkInputFormat(editable, editText);
        }
    }

    /**
     * 规范输入框中的数字格式
     */
    private void checkInputFormat(Editable editable, EditText editText) {
        // Applies the first matching rule: any text starting "00" becomes "0"; a leading "."
        // becomes "0."; "-." becomes "-0."; a leading 0 not followed by "." is dropped, so "05"
        // becomes "5"; a minus after position 0 cuts the text at the last minus, so "12-" becomes
        // "12"; two dots show a toast and clear the field. Otherwise an enabled field with a dot
        // keeps one decimal, "1.23" becoming "1.2", and text without a dot is cut to five
        // characters, "123456" becoming "12345".
        String text = editable.toString();
        if (text.startsWith("00")) {
            editText.setText("0");
            editText.setSelection(1);
        } else if (text.startsWith(".")) {
            editText.setText("0.");
            editText.setSelection(2);
        } else if (text.startsWith("-.")) {
            editText.setText("-0.");
            editText.setSelection(3);
        } else if (text.startsWith("0") && text.length() >= 2 && !text.startsWith("0.")) {
            text = text.substring(1, text.length());
            editText.setText(text);
            editText.setSelection(text.length());
        } else if (text.lastIndexOf("-") > 0) {
            text = text.substring(0, text.lastIndexOf("-"));
            editText.setText(text);
            editText.setSelection(text.length());
        } else if (text.indexOf(".") != text.lastIndexOf(".")) {
            Toast.makeText(CommonUtils.context, R.string.com_talrotia_price_valid_value, Toast.LENGTH_SHORT).show();
            editText.setText("");
        } else {
            int index = text.indexOf(".");
            // A disabled field that contains a dot skips the decimal rule and falls through to the
            // five-character limit instead.
            if (index != -1 && editText.isEnabled()) {
                text = text.substring(index, text.length());
                // text now holds the dot and everything after it, so a length over 2 means more
                // than one decimal digit.
                if (text.length() > 2) {
                    text = editable.toString().substring(0, index + 2);
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            } else {
                if (text.length() > 5) {
                    text = editable.toString().substring(0, 5);
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            }
        }
    }

    /**
     * Gaining focus opens the keypad, shows the minus key only for prem_min and prem_max, and
     * makes the field the keypad target. Losing focus drops a trailing dot, so "3." becomes "3".
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int id = v.getId();
                keypadView.setVisibility(View.VISIBLE);
                if (id == R.id.prem_min || id == R.id.prem_max) {
                    negativeButton.setVisibility(View.VISIBLE);
                } else {
                    negativeButton.setVisibility(View.GONE);
                }
                currentEdit = (EditText) v;
            } else {
                EditText et = (EditText) v;
                String val = et.getText().toString();
                if (val.endsWith(".")) {
                    val = val.substring(0, val.length() - 1);
                    et.setText(val);
                }
            }
        }
    };

    /**
     * Same effect as gaining focus. It is needed because clicking a field that already has focus
     * fires no focus change, for example after touchListener has hidden the keypad. Disabled
     * fields, such as locked call-price fields, are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!view.isEnabled()) {
                return;
            }
            view.requestFocus();
            int id = view.getId();
            keypadView.setVisibility(View.VISIBLE);
            if (id == R.id.prem_min || id == R.id.prem_max) {
                negativeButton.setVisibility(View.VISIBLE);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            currentEdit = (EditText) view;
        }
    };

    /**
     * 拼接最小值与最大值的范围过滤条件
     */
    private String buildRangeFilter(EditText minEt, EditText maxEt, String key) {
        // Returns "" when either field is missing or both are empty. Only a max gives key<max,
        // only a min gives key>=min, and both give key>=min, separator, key<=max, with values
        // printed as doubles: min "1", max "5", key "20" and separator "," give "20>=1.0,20<=5.0".
        // An unparsable value, or a min above the max, shows a toast, clears valid and yields "".
        int errorTip = R.string.com_talrotia_warrant_toast_max;
        String result = "";
        if (minEt == null || maxEt == null || (TextUtils.isEmpty(minEt.getText()) && TextUtils.isEmpty(maxEt.getText()))) {
            return "";
        } else {
            if (TextUtils.isEmpty(minEt.getText())) {
                // NaN is the fallback argument, so a NaN result is treated as an unparsable entry.
                double maxValue = StringUtil.parseDouble(maxEt.getText().toString(), Double.NaN);
                if (!Double.isNaN(maxValue)) {
                    result = key + "<" + maxValue;
                } else {
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(errorTip).show();
                    valid = false;
                    return "";
                }
            } else {
                if (TextUtils.isEmpty(maxEt.getText())) {
                    double minValue = StringUtil.parseDouble(minEt.getText().toString(), Double.NaN);
                    if (!Double.isNaN(minValue)) {
                        result = key + ">=" + minValue;
                    } else {
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(errorTip).show();
                        valid = false;
                        return "";
                    }
                } else {
                    double minValue = StringUtil.parseDouble(minEt.getText().toString(), Double.NaN);
                    double maxValue = StringUtil.parseDouble(maxEt.getText().toString(), Double.NaN);
                    if (!Double.isNaN(minValue) && !Double.isNaN(maxValue) && minValue <= maxValue) {
                        result = key + ">=" + minValue + separator + key + "<=" + maxValue;
                    } else {
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(errorTip).show();
                        valid = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 拼接所选标签的过滤条件
     */
    private String getSelectedFilter(LabelsView labelsView) {
        // Joins the filter strings of the selected labels with "|" and wraps the result in
        // parentheses only when it contains a "|", so "231=A" and "231=B" give "(231=A|231=B)"
        // while a single label stays bare. The all-warrants label's own "16=CALL|16=PUT" therefore
        // comes back as "(16=CALL|16=PUT)", the string confirm compares with. A lone label with an
        // empty filter yields "".
        if (labelsView == null) {
            return "";
        } else {
            String labelFilter = "";
            List<MenuAdapter> pairs = labelsView.getSelectLabelDatas();
            for (MenuAdapter pair : pairs) {
                labelFilter += pair.getFilter() + "|";
            }
            if (labelFilter.endsWith("|")) {
                labelFilter = labelFilter.substring(0, labelFilter.length() - 1);
            }
            if (labelFilter.contains("|")) {
                labelFilter = "(" + labelFilter + ")";
            }
            return labelFilter;
        }
    }

    /**
     * Label titles per row kind, indexed by setupLabels' index argument and paired position by
     * position with labelValues; indices 1 and 5 share the same titles but map to different value
     * rows.
     */
    private String[][] labelNames = new String[][]{
            CommonUtils.getArray(R.array.com_talrotia_warrant_moneyness),
            CommonUtils.getArray(R.array.com_talrotia_warrant_g_ratio),
            CommonUtils.getArray(R.array.com_talrotia_warrant_qty),
            CommonUtils.getArray(R.array.com_talrotia_warrant_range),
            CommonUtils.getArray(R.array.com_talrotia_warrant_to_strike),
            CommonUtils.getArray(R.array.com_talrotia_warrant_g_ratio),
    };
    /**
     * Bands join their lower and upper ends with the same separator as the rest of the filter.
     * Entry 0 of each row is empty, so the first label of a row adds no condition.
     */
    private String[] value1 = {"", "68<30", "68>=30"+separator+"68<=70", "68>70"};
    private String[] value2 = {"", "76<30", "76>=30"+separator+"76<=50", "76>50"+separator+"76<=70", "76>70"};
    private String[] value3 = {"", "503<1", "503>=1"+separator+"503<=3", "503>3"+separator+"503<=5", "503>5"};
    private String[] value4 = {"", "67<30", "67>=30"+separator+"67<=70", "67>70"};
    /**
     * Rows by index: 0 the two-way split, 1 value1, 2 value2, 3 the Y/N split, 4 value3, 5 value4.
     * setupLabels reads values[i] for every title, so each titles array must have no more entries
     * than its value row.
     */
    private String[][] labelValues = new String[][]{
            {"",
                    "200>=0",
                    "200<0"}, value1, value2, {"", "504=Y", "504=N"}, value3, value4,
    };

    /**
     * Labels display the MenuAdapter name; the filter string is read separately in
     * getSelectedFilter.
     */
    private LabelsView.LabelTextProvider<MenuAdapter> labelTextProvider = new LabelsView.LabelTextProvider<MenuAdapter>() {
        @Override
        public CharSequence getLabelText(TextView label, int index, MenuAdapter data) {
            return data.getName();
        }
    };

    /**
     * Builds one MenuAdapter per title, with its position and the matching value, and puts the row
     * in single-select mode.
     */
    private void setupLabels(LabelsView labelsView, int index) {
        labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        List<MenuAdapter> labelData = new ArrayList<>();
        String[] titles = labelNames[index];
        String[] values = labelValues[index];
        for (int i = 0; i < titles.length; i++) {
            labelData.add(new MenuAdapter(titles[i], i, values[i]));
        }
        labelsView.setLabels(labelData, labelTextProvider);
    }

    /**
     * Each time the issuer data requested in initViews changes, the issuer row is rebuilt and
     * reset to its first label, so issuer picks made before the update are dropped.
     */
    private QuoteDataLoader.DataObserver dataListener = new QuoteDataLoader.DataObserver() {

        @Override
        public void onChanged(Object data) {
            issuerLabels.setLabels(createLabels(1), labelTextProvider);
            issuerLabels.setSelects(new int[]{0});
        }
    };

    /**
     * 获取标签数据
     */
    private List<MenuAdapter> createLabels(int index) {
        // Index 0 gives the type row, 1 the issuer row and 2 the last-trading-day row; any other
        // index gives an empty list. Positions in the type row matter: the type listener maps 0 to
        // 2 to warrants, 3 to inline and 4 to 6 to cbbc, and bull and bear at 5 and 6 are what
        // defaultCall selects.
        List<MenuAdapter> menuAdapters = new ArrayList<>();
        switch (index) {
            case 0://类型
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_all_warrant), 0, "16=CALL|16=PUT"));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_call), 1, "16=CALL"));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_put), 2, "16=PUT"));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_inline_warrant), 3, "16=WAR_INL"));
                // All cbbc carries an empty filter, so choosing it adds no type condition and
                // confirm's joined filter then starts with a separator, which trimSeparators
                // removes.
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_all_cbbc), 4, ""));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_bull), 5, "16=BULL"));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_bear), 6, "16=BEAR"));
                break;
            case 1://发行商
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_all), 0, ""));
                // Names come from getIssueSet for globalLan and filter codes from getIssueSet(2),
                // paired by index; pairing stops at the shorter list, and each issuer label's
                // position is its index plus one, after the all label.
                List<String> ranges = new ArrayList<>();
                List<String> allFilters = new ArrayList<>();
                if (MarketDataCache.getIssueSet(SettingLibHelper.globalLan) != null) {
                    ranges.addAll(MarketDataCache.getIssueSet(SettingLibHelper.globalLan));
                    allFilters.addAll(MarketDataCache.getIssueSet(2));
                }

                for (int i = 0; i < ranges.size(); i++) {
                    if (i < allFilters.size()) {
                        String range = ranges.get(i);
                        menuAdapters.add(new MenuAdapter((range), i + 1, "231=" + allFilters.get(i)));
                    }
                }
                break;
            case 2://最后买卖日
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_all), 0, ""));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_1mth), 0, "80<=30"));
                // Each bucket joins its two bounds with the separator, e.g. this one gives
                // "80>30,80<=90" when the separator is ",".
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_3mth),
                        0, "80>30"+separator+"80<=90"));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_3_6mth), 2,
                        "80>90"+separator+"80<=180"));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_6_12mth), 3,
                        "80>180"+separator+"80<=365"));
                menuAdapters.add(new MenuAdapter(AuxiliaryUtil
                        .getString(R.string.com_talrotia_warrant_filter_12mth), 4,
                        "80>365"));
                break;
        }
        return menuAdapters;
    }

    /**
     * Order matters here: styles are read before anything is restyled, the label rows are set up
     * before the groups, and the groups exist before currentGroup is chosen, saveSelection takes
     * its snapshot and changeFilterState runs. isMore hides the type tab and preselects bull or
     * bear, and the two filter strings pre-fill the cbbc call-price fields.
     */
    private void initViews(boolean isMore, String firstFilter, String secondFilter) {
        applyStyles();

        tabViews = new TextView[]{
                (TextView) contentView.findViewById(R.id.type),
                (TextView) contentView.findViewById(R.id.issuer),
                (TextView) contentView.findViewById(R.id.last_tr_day),
                (TextView) contentView.findViewById(R.id.more)
        };
        View[] tabLayoutViews = new View[]{
                contentView.findViewById(R.id.type_ly),
                contentView.findViewById(R.id.issuer_ly),
                contentView.findViewById(R.id.last_tr_day_ly),
                contentView.findViewById(R.id.more_ly)
        };
        int[] clickIndexs = new int[]{
                0, 1, 2, 3
        };
        // Listeners go on the enclosing layouts, so the whole tab area is clickable; each listener
        // carries its fixed index 0 to 3.
        for (int i = 0; i < tabViews.length; i++) {
            AuxiliaryUtil.setTextSize(tabViews[i], 14f);
            tabLayoutViews[i].setOnClickListener(new TabClickListener(clickIndexs[i]));
        }

        typeLabels = contentView.findViewById(R.id.type_labels);
        typeLabels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        typeLabels.setLabels(createLabels(0), labelTextProvider);
        // Keeps filterType and currentGroup in step with the type selection. The groups are not
        // built yet when this row is first selected below, so currentGroup is assigned again once
        // they exist.
        typeLabels.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {

                if (position == 0 || position == 1 || position == 2) {
                    filterType = 0;
                    currentGroup = warrantGroup;
                } else if (position == 3) {
                    filterType = 1;
                    currentGroup = inlineGroup;
                } else {
                    filterType = 2;
                    currentGroup = cbbcGroup;
                }
            }
        });
        typeLabels.setSelects(new int[]{0});

        issuerLabels = contentView.findViewById(R.id.issuer_labels);
        // Multi-select in which the first label acts as all: picking it clears the other picks,
        // and picking any other label unselects the all label. If nothing is selected after a
        // click and the clicked label is unselected, that label is selected again, so the row is
        // never left empty.
        issuerLabels.setSelectType(LabelsView.SelectType.MULTI);
        issuerLabels.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                if (issuerLabels.getSelectLabels().isEmpty() && !label.isSelected()) {
                    issuerLabels.setSelects(new int[]{position});
                }
                if (position == 0) {
                    if (label.isSelected()) {
                        issuerLabels.clearAllSelect();
                        issuerLabels.setSelects(new int[]{0});
                    }
                } else {
                    if (label.isSelected()) {
                        issuerLabels.setUnselected(0);
                    }
                }
            }
        });

        // Requests issuer data tied to the owner's lifecycle; the issuer row gets its labels only
        // when dataListener runs.
        QuoteDataLoader.usage108Data(owner, new String[]{"29"}, dataListener);

        lastLabels = contentView.findViewById(R.id.last_labels);
        lastLabels.setLabels(createLabels(2), labelTextProvider);
        lastLabels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        lastLabels.setSelects(new int[]{0});

        // More mode: the type tab and the view with id a are hidden, bull (5) or bear (6) is
        // preselected from defaultCall, and filterType is fixed at 2 so the cbbc group is used.
        if (isMore) {
            tabLayoutViews[0].setVisibility(View.GONE);
            contentView.findViewById(R.id.a).setVisibility(View.GONE);
            typeLabels.setSelects(new int[]{defaultCall ? 5 : 6});
            filterType = 2;
        }

        // Both ViewStubs are inflated once here, and the keypad starts hidden.
        ViewStub viewStub = contentView.findViewById(R.id.keypad);
        keypadView = viewStub.inflate();
        keypadView.setVisibility(View.GONE);

        viewStub = contentView.findViewById(R.id.more_layout);
        moreLayoutView = viewStub.inflate();
        // Touches on the more panel and on the button row hide the keypad without consuming the
        // event.
        moreLayoutView.setOnTouchListener(touchListener);
        View more_ly = contentView.findViewById(R.id.btn_ly);
        more_ly.setOnTouchListener(touchListener);
        warrantGroup = new WarrantFilterGroup(contentView.findViewById(R.id.more_warrant_ly));
        cbbcGroup = new CbbcFilterGroup(contentView.findViewById(R.id.more_cbbc_ly));
        inlineGroup = new InlineWarrantFilterGroup(contentView.findViewById(R.id.more_inline_warrant_ly));
        // Chooses currentGroup from filterType now that the groups exist; in more mode the
        // call-price fields also receive the two bounds.
        if (filterType == typeTwo) {
            currentGroup = cbbcGroup;
            if (isMore) {
                ((CbbcFilterGroup) currentGroup).callPriceMinEdit.setText(firstFilter);
                ((CbbcFilterGroup) currentGroup).callPriceMaxEdit.setText(secondFilter);
            }
        } else if (filterType == typeOne) {
            currentGroup = inlineGroup;
        } else {
            currentGroup = warrantGroup;
        }
        // Takes the first snapshot, so restoreAllStatus has a state to return to before any
        // confirm.
        saveSelection();
        // selectedIndex is still -1 here, so this call matches the open index and only hides the
        // keypad.
        changeFilterState(selectedIndex);
        Button keyboard_1 = contentView.findViewById(R.id.keyboard_1);
        Button keyboard_2 = contentView.findViewById(R.id.keyboard_2);
        Button keyboard_3 = contentView.findViewById(R.id.keyboard_3);
        Button keyboard_4 = contentView.findViewById(R.id.keyboard_4);
        Button keyboard_5 = contentView.findViewById(R.id.keyboard_5);
        Button keyboard_6 = contentView.findViewById(R.id.keyboard_6);
        Button keyboard_7 = contentView.findViewById(R.id.keyboard_7);
        Button keyboard_8 = contentView.findViewById(R.id.keyboard_8);
        Button keyboard_9 = contentView.findViewById(R.id.keyboard_9);
        Button keyboard_0 = contentView.findViewById(R.id.keyboard_0);
        Button keyboard_00 = contentView.findViewById(R.id.keyboard_00);
        Button keyboard_negative = contentView.findViewById(R.id.keyboard_negative);

        negativeButton = keyboard_negative;
        LinearLayout keyboard_back = contentView.findViewById(R.id.keyboard_back);
        ImageView keyboard_back_iv = contentView.findViewById(R.id.keyboard_back_iv);
        Button keyboard_search = contentView.findViewById(R.id.keyboard_search);

        CommonUtils.reSizeView(keyboard_back_iv, 31, 21);
        CommonUtils.setTextSize(keyboard_search, 14f);
        CommonUtils.setTextSize(keyboard_00, 14f);
        // The double-zero key is relabelled and used as the decimal point, and the search key is
        // relabelled as next.
        keyboard_00.setText(".");
        keyboard_search.setText(CommonUtils.getString(R.string.com_talrotia_next));
        Button[] inputBtn = new Button[]{keyboard_0, keyboard_1, keyboard_2, keyboard_3, keyboard_4,
                keyboard_5, keyboard_6, keyboard_7, keyboard_8, keyboard_9};
        // Each digit key appends to the keypad target; the append fires that field's watcher, so
        // the checkInputFormat rules apply to keypad input too.
        for (int i = 0; i < 10; i++) {
            final int digit = i;
            inputBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentEdit.append(String.valueOf(digit));
                }
            });
            CommonUtils.setTextSize(inputBtn[i], 14f);
        }
        keyboard_00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEdit.append(".");
            }
        });
        keyboard_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, the character before the cursor is removed, and nothing
                // happens at position 0; with a range selected, the range is removed.
                int start = currentEdit.getSelectionStart();
                int end = currentEdit.getSelectionEnd();
                if (start == end) {
                    if (start > 0) {
                        Editable editable = currentEdit.getText();
                        editable.delete(start - 1, end);
                    }
                } else {
                    Editable editable = currentEdit.getText();
                    editable.delete(start, end);
                }
            }
        });
        keyboard_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the field named by the current field's next-focus-down id, looked up
                // only in currentGroup's editMap; an unset id (View.NO_ID) or a field outside the
                // group finds nothing, and the key does nothing.
                EditText nextView = currentGroup.editMap.get(currentEdit.getNextFocusDownId());
                if (nextView != null) {
                    currentEdit = nextView;
                    currentEdit.requestFocus();
                }
            }
        });
        keyboard_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A minus is only added to an empty field, so it can only lead the number.
                if (TextUtils.isEmpty(currentEdit.getText().toString())) {
                    currentEdit.append("-");
                }
            }
        });


        resetButton = contentView.findViewById(R.id.reset);
        confirmButton = contentView.findViewById(com.qualevik.fidosdklib.R.id.confirm);
        final boolean finalIsMore = isMore;
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every row and field, then snapshots the reset state into the tags of the
                // three rows and of all three groups, so a later restoreAllStatus returns to the
                // defaults rather than to older picks.
                resetLabels();
                typeLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(typeLabels.getSelectLabels()));
                issuerLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(issuerLabels.getSelectLabels()));
                lastLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(lastLabels.getSelectLabels()));

                warrantGroup.saveValues();
                cbbcGroup.saveValues();
                inlineGroup.saveValues();

                // filterType goes back to the mode's default: cbbc in more mode, warrants
                // otherwise.
                if (finalIsMore) {
                    filterType = typeTwo;
                } else {
                    filterType = typeAll;
                }
                // Only the type row and currentGroup feed the filter, since issuer and last are
                // back on their empty first labels. In more mode with bounds "100" and "200", bull
                // preselected and separator ",", this gives "16=BULL,28>=100.0,28<=200.0".
                String typeSelectedFilter = getSelectedFilter(typeLabels);
                valid = true;
                String warrantFilter = currentGroup.buildFilterText();

                String filter = typeSelectedFilter;
                filter += TextUtils.isEmpty(warrantFilter) ? "" : (separator + warrantFilter);
                if (filterListener != null) {
                    // Every flag is false except the more tab's, which stays set in more mode
                    // because the locked call-price range is still applied.
                    boolean[] booleans = {false, false, false, finalIsMore};
                    filterListener.markFilterChanged(booleans);
                    applyChangeFlags(booleans);
                    filterListener.doFilter(trimSeparators(filter), filterType);
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // valid is set to true first because buildRangeFilter only ever clears it; on a
                // bad range nothing is saved or sent, and the popup stays open with the toast.
                String typeSelectedFilter, issuerFilter, lastFilter, warrantFilter;
                valid = true;
                typeSelectedFilter = getSelectedFilter(typeLabels);
                issuerFilter = getSelectedFilter(issuerLabels);
                lastFilter = getSelectedFilter(lastLabels);
                warrantFilter = currentGroup.buildFilterText();

                if (valid) {
                    saveSelection();
                    // Each later part is added with a leading separator; an empty type part leaves
                    // the string starting with a separator, which trimSeparators removes, so
                    // ",231=A" becomes "231=A".
                    String filter = "";
                    filter += TextUtils.isEmpty(typeSelectedFilter) ? "" : typeSelectedFilter;
                    filter += TextUtils.isEmpty(issuerFilter) ? "" : (separator + issuerFilter);
                    filter += TextUtils.isEmpty(lastFilter) ? "" : (separator + lastFilter);
                    filter += TextUtils.isEmpty(warrantFilter) ? "" : (separator + warrantFilter);
                    if (filterListener != null) {
                        // Flags in tab order: type counts as changed unless it is the all-warrants
                        // default, and each other tab whenever its part is non-empty. They are
                        // stored on the tabs so updateTabStyles can mark them.
                        boolean[] booleans = {!(typeSelectedFilter.equals("(16=CALL|16=PUT)")),
                                !TextUtils.isEmpty(issuerFilter), !TextUtils.isEmpty(lastFilter), !TextUtils.isEmpty(warrantFilter)};

                        filterListener.markFilterChanged(booleans);
                        applyChangeFlags(booleans);
                        // No tab is open the next time the popup appears.
                        selectedIndex = -1;
                        filterListener.doFilter(trimSeparators(filter), filterType);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Strips at most one separator from each end, one character at each end, which holds because
     * the separator is a single character, so ",,a" becomes ",a". Null or empty input is returned
     * unchanged.
     */
    private String trimSeparators(String orignal) {
        if (TextUtils.isEmpty(orignal)) {
            return orignal;
        }
        if (orignal.startsWith(separator)) {
            orignal = orignal.substring(1);
        }
        if (orignal.endsWith(separator)) {
            orignal = orignal.substring(0, orignal.length() - 1);
        }
        return orignal;
    }

    /**
     * 重置所有标签与过滤条件
     */

    private void resetLabels() {
        // When both bounds are present, the type row returns to bull or bear instead of its first
        // label.
        if (TextUtils.isEmpty(secondFilter) || TextUtils.isEmpty(firstFilter)) {
            typeLabels.setSelects(new int[]{0});
        } else {
            typeLabels.setSelects(new int[]{defaultCall ? 5 : 6});
        }
        issuerLabels.setSelects(new int[]{0});
        lastLabels.setSelects(new int[]{0});

        // resetValues also empties the call-price fields and clears currentEdit, so when the call
        // price is locked the bounds are written back right after.
        warrantGroup.resetValues();
        cbbcGroup.resetValues();
        inlineGroup.resetValues();

        if (callPriceLocked) {
            ((CbbcFilterGroup) cbbcGroup).changeCallPriceBGLevel2();
        }
    }

    /**
     * 恢复上次保存的输入
     */
    private void restoreEditText(EditText editText) {
        // A field that was never saved keeps its current text.
        if (editText != null && editText.getTag(R.id.tag_key_edit_data) != null) {
            editText.setText((String) editText.getTag(R.id.tag_key_edit_data));
        }
    }

    /**
     * 恢复上次选中的项
     */
    private void restoreLabels(LabelsView labelsView) {
        // A missing or empty snapshot leaves the current selection as it is.
        List menuAdapterList = (List) labelsView.getTag(R.id.tag_key_last_selected_pos);
        if (menuAdapterList != null && menuAdapterList.size() > 0) {
            labelsView.clearAllSelect();
            labelsView.setSelects(menuAdapterList);
        }
    }

    /**
     * 恢复所有状态
     */
    public void restoreAllStatus() {
        // Every row and all three groups are restored, although saveSelection stores only the
        // active group, so the other groups go back to their last saved values or stay as they are
        // if never saved. selectedIndex is reset, and the tabs are redrawn from their stored
        // change flags.
        restoreLabels(typeLabels);
        restoreLabels(issuerLabels);
        restoreLabels(lastLabels);

        warrantGroup.restoreValues();
        cbbcGroup.restoreValues();
        inlineGroup.restoreValues();
        selectedIndex = -1;
        updateTabStyles();
    }

    /**
     * Shared logic for the more panel's sections. editViews holds min/max pairs in order and
     * editKeys holds one key per pair, so editViews.length must be twice editKeys.length, which
     * holds for the three subclasses (8 and 4, 8 and 4, 6 and 3). editMap maps view ids to fields
     * for the next key.
     */
    private class FilterGroup {
        LabelsView[] labelViews;
        int[] labelIndices;
        EditText[] editViews;
        View container;
        SparseArray<EditText> editMap = new SparseArray<>();
        String[] editKeys;

        /**
         * Label conditions come first, then ranges, each followed by a separator, with the last
         * one trimmed. Once a range clears valid the remaining pairs are skipped, so only the
         * first bad range shows a toast. With separator ",", a row label "200>=0" and a range 10
         * to 20 under key "20" give "200>=0,20>=10.0,20<=20.0".
         */
        String buildFilterText() {
            String filter = "";
            if (labelViews != null) {
                for (LabelsView labelsView : labelViews) {
                    String selectedFilter = getSelectedFilter(labelsView);
                    if (!TextUtils.isEmpty(selectedFilter)) {
                        filter += selectedFilter + separator;
                    }
                }
            }
            if (editViews != null) {
                for (int i = 0; i < editViews.length; i += 2) {
                    if (valid) {
                        String rangeFilter = buildRangeFilter(editViews[i], editViews[i + 1],
                                editKeys[i / 2]);
                        if (!TextUtils.isEmpty(rangeFilter)) {
                            filter += (rangeFilter + separator);
                        }
                    } else {
                        break;
                    }
                }
            }
            return trimSeparators(filter);
        }

        /**
         * Selects the first label of every row and empties every field, then takes focus off the
         * keypad target and forgets it, even when that field belongs to another group.
         */
        void resetValues(boolean...isResets) {
            if (labelViews != null) {
                for (LabelsView labelsView : labelViews) {
                    labelsView.setSelects(new int[]{0});
                }
            }
            if (editViews != null) {
                for (EditText editText : editViews) {
                    editText.setText("");
                }
            }
            if (currentEdit != null) {
                currentEdit.clearFocus();
                currentEdit = null;
            }
        }

        /**
         * Refocusing the remembered target lets focusListener reopen the keypad if that field did
         * not already have focus.
         */
        void restoreValues(){
            if (labelViews != null) {
                for (LabelsView labelsView : labelViews) {
                    restoreLabels(labelsView);
                }
            }
            if (editViews != null) {
                for (EditText editText : editViews) {
                    restoreEditText(editText);
                }
            }
            if (currentEdit != null) {
                currentEdit.requestFocus();
            }
        }

        /**
         * Stores a copy of each row's current selection, so later clicks do not change the
         * snapshot, and each field's text through saveEditText.
         */
        void saveValues(){
            if (labelViews != null) {
                for (LabelsView labelsView : labelViews) {
                    labelsView.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(labelsView.getSelectLabels()));
                }
            }

            if (editViews != null) {
                for (EditText editText : editViews) {
                    saveEditText(editText);
                }
            }
        }

        void setContainerVisibility(int visibility) {
            if (container != null) {
                container.setVisibility(visibility);
            }
        }
    }

    /**
     * Rows use labelNames indices 0, 1 and 2; the four field pairs map in order to keys "20",
     * "64", "79" and "22".
     */
    private class WarrantFilterGroup extends FilterGroup {
        LabelsView gRatioLabels, moneynessLabels, qtyLabels;
        EditText exePriceMinEdit, exePriceMaxEdit, ivMinEdit, ivMaxEdit, premMinEdit, premMaxEdit;
        EditText entileMinEdit, entileMaxEdit;

        public WarrantFilterGroup(View container) {
            this.container = container;
            // findViewById runs on this group's container, so ids such as prem_min or qty_lables
            // that repeat in other groups resolve to this group's views.
            moneynessLabels = container.findViewById(R.id.moneyness_lables);
            gRatioLabels = container.findViewById(R.id.g_ratiolables);
            qtyLabels = container.findViewById(R.id.qty_lables);
            labelViews = new LabelsView[]{moneynessLabels, gRatioLabels, qtyLabels};
            labelIndices = new int[]{0, 1, 2};
            for (int i = 0; i < labelViews.length; i++) {
                setupLabels(labelViews[i], labelIndices[i]);
            }

            editKeys = new String[]{"20", "64", "79", "22"};
            exePriceMinEdit = container.findViewById(R.id.exe_price_min);
            exePriceMaxEdit = container.findViewById(R.id.exe_price_max);
            ivMinEdit = container.findViewById(R.id.iv_min);
            ivMaxEdit = container.findViewById(R.id.iv_max);
            premMinEdit = container.findViewById(R.id.prem_min);
            premMaxEdit = container.findViewById(R.id.prem_max);
            entileMinEdit = container.findViewById(R.id.entile_min);
            entileMaxEdit = container.findViewById(R.id.entile_max);
            editViews = new EditText[]{
                    exePriceMinEdit,
                    exePriceMaxEdit,
                    ivMinEdit,
                    ivMaxEdit,
                    premMinEdit,
                    premMaxEdit,
                    entileMinEdit,
                    entileMaxEdit,
            };
            // Each field shares the popup's focus and click listeners, gets its own watcher, and
            // is registered in editMap by id for the next key.
            for (EditText editText : editViews) {
                AuxiliaryUtil.setTextSize(editText, 14f);
                CommonUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                editText.addTextChangedListener(new FilterTextWatcher(editText));
                editText.setOnClickListener(clickListener);
                editMap.put(editText.getId(), editText);
            }
        }
    }

    /**
     * Rows use indices 5 and 2; the callPrice, exePrice, prem and entile pairs map in order to
     * keys "28", "20", "79" and "22".
     */
    private class CbbcFilterGroup extends FilterGroup {
        LabelsView gRatioLabels, qtyLabels;
        EditText callPriceMinEdit, callPriceMaxEdit, exePriceMinEdit, exePriceMaxEdit, premMinEdit, premMaxEdit;
        EditText entileMinEdit, entileMaxEdit;

        public CbbcFilterGroup(View container) {
            this.container = container;
            gRatioLabels = container.findViewById(R.id.g_ratiolables);
            qtyLabels = container.findViewById(R.id.qty_lables);
            labelViews = new LabelsView[]{gRatioLabels, qtyLabels};
            labelIndices = new int[]{5, 2};
            for (int i = 0; i < labelViews.length; i++) {
                setupLabels(labelViews[i], labelIndices[i]);
            }
            editKeys = new String[]{"28", "20", "79", "22"};
            callPriceMinEdit = container.findViewById(R.id.call_price_min);
            callPriceMaxEdit = container.findViewById(R.id.call_price_max);
            exePriceMinEdit = container.findViewById(R.id.exe_price_min);
            exePriceMaxEdit = container.findViewById(R.id.exe_price_max);
            premMinEdit = container.findViewById(R.id.prem_min);
            premMaxEdit = container.findViewById(R.id.prem_max);
            entileMinEdit = container.findViewById(R.id.entile_min);
            entileMaxEdit = container.findViewById(R.id.entile_max);
            editViews = new EditText[]{
                    callPriceMinEdit,
                    callPriceMaxEdit,
                    exePriceMinEdit,
                    exePriceMaxEdit,
                    premMinEdit,
                    premMaxEdit,
                    entileMinEdit,
                    entileMaxEdit,
            };
            for (EditText editText : editViews) {
                AuxiliaryUtil.setTextSize(editText, 14f);
                CommonUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                // When the call price is locked, its fields get no watcher, so the given bounds
                // are kept as passed, for example not cut to one decimal or five characters.
                if (!callPriceLocked ||
                        (editText.getId() != R.id.call_price_min
                                && editText.getId() != R.id.call_price_max)) {
                    editText.addTextChangedListener(new FilterTextWatcher(editText));
                }
                editText.setOnClickListener(clickListener);
                editMap.put(editText.getId(), editText);
            }
            // With the four-argument constructor callPriceLocked is already true here, since it is
            // set before initViews.
            if (callPriceLocked)
                changeCallPriceBGLevel2();
        }

        /**
         * Writes the stored bounds into the call-price fields, disables them so clickListener
         * ignores them, and gives them the disabled background.
         */
        public void changeCallPriceBGLevel2() {
            callPriceMinEdit.setText(firstFilter);
            callPriceMinEdit.setEnabled(false);
            CommonUtils.setBackgroundDrawable(callPriceMinEdit, disabledEditBg);
            callPriceMaxEdit.setText(secondFilter);
            callPriceMaxEdit.setEnabled(false);
            CommonUtils.setBackgroundDrawable(callPriceMaxEdit, disabledEditBg);
        }
    }

    /**
     * Rows use indices 3, 4 and 2; the three field pairs map in order to keys "495", "494" and
     * "22".
     */
    private class InlineWarrantFilterGroup extends FilterGroup {
        LabelsView rangeLabels, strikeLabels, qtyLabels;
        EditText upStrikeMinEdit, upStrikeMaxEdit, lowStrikeMinEdit, lowStrikeMaxEdit;
        EditText entileMinEdit, entileMaxEdit;

        public InlineWarrantFilterGroup(View container) {
            this.container = container;
            rangeLabels = container.findViewById(R.id.range_lables);
            strikeLabels = container.findViewById(R.id.strike_lables);
            qtyLabels = container.findViewById(R.id.qty_lables);
            labelViews = new LabelsView[]{rangeLabels, strikeLabels, qtyLabels};
            labelIndices = new int[]{3, 4, 2};
            for (int i = 0; i < labelViews.length; i++) {
                setupLabels(labelViews[i], labelIndices[i]);
            }
            editKeys = new String[]{"495", "494", "22"};
            upStrikeMinEdit = container.findViewById(R.id.up_strike_min);
            upStrikeMaxEdit = container.findViewById(R.id.up_strike_max);
            lowStrikeMinEdit = container.findViewById(R.id.low_strike_min);
            lowStrikeMaxEdit = container.findViewById(R.id.low_strike_max);
            entileMinEdit = container.findViewById(R.id.entile_min);
            entileMaxEdit = container.findViewById(R.id.entile_max);
            editViews = new EditText[]{
                    upStrikeMinEdit,
                    upStrikeMaxEdit,
                    lowStrikeMinEdit,
                    lowStrikeMaxEdit,
                    entileMinEdit,
                    entileMaxEdit,
            };
            for (EditText editText : editViews) {
                AuxiliaryUtil.setTextSize(editText, 14f);
                CommonUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                editText.setOnClickListener(clickListener);
                editText.addTextChangedListener(new FilterTextWatcher(editText));
                editMap.put(editText.getId(), editText);
            }
        }
    }

    /**
     * Snapshot taken at setup and on confirm: copies of the three rows' selections, plus only the
     * group that matches filterType.
     */
    private void saveSelection() {
        typeLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(typeLabels.getSelectLabels()));
        issuerLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(issuerLabels.getSelectLabels()));
        lastLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(lastLabels.getSelectLabels()));
        if (filterType == typeAll) {
            warrantGroup.saveValues();
        } else if (filterType == typeOne) {
            inlineGroup.saveValues();
        } else {
            cbbcGroup.saveValues();
        }
    }

    /**
     * Returns false so the touched view still handles the event after the keypad is hidden.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (keypadView != null) {
                keypadView.setVisibility(View.GONE);
            }
            return false;
        }
    };

    /**
     * Saved under editDataTagKey, the key restoreEditText reads.
     */
    private void saveEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setTag(editDataTagKey, editText.getText().toString());
    }

    /**
     * A null listener is allowed: confirm and reset check for it, but then no change flags are
     * stored and confirm leaves selectedIndex as it is.
     */
    public void setmCall(FilterListener listener) {

        this.filterListener = listener;
    }

    /**
     * 设置每个项是否是最新的修改过的
     */
    private void applyChangeFlags(boolean[] booleans) {
        // Stores one Boolean per tab, and a tab with no matching entry gets false; updateTabStyles
        // reads these tags.
        if (tabViews == null || booleans == null) {
            return;
        }
        for (int i = 0; i < tabViews.length; i++) {
            boolean changed = false;
            if (booleans.length > i) {
                changed = booleans[i];
            }
            tabViews[i].setTag(changed);
        }
    }

    /**
     * After showing, the activity window's alpha is set to 0.2 and FLAG_DIM_BEHIND is added,
     * fading the screen behind the popup.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        WindowManager.LayoutParams lp = CommonUtils.currentActivity.getWindow().getAttributes();
        lp.alpha = 0.2f;
        CommonUtils.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        CommonUtils.currentActivity.getWindow().setAttributes(lp);
    }

    /**
     * Same dimming as showAsDropDown.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = CommonUtils.currentActivity.getWindow().getAttributes();
        lp.alpha = 0.2f;
        CommonUtils.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        CommonUtils.currentActivity.getWindow().setAttributes(lp);
    }

    /**
     * The bounds, defaultCall and callPriceLocked are assigned before initViews because
     * CbbcFilterGroup, changeCallPriceBGLevel2 and the more-mode setup read them while the views
     * are built.
     */
    public WarrantFilterPopup(LifecycleOwner owner, String firstFilter, String secondFilter, boolean defaultCall) {
        contentView = LayoutInflater.from(CommonUtils.currentActivity).
                inflate(R.layout.com_talrotia_warrant_filetr_pop, null);
        setContentView(contentView);
        //设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setAnimationStyle(0);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        this.secondFilter = secondFilter;
        this.firstFilter = firstFilter;
        this.defaultCall = defaultCall;
        this.owner = owner;
        callPriceLocked = true;
        initViews(true, firstFilter, secondFilter);

    }
}
