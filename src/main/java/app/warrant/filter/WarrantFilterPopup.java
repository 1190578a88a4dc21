/*
 * Shows a drop-down popup where the user builds a quote-filter string for a warrant or CBBC list
 * across four tabs: type, issuer, last trading day and "more". The type label sets filterType and
 * picks one of three FilterGroup panels for the "more" tab. Each panel turns its label rows and
 * min/max edit pairs into conditions joined by valueSeparator. Confirm or reset concatenates the
 * tab filters and reports which tabs are active through FilterCallback.markFilterChanged, then
 * sends the string through doFilter. Selections are saved as view tags on confirm and put back by
 * restoreAllStatus. A custom keypad writes into whichever edit is focused, and FilterEditWatcher
 * rewrites what was typed.
 */
package app.warrant.filter;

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

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.Bmp108UsageUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.LabelsView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;

import app.futures.cache.MarketDataCache;

public class WarrantFilterPopup extends PopupWindow {

    /** UI container shared by all filter tabs. */
    private View contentView;
    /**
     * keypadView is inflated from a ViewStub in initViews and starts hidden; focusing or tapping
     * an edit shows it, and touches on the "more" layout or the button row hide it again.
     */
    private View keypadView, moreLayout;
    /**
     * Target of every keypad button; set by focusListener, clickListener and the "next" key, and
     * cleared by FilterGroup.clearSelections. The keypad handlers use it directly, so an edit must
     * have been focused before any key is pressed.
     */
    private EditText currentEditText;
    /**
     * Minus key of the custom keypad; it is shown only while a premium edit (prem_min or prem_max)
     * is the current edit.
     */
    private Button negativeButton;
    private LabelsView typeLabels, issuerLabels, lastLabels;
    private TransTextView resetView, confirmView;
    private LifecycleOwner lifecycleOwner;

    /**
     * 0 selects the warrant group, 1 the inline group and 2 the CBBC group. It is passed as the
     * second argument of doFilter, decides which group saveAllLabelTags saves, and decides which
     * container the "more" tab shows.
     */
    private int filterType;

    /**
     * Tab text colors, read from theme attributes in loadTabStyles; selectedColor falls back to
     * R.color.orangeYellow and unselectedColor to white.
     */
    private int selectedColor, unselectedColor;
    /** True to preselect the bull type label (5) instead of the bear one (6). */
    private boolean initialFilterFlag;

    /**
     * Cleared by buildRangeFilterOf when a range is rejected; confirm only applies and dismisses
     * while it stays true.
     */
    private boolean isValid = true;
    /**
     * Field initializers run in textual order, so this separator already exists when the values
     * table and the last-trading-day labels embed it in two-part conditions such as
     * "68>=30,68<=70" (or "68>=30&68<=70").
     */
    private String valueSeparator = ConfigurationUtils.isHkQuoteTypeSs() ? "&" : ",";

    /**
     * Set only by the preset constructor. When both are non-empty, resetAllSelections selects bull
     * or bear instead of "all", and CbbcFilterGroup writes them into its locked call-price edits.
     */
    private String presetCallPriceMin, presetCallPriceMax;

    /**
     * Set through setmCall. While it is null, confirm and reset only dismiss the popup, although
     * confirm still saves the selections.
     */
    private FilterCallback callback;

    /**
     * doFilter gets the trimmed filter string together with filterType; changeFilterPos gets the
     * tab index 0 to 3; markFilterChanged gets one flag per tab in the same order as tabViews.
     */
    public interface FilterCallback {
        /**
         * 執行filter
         */
        void doFilter(String filter, int type);

        /**
         * 改變filter tab
         */

        void changeFilterPos(int pos);

        /**
         * 設置filter有顏色和沒顏色
         * 順序 全部 ， issuer ， to last ，more
         */
        void markFilterChanged(boolean[] states);
    }

    /**
     * Tab titles in the order type, issuer, last trading day, more; each tab's tag holds a Boolean
     * written by applyTabStates, which marks a tab that carries an active filter.
     */
    private TextView[] tabViews;
    /**
     * Both selected arrows come from drawables and both unselected ones from theme attributes;
     * loadTabStyles sets their bounds because setCompoundDrawables draws with the existing bounds.
     */
    private Drawable selectedUpArrow, selectedDownArrow, unselectedUpArrow, unselectedDownArrow;
    /**
     * current tab index 0~3, -1 when none is open
     */
    private int currentFilterIndex = -1;
    /**
     * currentGroup follows the type label: the listener in initViews switches it, and confirm and
     * reset build the "more" conditions from it alone.
     */
    private FilterGroup warrantGroup, cbbcGroup, inlineGroup, currentGroup;


    /**
     * A "more" panel whose editTexts are stored as min/max pairs. Pair k uses filterCodes[k] as
     * its field code, and optionIndexes[j] names the row of the labels and values tables that
     * labelViews[j] shows.
     */
    public class FilterGroup {
        View container;
        LabelsView[] labelViews;
        EditText[] editTexts;
        int[] optionIndexes;
        String[] filterCodes;
        /**
         * Maps each edit's view id to the edit, so the keypad "next" key can find the field named
         * by nextFocusDownId inside this panel only.
         */
        SparseArray<EditText> editTextById = new SparseArray<>();

        /**
         * Label conditions come first, then range conditions, each followed by a separator that is
         * trimmed at the end. Example with ",": moneyness "200>=0" selected and an exercise-price
         * pair of 1 and 2 gives "200>=0,20>=1.0,20<=2.0". A row left on its "all" entry has an
         * empty value and adds nothing.
         */
        String buildFilterString() {
            String ret = "";
            //拼labels
            if (labelViews != null) {
                for (LabelsView labelView : labelViews) {
                    String filter = getLabelsFilter(labelView);
                    if (!TextUtils.isEmpty(filter))
                        ret += filter + valueSeparator;
                }
            }
            if (editTexts != null) {
                //拼Edit
                for (int i = 0; i < editTexts.length; i += 2) {
                    // isValid is shared by the whole popup; confirm and reset set it again. After the
                    // first invalid range, later pairs are skipped and no further toast is shown.
                    if (!isValid) break;
                    // Edits i and i+1 are the min and max of pair i/2. For example, i = 4 reads
                    // filterCodes[2], which is the premium code "79" in the warrant group.
                    String filter = buildRangeFilterOf(editTexts[i], editTexts[i + 1], filterCodes[i / 2]);
                    if (!TextUtils.isEmpty(filter))
                        ret += filter + valueSeparator;
                }
            }
            return trimFilterValue(ret);
        }

        /**
         * Moves every label row back to position 0 and empties every edit, but leaves the saved
         * tags alone, so restoreSelections can still bring back the last confirmed values.
         * Clearing also empties a locked CBBC call price; resetAllSelections fills it in again
         * afterwards.
         */
        void clearSelections(boolean... includeExtra) {
            if (labelViews != null) {
                for (LabelsView labelView : labelViews) {
                    labelView.setSelects(0);
                }
            }
            if (editTexts != null) {
                for (EditText editText : editTexts) {
                    editText.setText("");
                }
            }
            // Dropping focus and the reference means the keypad has no target until another edit
            // is focused or tapped.
            if (currentEditText != null) {
                currentEditText.clearFocus();
                currentEditText = null;
            }
        }

        /**
         * Puts back what saveSelections stored in the view tags. A label row with no saved list,
         * or an empty one, and an edit with no saved text both keep their current state.
         */
        void restoreSelections() {
            if (labelViews != null) {
                for (LabelsView labelView : labelViews) {
                    restoreLabels(labelView);
                }
            }
            if (editTexts != null) {
                for (EditText editText : editTexts) {
                    restoreEditText(editText);
                }
            }
            // Focusing the remembered edit again fires focusListener, which shows the keypad for
            // it.
            if (currentEditText != null) {
                currentEditText.requestFocus();
            }
        }

        /**
         * Copies each row's selected positions into a new list and stores each edit's text, so
         * later taps do not change what restoreSelections brings back.
         */
        void saveSelections() {
            if (labelViews != null) {
                for (LabelsView labelView : labelViews) {
                    labelView.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(labelView.getSelectLabels()));
                }
            }
            if (editTexts != null) {
                for (EditText editText : editTexts) {
                    saveEditTextTag(editText);
                }
            }
        }

        void setContainerVisibility(int visibility) {
            if (this.container != null) this.container.setVisibility(visibility);
        }
    }

    /** Warrant filter group. */
    public class MoneynessFilterGroup extends FilterGroup {

        LabelsView moneynessLabels;
        LabelsView gRatioLabels;
        LabelsView qtyLabels;
        EditText exePriceMin, exePriceMax;
        EditText ivMin, ivMax;
        EditText premMin, premMax;
        EditText entileMin, entileMax;

        /**
         * Label rows use table rows 0, 1 and 2 (moneyness, g ratio, qty). The four edit pairs map
         * in order to codes "20", "64", "79" and "22": exercise price, iv, premium and the entile
         * fields.
         */
        public MoneynessFilterGroup(View moreLy) {
            container = moreLy;
            moneynessLabels = moreLy.findViewById(R.id.moneyness_lables);
            gRatioLabels = moreLy.findViewById(R.id.g_ratiolables);
            qtyLabels = moreLy.findViewById(R.id.qty_lables);//Qty

            labelViews = new LabelsView[]{moneynessLabels, gRatioLabels, qtyLabels};
            optionIndexes = new int[]{0, 1, 2};
            for (int i = 0; i < labelViews.length; i++) {
                setupLabels(labelViews[i], optionIndexes[i]);
            }
            filterCodes = new String[]{"20", "64", "79", "22"};

            exePriceMin = moreLy.findViewById(R.id.exe_price_min);
            exePriceMax = moreLy.findViewById(R.id.exe_price_max);
            ivMin = moreLy.findViewById(R.id.iv_min);
            ivMax = moreLy.findViewById(R.id.iv_max);
            premMin = moreLy.findViewById(R.id.prem_min);
            premMax = moreLy.findViewById(R.id.prem_max);
            entileMin = moreLy.findViewById(R.id.entile_min);
            entileMax = moreLy.findViewById(R.id.entile_max);
            // The order here must match filterCodes pair by pair, with each min placed just before
            // its max, because buildFilterString pairs editTexts[i] with editTexts[i + 1].
            editTexts = new EditText[]{exePriceMin, exePriceMax, ivMin, ivMax, premMin, premMax, entileMin, entileMax};
            // The system soft keyboard is hidden for every edit, so input comes only from the
            // custom keypad; the id map feeds the keypad "next" key.
            for (EditText editText : editTexts) {
                AuxiliaryUtil.setTextSize(editText,14);
                CommonUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                editText.addTextChangedListener(new FilterEditWatcher(editText));
                editText.setOnClickListener(clickListener);
                editTextById.put(editText.getId(), editText);
            }
        }
    }

    /** CBBC filter group. */
    public class CbbcFilterGroup extends FilterGroup {

        LabelsView gRatioLabels;
        LabelsView qtyLabels;
        EditText callPriceMin, callPriceMax;
        EditText exePriceMin, exePriceMax;
        EditText premMin, premMax;
        EditText entileMin, entileMax;

        /**
         * Label rows use table rows 5 and 2 (g ratio and qty). The edit pairs map to "28" for call
         * price, "20" for exercise price, "79" for premium and "22" for the entile fields.
         */
        public CbbcFilterGroup(View moreCbbcLy) {
            this.container = moreCbbcLy;
            gRatioLabels = moreCbbcLy.findViewById(R.id.g_ratiolables);
            qtyLabels = moreCbbcLy.findViewById(R.id.qty_lables);//Qty

            this.labelViews = new LabelsView[]{gRatioLabels, qtyLabels};
            this.optionIndexes = new int[]{5, 2};
            for (int i = 0; i < this.labelViews.length; i++) {
                setupLabels(labelViews[i], optionIndexes[i]);
            }
            filterCodes = new String[]{"28", "20", "79", "22"};

            callPriceMin = moreCbbcLy.findViewById(R.id.call_price_min);
            callPriceMax = moreCbbcLy.findViewById(R.id.call_price_max);
            exePriceMin = moreCbbcLy.findViewById(R.id.exe_price_min);
            exePriceMax = moreCbbcLy.findViewById(R.id.exe_price_max);
            premMin = moreCbbcLy.findViewById(R.id.prem_min);
            premMax = moreCbbcLy.findViewById(R.id.prem_max);
            entileMin = moreCbbcLy.findViewById(R.id.entile_min);
            entileMax = moreCbbcLy.findViewById(R.id.entile_max);
            editTexts = new EditText[]{callPriceMin, callPriceMax, exePriceMin, exePriceMax, premMin, premMax, entileMin, entileMax};
            for (EditText editText : editTexts) {
                AuxiliaryUtil.setTextSize(editText,14);
                CommonUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);

                // When the call price is fixed, the two call-price edits get no FilterEditWatcher,
                // so the preset text written below is kept exactly as given and is not cut or
                // reformatted.
                if (callPriceFixed && (editText.getId() == R.id.call_price_min || editText.getId() == R.id.call_price_max)) {
                    //禁止 change 的监听

                } else
                    editText.addTextChangedListener(new FilterEditWatcher(editText));
                editText.setOnClickListener(clickListener);
                editTextById.put(editText.getId(), editText);
            }
            // callPriceFixed and the preset prices must already be set when this constructor runs,
            // which is why the preset constructor assigns them before calling initViews.
            if (callPriceFixed) {
                changeCallPriceBGLevel2();
            }

        }

        /**
         * Writes the preset range into both call-price edits, disables them and gives them the
         * themed disabled background. clickListener ignores disabled views, so the keypad never
         * targets these two edits.
         */
        public void changeCallPriceBGLevel2() {
            callPriceMin.setText(presetCallPriceMin);
            callPriceMin.setEnabled(false);
            CommonUtils.setBackgroundDrawable(callPriceMin, disabledEditBg);
            callPriceMax.setText(presetCallPriceMax);
            callPriceMax.setEnabled(false);
            CommonUtils.setBackgroundDrawable(callPriceMax, disabledEditBg);
        }
    }

    /** In-line / range / strike filter group. */
    public class RangeStrikeFilterGroup extends FilterGroup {

        LabelsView rangeLabels;
        LabelsView strikeLabels;
        LabelsView qtyLabels;
        EditText upStrikeMin, upStrikeMax;
        EditText lowStrikeMin, lowStrikeMax;
        EditText entileMin, entileMax;

        /**
         * Label rows use table rows 3, 4 and 2 (range, to strike, qty). The three edit pairs map
         * to codes "495" for up strike, "494" for low strike and "22" for the entile fields.
         */
        public RangeStrikeFilterGroup(View moreInLineLy) {
            container = moreInLineLy;
            rangeLabels = moreInLineLy.findViewById(R.id.range_lables);
            strikeLabels = moreInLineLy.findViewById(R.id.strike_lables);
            qtyLabels = moreInLineLy.findViewById(R.id.qty_lables);//Qty

            labelViews = new LabelsView[]{rangeLabels, strikeLabels, qtyLabels};
            optionIndexes = new int[]{3, 4, 2};
            for (int i = 0; i < labelViews.length; i++) {
                setupLabels(labelViews[i], optionIndexes[i]);
            }
            filterCodes = new String[]{"495", "494", "22"};

            upStrikeMin = moreInLineLy.findViewById(R.id.up_strike_min);
            upStrikeMax = moreInLineLy.findViewById(R.id.up_strike_max);
            lowStrikeMin = moreInLineLy.findViewById(R.id.low_strike_min);
            lowStrikeMax = moreInLineLy.findViewById(R.id.low_strike_max);
            entileMin = moreInLineLy.findViewById(R.id.entile_min);
            entileMax = moreInLineLy.findViewById(R.id.entile_max);
            editTexts = new EditText[]{upStrikeMin, upStrikeMax, lowStrikeMin, lowStrikeMax, entileMin, entileMax};
            for (EditText editText : editTexts) {
                AuxiliaryUtil.setTextSize(editText,14);
                CommonUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                editText.setOnClickListener(clickListener);
                editText.addTextChangedListener(new FilterEditWatcher(editText));
                editTextById.put(editText.getId(), editText);
            }

        }


    }

    private final int filterTypeAll = 0;
    private final int filterTypeCall = 1;
    private final int filterTypePut = 2;
    private final int filterTypeInline = 3;
    private final int filterTypeCbbc = 4;
    private final int filterTypeLast = 5;

    /**
     * Row i holds the display texts for option index i; setupLabels reads values[i][k] for every
     * labels[i][k], so each values row must have at least as many entries as the matching text
     * row.
     */
    private String[][] labels = new String[][]{
            CommonUtils.getArray(R.array.com_talrotia_warrant_moneyness),
            CommonUtils.getArray(R.array.com_talrotia_warrant_g_ratio),
            CommonUtils.getArray(R.array.com_talrotia_warrant_qty),
            CommonUtils.getArray(R.array.com_talrotia_warrant_range),
            CommonUtils.getArray(R.array.com_talrotia_warrant_to_strike),
            CommonUtils.getArray(R.array.com_talrotia_warrant_g_ratio)
    };

    /**
     * Entry 0 of every row is the "all" choice, with an empty condition. Two-part entries join two
     * conditions with the separator: with ",", row 2 entry 3 is "76>50,76<=70".
     */
    private String[][] values = new String[][]{
            {"", "200>=0", "200<0"},
            {"", "68<30", "68>=30" + valueSeparator + "68<=70", "68>70"},
            {"", "76<30", "76>=30" + valueSeparator + "76<=50", "76>50" + valueSeparator + "76<=70", "76>70"},
            {"", "504=Y", "504=N"},
            {"", "503<1", "503>=1" + valueSeparator + "503<=3", "503>3" + valueSeparator + "503<=5", "503>5"},
            {"", "67<30", "67>=30" + valueSeparator + "67<=70", "67>70"}
    };
    /**
     * Every label row displays each item's name through this adapter; the item's filter value is
     * read separately by getLabelsFilter.
     */
    private LabelsView.b_2<MarketBaseFragment> labelTextAdapter = new LabelsView.b_2<MarketBaseFragment>() {
        @Override
        public CharSequence getLabelText(TextView label, int position, MarketBaseFragment data) {
            return data.getName();
        }
    };
    /**
     * When an edit gains focus, the keypad appears and the edit becomes the keypad target. When it
     * loses focus, a single trailing dot is dropped, so "12." becomes "12" before it can be saved
     * or parsed.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int id = v.getId();
                keypadView.setVisibility(View.VISIBLE);
                if (id == R.id.prem_min || id == R.id.prem_max) {
                    negativeButton.setVisibility(View.VISIBLE);
                } else
                    negativeButton.setVisibility(View.GONE);
                currentEditText = (EditText) v;
            } else {
                EditText editText = (EditText) v;
                String oriText = editText.getText().toString();
                if (oriText.endsWith(".")) {
                    int sub = oriText.length() - 1;
                    editText.setText(oriText.substring(0, sub));
                }
            }
        }
    };
    /**
     * Repeats the focus-gain steps on a tap, because tapping an edit that already has focus does
     * not fire the focus listener again; disabled edits such as a locked call price are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                v.requestFocus();
                int id = v.getId();
                keypadView.setVisibility(View.VISIBLE);
                if (id == R.id.prem_min || id == R.id.prem_max) {
                    negativeButton.setVisibility(View.VISIBLE);
                } else
                    negativeButton.setVisibility(View.GONE);
                currentEditText = (EditText) v;
            }
        }
    };
    /**
     * Background drawn on locked call-price edits; it comes from the fifth theme attribute read in
     * loadTabStyles.
     */
    private Drawable disabledEditBg;
    private final int editDataTagKey = R.id.tag_key_edit_data;
    /**
     * Becomes true only in the preset constructor; it keeps the CBBC call-price edits locked and
     * makes resetAllSelections write the preset back into them.
     */
    private boolean callPriceFixed;
    /**
     * Hides the keypad on any touch in the "more" layout or the button row. It returns false, so
     * the touch is still delivered as usual.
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
     * Builds a normal warrant filter popup.
     *
     * @param lifecycleOwner owner used to observe the issuer data
     */
    public WarrantFilterPopup(LifecycleOwner lifecycleOwner) {
        // CommonUtils.currentActivity must already be set, because the layout is inflated from it
        // here and it is used again for theme attributes and for dimming.
        contentView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_warrant_filetr_pop, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setAnimationStyle(0);

        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent background, so only the inflated layout is visible around the popup.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        this.lifecycleOwner = lifecycleOwner;
        // No preset, so the type tab stays visible and "all warrants" is the starting type.
        initViews(false, null, null);
    }

    /**
     * Builds a filter popup for a preset call-price range.
     *
     * @param lifecycleOwner     owner used to observe the issuer data
     * @param min                minimum preset call price
     * @param max                maximum preset call price
     * @param isStartFromContent true to preselect the bull type, false for bear
     */
    public WarrantFilterPopup(LifecycleOwner lifecycleOwner, String min, String max, boolean isStartFromContent) {
        // Builds the same window as the plain constructor; the preset fields below are assigned
        // before initViews because CbbcFilterGroup reads them while it is being built.
        contentView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_warrant_filetr_pop, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        setAnimationStyle(0);
        presetCallPriceMax = max;
        presetCallPriceMin = min;
        this.initialFilterFlag = isStartFromContent;
        this.lifecycleOwner = lifecycleOwner;
        this.callPriceFixed = true;
        initViews(true, min, max);
    }


    /**
     * The order of steps matters: styles are loaded before tabs are colored, the type listener is
     * registered before the groups exist, and currentGroup is assigned again once the groups are
     * built. When presetStart is true, the call-price arguments are written into the CBBC edits.
     */
    private void initViews(boolean presetStart, String callPriceMin, String callPriceMax) {
        loadTabStyles();
        tabViews = new TextView[]{
                contentView.findViewById(R.id.type),
                contentView.findViewById(R.id.issuer),
                contentView.findViewById(R.id.last_tr_day),
                contentView.findViewById(R.id.more)
        };
        View[] tabLayouts = new View[]{
                contentView.findViewById(R.id.type_ly),
                contentView.findViewById(R.id.issuer_ly),
                contentView.findViewById(R.id.last_tr_day_ly),
                contentView.findViewById(R.id.more_ly)
        };


        // pos is set to i in the loop's update step, so each TabClickListener gets its own tab
        // index from 0 to 3.
        for (int i = 0, pos = 0; i < tabViews.length; i++, pos = i) {

            AuxiliaryUtil.setTextSize(tabViews[i],14);
            tabLayouts[i].setOnClickListener(new TabClickListener(pos));
        }

        typeLabels = contentView.findViewById(R.id.type_labels);
        typeLabels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        typeLabels.setLabels(createFilterLabels(0), labelTextAdapter);
        typeLabels.setOnLabelSelectChangeListener(new LabelsView.d_2() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // Positions 0 to 2 (all, call, put) use the warrant panel; position 3 (inline)
                // uses the inline panel; 4 to 6 (all CBBC, bull, bear) use the CBBC panel. Because
                // the listener can run before the groups are built, currentGroup is assigned again
                // later in initViews.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        filterType = 0;
                        currentGroup = warrantGroup;
                        break;
                    case 3:
                        filterType = 1;
                        currentGroup = inlineGroup;
                        break;
                    default:
                        filterType = 2;
                        currentGroup = cbbcGroup;
                        break;

                }

            }
        });
        typeLabels.setSelects(0);


        issuerLabels = contentView.findViewById(R.id.issuer_labels);
        issuerLabels.setSelectType(LabelsView.SelectType.MULTI);
        // Keeps "all" (position 0) exclusive within a multi-select row. Selecting "all" clears
        // every issuer; selecting an issuer deselects "all"; deselecting the only selected label
        // selects it again, so the row is never left empty.
        issuerLabels.setOnLabelClickListener(new LabelsView.c_2() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                if (issuerLabels.getSelectLabels().isEmpty() && !label.isSelected())
                    issuerLabels.setSelects(position);
                if (position == 0) {
                    if (label.isSelected()) {
                        issuerLabels.clearAllSelect();
                        issuerLabels.setSelects(0);
                    }
                } else {
                    if (label.isSelected()) issuerLabels.setUnselected(0);
                }
            }
        });
        //issuer labels are rebuilt from the 108 type 29 data
        Bmp108UsageUtil.usage108Data(lifecycleOwner, new String[]{"29"}, dataChangedCallback);


        lastLabels = contentView.findViewById(R.id.last_labels);
        lastLabels.setLabels(createFilterLabels(2), labelTextAdapter);
        lastLabels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        lastLabels.setSelects(0);
        // With a preset the type tab and view a are hidden, the type is fixed to bull (5) when
        // initialFilterFlag is true and bear (6) otherwise, and filterType is forced to the CBBC
        // panel.
        if (presetStart) {
            tabLayouts[0].setVisibility(View.GONE);
            contentView.findViewById(R.id.a).setVisibility(View.GONE);
            if (initialFilterFlag)
                typeLabels.setSelects(5);
            else
                typeLabels.setSelects(6);
            filterType = 2;
        }


        keypadView = ((ViewStub) contentView.findViewById(R.id.keypad)).inflate();
        keypadView.setVisibility(View.GONE);
        moreLayout = ((ViewStub) contentView.findViewById(R.id.more_layout)).inflate();

        moreLayout.setOnTouchListener(touchListener);
        contentView.findViewById(R.id.btn_ly).setOnTouchListener(touchListener);
        // The three panels are built only after keypadView exists; their listeners use keypadView,
        // and they are built before currentGroup is picked below.
        warrantGroup = new MoneynessFilterGroup(contentView.findViewById(R.id.more_warrant_ly));
        cbbcGroup = new CbbcFilterGroup(contentView.findViewById(R.id.more_cbbc_ly));
        inlineGroup = new RangeStrikeFilterGroup(contentView.findViewById(R.id.more_inline_warrant_ly));
        if (filterType == 2) {
            currentGroup = cbbcGroup;
            if (presetStart) {
                ((CbbcFilterGroup) currentGroup).callPriceMin.setText(callPriceMin);
                ((CbbcFilterGroup) currentGroup).callPriceMax.setText(callPriceMax);
            }
        } else if (filterType == 1) {
            currentGroup = inlineGroup;
        } else {
            currentGroup = warrantGroup;
        }


        // Stores the starting selections as tags, so restoreAllStatus before the first confirm
        // returns to these defaults.
        saveAllLabelTags();
        // currentFilterIndex is still -1 here, so this call takes the same-index path: it only
        // hides the keypad and returns without refreshing the tab colors.
        changeFilterState(currentFilterIndex);

        Button keyboard1 = contentView.findViewById(R.id.keyboard_1);
        Button keyboard2 = contentView.findViewById(R.id.keyboard_2);
        Button keyboard3 = contentView.findViewById(R.id.keyboard_3);
        Button keyboard4 = contentView.findViewById(R.id.keyboard_4);
        Button keyboard5 = contentView.findViewById(R.id.keyboard_5);
        Button keyboard6 = contentView.findViewById(R.id.keyboard_6);
        Button keyboard7 = contentView.findViewById(R.id.keyboard_7);
        Button keyboard8 = contentView.findViewById(R.id.keyboard_8);
        Button keyboard9 = contentView.findViewById(R.id.keyboard_9);
        Button keyboard0 = contentView.findViewById(R.id.keyboard_0);
        Button keyboard00 = contentView.findViewById(R.id.keyboard_00);
        negativeButton = contentView.findViewById(R.id.keyboard_negative);
        LinearLayout back = contentView.findViewById(R.id.keyboard_back);
        ImageView backIv = contentView.findViewById(R.id.keyboard_back_iv);
        Button search = contentView.findViewById(R.id.keyboard_search);
        CommonUtils.reSizeView(backIv, 31, 21);
        CommonUtils.setTextSize(search, 14);
        CommonUtils.setTextSize(keyboard00, 14);
        keyboard00.setText(".");
        search.setText(CommonUtils.getString(R.string.com_talrotia_next));

        // The array index equals the digit each button types, which is why digitValue is simply i.
        Button[] keyboards = new Button[]{keyboard0, keyboard1, keyboard2, keyboard3, keyboard4, keyboard5, keyboard6, keyboard7, keyboard8, keyboard9};
        for (int i = 0; i < keyboards.length; i++) {
            final int digitValue = i;
            keyboards[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentEditText.append(String.valueOf(digitValue));
                }
            });
            CommonUtils.setTextSize(keyboards[i], 14);
        }
        // The button laid out as "00" is relabeled to type a decimal point. FilterEditWatcher
        // rewrites a leading "." as "0." and clears text that has two dots.
        keyboard00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEditText.append(".");
            }
        });
        // Backspace: with a collapsed cursor at 3 it deletes the character in range 2 to 3; with a
        // selection it deletes the whole selection; at position 0 nothing happens.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectionValue = currentEditText.getSelectionStart();
                int edEnd = currentEditText.getSelectionEnd();
                if (selectionValue == edEnd) {
                    if (selectionValue > 0) {
                        currentEditText.getText().delete(selectionValue - 1, edEnd);
                    }
                } else
                    currentEditText.getText().delete(selectionValue, edEnd);
            }
        });
        // The "next" key moves to the edit whose id equals the current edit's nextFocusDownId,
        // looked up in the current panel only; when no such edit exists it does nothing.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = currentGroup.editTextById.get(currentEditText.getNextFocusDownId());
                if (editText != null) {
                    currentEditText = editText;
                    currentEditText.requestFocus();
                }
            }
        });
        // The minus sign can only be typed into an empty edit, so it can only be the first
        // character; FilterEditWatcher also cuts text from any later "-".
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(currentEditText.getText().toString()))
                    currentEditText.append("-");
            }
        });
        resetView = contentView.findViewById(R.id.reset);
        confirmView = contentView.findViewById(com.qualevik.fidosdklib.R.id.confirm);
        // Restores the defaults and saves them as the new baseline. It then applies a filter made
        // only of the type condition and the current panel's remaining conditions, which in the
        // preset case still include the fixed call-price range.
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllSelections();
                typeLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(typeLabels.getSelectLabels()));
                issuerLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(issuerLabels.getSelectLabels()));
                lastLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(lastLabels.getSelectLabels()));
                warrantGroup.saveSelections();
                cbbcGroup.saveSelections();
                inlineGroup.saveSelections();
                if (presetStart) {
                    filterType = 2;
                } else {
                    filterType = 0;
                }
                String type = getLabelsFilter(typeLabels);
                // isValid must be reset before building, because a rejected range from an earlier
                // confirm would otherwise make buildFilterString skip every pair.
                isValid = true;
                String more = currentGroup.buildFilterString();
                // The "more" part is appended only when it is not empty, so with "," a bull preset
                // might give "16=BULL,28>=1.0,28<=2.0".
                String filter = type + (TextUtils.isEmpty(more) ? "" : valueSeparator + more);

                if (WarrantFilterPopup.this.callback != null) {
                    // Only the "more" tab is marked, and only for a preset, because the locked
                    // call-price range is the one condition that survives the reset.
                    boolean[] markState = new boolean[]{false, false, false, presetStart};
                    WarrantFilterPopup.this.callback.markFilterChanged(markState);
                    applyTabStates(markState);
                    WarrantFilterPopup.this.callback.doFilter(trimFilterValue(filter), filterType);

                }
                WarrantFilterPopup.this.dismiss();
            }
        });
        // A rejected range has already shown a toast and cleared isValid; in that case nothing is
        // saved or sent, and the popup stays open so the user can correct the input.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValid = true;
                String type = getLabelsFilter(typeLabels);
                String issuer = getLabelsFilter(issuerLabels);
                String last = getLabelsFilter(lastLabels);
                String more = "";

                more = currentGroup.buildFilterString();

                String filter = "";
                if (isValid) {
                    saveAllLabelTags();
                    // Each present part after the type gets a leading separator. When the type
                    // part is empty the string starts with a separator, which trimFilterValue
                    // removes, e.g. ",80<=30" becomes "80<=30".
                    filter += (TextUtils.isEmpty(type) ? "" : type);
                    filter += (TextUtils.isEmpty(issuer) ? "" : valueSeparator + issuer);
                    filter += (TextUtils.isEmpty(last) ? "" : valueSeparator + last);
                    filter += (TextUtils.isEmpty(more) ? "" : valueSeparator + more);

                    if (WarrantFilterPopup.this.callback != null) {
                        // The type tab counts as changed unless the "all warrants" label is
                        // selected; getLabelsFilter wraps that label's value in parentheses, which
                        // is why the comparison includes them. An empty type, as produced by "all
                        // CBBC", also counts as changed.
                        boolean[] markState = new boolean[]{
                                (!type.equals("(16=CALL|16=PUT)")),
                                !(TextUtils.isEmpty(issuer)),
                                !(TextUtils.isEmpty(last)),
                                !TextUtils.isEmpty(more)};
                        WarrantFilterPopup.this.callback.markFilterChanged(markState);
                        applyTabStates(markState);
                        // No tab counts as open after confirming, so refreshTabColors shows only
                        // the active-filter markings the next time it runs.
                        currentFilterIndex = -1;
                        WarrantFilterPopup.this.callback.doFilter(trimFilterValue(filter), filterType);
                    }
                    WarrantFilterPopup.this.dismiss();
                }
            }
        });

    }

    /**
     * Tapping the tab that is already open closes the popup; tapping any other tab switches the
     * panel and reports the new index to the callback.
     */
    private void onFilterTabSelected(int pos) {
        if (currentFilterIndex == pos) {
            dismiss();
        } else {
            changeFilterState(pos);
            if (callback != null)
                callback.changeFilterPos(pos);
        }
    }

    /**
     * Both preset prices must be non-empty for bull or bear to become the default type; otherwise
     * type position 0 ("all warrants") is selected. All three panels are cleared, and the fixed
     * call price is then written back.
     */
    private void resetAllSelections() {
        if (!TextUtils.isEmpty(presetCallPriceMax) && !TextUtils.isEmpty(presetCallPriceMin)) {
            if (initialFilterFlag)
                typeLabels.setSelects(5);
            else
                typeLabels.setSelects(6);
        } else
            typeLabels.setSelects(0);
        issuerLabels.setSelects(0);
        lastLabels.setSelects(0);
        warrantGroup.clearSelections();
        cbbcGroup.clearSelections();
        inlineGroup.clearSelections();
        if (callPriceFixed) {
            ((CbbcFilterGroup) cbbcGroup).changeCallPriceBGLevel2();
        }
    }

    /**
     * An edit with no saved tag keeps its current text.
     */
    private void restoreEditText(EditText editText) {
        if (editText != null && editText.getTag(editDataTagKey) != null)
            editText.setText((String) editText.getTag(editDataTagKey));
    }


    /**
     * The tag holds the list of positions written by saveSelections or saveAllLabelTags; a missing
     * or empty list leaves the row unchanged.
     */
    private void restoreLabels(LabelsView labels) {
        List<Integer> selectedPos = (List<Integer>) labels.getTag(R.id.tag_key_last_selected_pos);
        if (selectedPos != null && selectedPos.size() > 0) {
            labels.clearAllSelect();
            labels.setSelects(selectedPos);
        }
    }

    /**
     * The three top rows are always saved, but only the panel matching filterType is saved, so the
     * other two panels keep whatever tags they had before.
     */
    private void saveAllLabelTags() {
        typeLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(typeLabels.getSelectLabels()));
        issuerLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(issuerLabels.getSelectLabels()));
        lastLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(lastLabels.getSelectLabels()));
        if (filterType == 0)
            warrantGroup.saveSelections();
        else if (filterType == 1) {
            inlineGroup.saveSelections();
        } else {
            cbbcGroup.saveSelections();
        }
    }

    private void saveEditTextTag(EditText editText) {
        if (editText == null) return;
        editText.setTag(editDataTagKey, editText.getText().toString());
    }

    /**
     * A states array shorter than the tab list marks the remaining tabs as inactive. Only the tags
     * change here; the colors change on the next refreshTabColors call.
     */
    private void applyTabStates(boolean[] states) {
        if (tabViews != null && states != null) {
            for (int i = 0; i < tabViews.length; i++) {
                boolean selected = states.length > i ? states[i] : false;
                tabViews[i].setTag(selected);
            }
        }
    }

    /**
     * Builds one item per display text from row i of both tables, using the text, its position and
     * its condition; the row allows a single selection.
     */
    private void setupLabels(LabelsView labelsView, int i) {
        labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        List<MarketBaseFragment> fragments = new ArrayList<MarketBaseFragment>();

        String[] labels1 = labels[i];
        String[] values1 = values[i];
        for (int labelIndex = 0; labelIndex < labels1.length; labelIndex++) {
            fragments.add(new MarketBaseFragment(labels1[labelIndex], labelIndex, values1[labelIndex]));
        }
        labelsView.setLabels(fragments, labelTextAdapter);
    }

    /**
     * An active tab always uses the selected color, with an up arrow while it is open and a down
     * arrow otherwise. An inactive tab uses the selected color and up arrow only while open, and
     * the unselected color and down arrow otherwise.
     */
    private void refreshTabColors() {
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                Drawable drawable = null;
                int color = unselectedColor;
                TextView view = tabViews[i];
                // a tab tagged true has an active filter and keeps the selected color
                if (view.getTag() != null ? (boolean) view.getTag() : false) {
                    color = selectedColor;
                    drawable = currentFilterIndex == i ? selectedUpArrow : selectedDownArrow;
                } else {
                    if (currentFilterIndex == i) {
                        color = selectedColor;
                        drawable = selectedUpArrow;
                    } else {
                        drawable = unselectedDownArrow;
                    }
                }
                view.setTextColor(color);
                view.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * Opening the "more" tab (3) shows the panel that matches filterType, so the type chosen on
     * tab 0 decides which fields appear. An index outside 0 to 3, such as -1, only records the
     * index and recolors the tabs.
     */
    public void changeFilterState(int pos) {

        if (pos == currentFilterIndex) {
            if (pos == 3) {
                // the keypad stays as it is on the "more" tab
            } else {
                keypadView.setVisibility(View.GONE);
            }
            return;
        } else {
            currentFilterIndex = pos;
        }

        refreshTabColors();

        if (pos == 0) {
            typeLabels.setVisibility(View.VISIBLE);
            issuerLabels.setVisibility(View.GONE);
            lastLabels.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            keypadView.setVisibility(View.GONE);
        } else if (pos == 1) {
            typeLabels.setVisibility(View.GONE);
            issuerLabels.setVisibility(View.VISIBLE);
            lastLabels.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            keypadView.setVisibility(View.GONE);
        } else if (pos == 2) {
            typeLabels.setVisibility(View.GONE);
            issuerLabels.setVisibility(View.GONE);
            lastLabels.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            keypadView.setVisibility(View.GONE);
        } else if (pos == 3) {
            typeLabels.setVisibility(View.GONE);
            issuerLabels.setVisibility(View.GONE);
            lastLabels.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            keypadView.setVisibility(View.GONE);

            if (filterType == 0) {
                warrantGroup.setContainerVisibility(View.VISIBLE);
                inlineGroup.setContainerVisibility(View.GONE);
                cbbcGroup.setContainerVisibility(View.GONE);
            } else if (filterType == 1) {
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

    /**
     * Click handler for one tab area; it keeps the tab index it was created with.
     */
    private class TabClickListener implements View.OnClickListener {
        int pos;

        public TabClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            onFilterTabSelected(pos);
        }
    }


    /**
     * Returns every row and edit to the last saved state, which discards changes the user never
     * confirmed. It then marks no tab as open and recolors the tabs.
     */
    public void restoreAllStatus() {
        restoreLabels(typeLabels);
        restoreLabels(issuerLabels);
        restoreLabels(lastLabels);
        warrantGroup.restoreSelections();
        cbbcGroup.restoreSelections();
        inlineGroup.restoreSelections();
        currentFilterIndex = -1;
        refreshTabColors();
    }


    /**
     * Examples with code "20": empty min and max "5" gives "20<5.0"; min "1" and empty max gives
     * "20>=1.0"; min 1 and max 3 gives "20>=1.0,20<=3.0". Values are printed from doubles, so "5"
     * becomes "5.0". A NaN parse, or a min larger than the max, shows the toast, clears isValid
     * and returns "".
     */
    private String buildRangeFilterOf(EditText min, EditText max, String type) {
        int msg = R.string.com_talrotia_warrant_toast_max;
        // Two empty fields, or a missing edit, are not an error and simply add no condition.
        if (min == null || max == null || (TextUtils.isEmpty(min.getText()) && TextUtils.isEmpty(max.getText())))
            return "";
        else {
            if (TextUtils.isEmpty(min.getText())) {
                double m = StringUtil.parseDouble(max.getText().toString(), Double.NaN);
                if (!Double.isNaN(m))
                    return type + "<" + m;
                else {
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(msg).show();
                    isValid = false;
                    return "";
                }
            } else if (TextUtils.isEmpty(max.getText())) {
                double m = StringUtil.parseDouble(min.getText().toString(), Double.NaN);
                if (!Double.isNaN(m))
                    return type + ">=" + m;
                else {
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(msg).show();
                    isValid = false;
                    return "";
                }
            } else {
                double minValue = StringUtil.parseDouble(min.getText().toString(), Double.NaN);
                double maxValue = StringUtil.parseDouble(max.getText().toString(), Double.NaN);
                if (!Double.isNaN(minValue) && !Double.isNaN(maxValue) && minValue <= maxValue)
                    return type + ">=" + minValue + valueSeparator + type + "<=" + maxValue;
                else {
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(msg).show();
                    isValid = false;
                    return "";
                }
            }
        }
    }

    /**
     * Joins the selected items' conditions with "|" and wraps the result in parentheses when it
     * contains "|". Two issuers might give "(231=a|231=b)", and the single "all warrants" value
     * gives "(16=CALL|16=PUT)". An "all" item with an empty value gives "".
     */
    private String getLabelsFilter(LabelsView labelsView) {
        String type = "";
        if (labelsView == null) return type;
        List<MarketBaseFragment> labels = labelsView.getSelectLabelDatas();
        for (MarketBaseFragment label : labels) {
            type += (label.getFilter() + "|");
        }
        if (type.endsWith("|"))
            type = type.substring(0, type.length() - 1);
        return (type.contains("|") ? ("(" + type + ")") : type);
    }

    /**
     * Case 0 builds the type labels, case 1 the issuer labels and case 2 the last-trading-day
     * labels; any other index returns an empty list.
     */
    private List<MarketBaseFragment> createFilterLabels(int i) {
        List<MarketBaseFragment> result = new ArrayList<>();
        switch (i) {
            case 0:
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_all_warrant), 0, "16=CALL|16=PUT"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_call), 1, "16=CALL"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_put), 2, "16=PUT"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_inline_warrant), 3, "16=WAR_INL"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_all_cbbc), 4, ""));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_bull), 5, "16=BULL"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_bear), 6, "16=BEAR"));
                break;
            case 2:
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_all), 0, ""));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_1mth), 0, "80<=30"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_3mth), 0, "80>30" + valueSeparator + "80<=90"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_3_6mth), 2, "80>90" + valueSeparator + "80<=180"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_6_12mth), 3, "80>180" + valueSeparator + "80<=365"));
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_12mth), 4, "80>365"));
                break;
            case 1:
                result.add(new MarketBaseFragment(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_all), 0, ""));
                List<String> issuerSimpleSets = new ArrayList<>();
                List<String> issuerValues = new ArrayList<>();

                // Display names come from the issuer set for the current language, while condition
                // values come from set 2, matched by index. Names beyond the number of values are
                // skipped, and issuer j gets position j + 1 after "all".
                if (MarketDataCache.getIssueSet(SettingLibHelper.globalLan) != null) {
                    issuerSimpleSets.addAll(MarketDataCache.getIssueSet(SettingLibHelper.globalLan));
                    issuerValues.addAll(MarketDataCache.getIssueSet(2));
                }
                for (int j = 0; j < issuerSimpleSets.size(); j++) {
                    if (j < issuerValues.size()) {
                        String issuerSimpleSet = issuerSimpleSets.get(j);
                        result.add(new MarketBaseFragment(issuerSimpleSet, j + 1, "231=" + issuerValues.get(j)));
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Attribute indices follow the order of the array: 0 unselected color, 1 selected color, 2 and
     * 3 unselected arrows, 4 disabled edit background; the TypedArray is recycled once they are
     * read.
     */
    private void loadTabStyles() {
        final android.content.res.TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_title_txt,
                R.attr.com_talrotia_warrant_filter_header_selected_txt_color,
                R.attr.com_talrotia_warrant_filter_header_unselected_up_arrow,
                R.attr.com_talrotia_warrant_filter_header_unselected_down_arrow,
                R.attr.com_talrotia_warrant_filter_disable_edit_bg,
        });
        unselectedColor = typedArray.getColor(0, Color.WHITE);
        selectedColor = typedArray.getColor(1, CommonUtils.getColor(R.color.orangeYellow));
        unselectedUpArrow = typedArray.getDrawable(2);
        unselectedDownArrow = typedArray.getDrawable(3);
        disabledEditBg = typedArray.getDrawable(4);
        typedArray.recycle();

        // Bounds are set to each drawable's minimum size because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws with the bounds already set.
        selectedUpArrow = CommonUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_up_selected);
        selectedUpArrow.setBounds(0, 0, selectedUpArrow.getMinimumWidth(), selectedUpArrow.getMinimumHeight());
        selectedDownArrow = CommonUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_selected);
        selectedDownArrow.setBounds(0, 0, selectedDownArrow.getMinimumWidth(), selectedDownArrow.getMinimumHeight());
        unselectedUpArrow.setBounds(0, 0, unselectedUpArrow.getMinimumWidth(), unselectedUpArrow.getMinimumHeight());
        unselectedDownArrow.setBounds(0, 0, unselectedDownArrow.getMinimumWidth(), unselectedDownArrow.getMinimumHeight());
    }

    /**
     * Each change of the observed data rebuilds the issuer row and selects "all" again, which
     * drops any issuer choice that was not confirmed.
     */
    private Bmp108UsageUtil.Bmp108DataObserver dataChangedCallback = new Bmp108UsageUtil.Bmp108DataObserver() {
        @Override
        public void onChanged(Object data) {
            issuerLabels.setLabels(createFilterLabels(1), labelTextAdapter);
            issuerLabels.setSelects(0);
        }
    };

    /**
     * Without a callback, confirm and reset still close the popup, but no filter is delivered.
     */
    public void setmCall(FilterCallback call) {
        this.callback = call;
    }


    /**
     * After showing the popup, the host activity window is set to alpha 0.2 with the dim-behind
     * flag; showAtLocation does the same.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        WindowManager.LayoutParams lp = CommonUtils.currentActivity.getWindow().getAttributes();
        lp.alpha = 0.2f;
        CommonUtils.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        CommonUtils.currentActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = CommonUtils.currentActivity.getWindow().getAttributes();
        lp.alpha = 0.2f;
        CommonUtils.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        CommonUtils.currentActivity.getWindow().setAttributes(lp);
    }


    /**
     * Rules run in order and the first match wins; each setText runs the watcher again on the new
     * text. Examples: "00" becomes "0", "." becomes "0.", "05" becomes "5", "12-" becomes "12",
     * and "1.2." shows a toast and clears the edit.
     */
    private static class FilterEditWatcher implements TextWatcher {

        EditText editText;

        public FilterEditWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String oriText = s.toString();
            if (oriText.startsWith("00")) {
                editText.setText("0");
                editText.setSelection(1);
            } else if (oriText.startsWith(".")) {
                editText.setText("0.");
                editText.setSelection(2);
            } else if (oriText.startsWith("-.")) {
                editText.setText("-0.");
                editText.setSelection(3);
            } else if (oriText.startsWith("0") && oriText.length() >= 2 && !oriText.startsWith("0.")) {
                int index = oriText.length();
                String substring = oriText.substring(1, index);
                editText.setText(substring);
                editText.setSelection(substring.length());
            } else if (oriText.lastIndexOf("-") > 0) {
                int index = oriText.lastIndexOf("-");
                String substring = oriText.substring(0, index);
                editText.setText(substring);
                editText.setSelection(substring.length());
            } else if (oriText.indexOf(".") != oriText.lastIndexOf(".")) {
                Toast.makeText(CommonUtils.context, R.string.com_talrotia_price_valid_value, Toast.LENGTH_SHORT).show();
                editText.setText("");
            } else {
                // On an enabled edit, at most one digit after the dot is kept: "1.25" becomes
                // "1.2", because afterDot includes the dot. Text without a dot is cut to five
                // characters, so "123456" becomes "12345".
                int dotIndex = oriText.indexOf(".");
                if (dotIndex != -1 && editText.isEnabled()) {
                    int end = oriText.length();

                    String afterDot = oriText.substring(dotIndex, end);
                    int length = afterDot.length();
                    if (length > 2) {
                        int index = dotIndex + 2;
                        String substring = oriText.substring(0, index);
                        editText.setText(substring);
                        editText.setSelection(substring.length());
                    }

                } else if (oriText.length() > 5) {

                    String substring = oriText.substring(0, 5);
                    editText.setText(substring);
                    editText.setSelection(substring.length());
                }
            }
        }
    }

    /**
     * Removes at most one separator character from each end, e.g. ",a,b," becomes "a,b". Both
     * possible separators ("&" and ",") are one character long, which the single-character
     * substring relies on.
     */
    private String trimFilterValue(String str) {
        String tmp = str;
        if (TextUtils.isEmpty(str)) return str;
        if (str.startsWith(valueSeparator))
            tmp = str.substring(1);
        if (tmp.endsWith(valueSeparator))
            tmp = tmp.substring(0, tmp.length() - 1);
        return tmp;
    }
}
