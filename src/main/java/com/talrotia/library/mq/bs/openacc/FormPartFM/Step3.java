/*
 * Step3 is one page of an account-registration form: it collects income, net assets, residence
 * ownership and property address, investment objective, experience boxes with year spinners,
 * knowledge answers, an A-share choice and bank details. onViewInit looks up the widgets.
 * onViewReactionSet wires filters and visibility listeners. The update*Option methods fill the
 * spinners and build the experience and QA rows. updateUIData copies an AccRegFormObject into the
 * widgets, isViewDataValid checks the required answers, and retrieveAccRegFormUI writes the widget
 * state back into the same object. Experience checkboxes and their year views sit in two parallel
 * layouts matched by child index, and general items are matched to those children by their order
 * within each item type.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.openacc.Object.AccRegAccountType;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormOptionObject;
import com.talrotia.library.mq.bs.openacc.Object.AccRegGeneralItem;
import com.talrotia.library.mq.bs.openacc.Object.BankAccountObject;
import com.talrotia.library.mq.bs.openacc.OpenedAccount.View.PersonalBankAccountInfoBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Besides its widget references, the page keeps three option caches: income values, asset options
 * and service-year options. The update*Option methods fill these caches, and the adapters and
 * retrieveAccRegFormUI read them. Every widget field stays null until onViewInit runs, so each
 * method checks for null before touching a widget.
 */
public class Step3 extends BaseFormPart {

    /**
     * The income spinner receives a new ArrayAdapter each time updateIncomeOption runs. The asset
     * spinner keeps assetAdapter for its whole life. Validation treats position 0 of either
     * spinner as no answer.
     */
    private AppCompatSpinner incomeSpinner;
    private AppCompatSpinner assetSpinner;

    /**
     * Its checked id decides whether propertyAddressLayout is shown, both in the listener and when
     * retrieveAccRegFormUI reads the address lines.
     */
    private RadioGroup residenceGroup;
    private LinearLayoutCompat propertyAddressLayout;
    /**
     * Each of the four address lines gets a CharacterInputFilter appended in onViewReactionSet.
     * They are read only while residence status 1 or 3 is checked.
     */
    private AppCompatEditText propertyAddress1Edit;
    private AppCompatEditText propertyAddress2Edit;
    private AppCompatEditText propertyAddress3Edit;
    private AppCompatEditText propertyAddress4Edit;
    /**
     * Status 4 maps to Objective.Other, and only that choice shows objectiveOtherLayout and makes
     * its text required.
     */
    private RadioGroup targetGroup;
    private LinearLayoutCompat objectiveOtherLayout;
    private AppCompatEditText objectiveOtherEdit;


    /**
     * Both layouts are built in updateServiceYearOption in general-item order, so child i of the
     * checkbox layout belongs with child i of the year-view layout. Validation and retrieval rely
     * on that pairing.
     */
    private LinearLayoutCompat experienceCheckLayout;
    private LinearLayoutCompat experienceSpinnerLayout;
    /**
     * Holds one checkbox per QA item, tagged with the item value. updateExperienceChecks and
     * autoCheckQaD act on the tags "a" through "e".
     */
    private LinearLayoutCompat qaCheckLayout;


    /**
     * Shown only while the "Others" experience box is checked, and only then does validation
     * require text in otherExprEdit.
     */
    private LinearLayoutCompat otherExprLayout;
    private AppCompatEditText otherExprEdit;


    /**
     * updateUIData shows the label and group only when a selected account type code contains "A"
     * or "M". Otherwise they are hidden and the group is cleared.
     */
    private AppCompatTextView ashareLabel;
    private RadioGroup ashareGroup;


    /**
     * Checking "yes" shows bankAccLayout and checking "no" shows bankAccNoLabel. Clearing the
     * group hides both.
     */
    private RadioGroup bankAccGroup;
    private AppCompatTextView bankAccNoLabel;
    private LinearLayoutCompat bankAccLayout;
    private AppCompatEditText payeeNameEdit;
    /**
     * There is one box per currency. All three write into the same BankAccountObject, the one with
     * ordering 0.
     */
    private PersonalBankAccountInfoBox hkdBankBox;
    private PersonalBankAccountInfoBox usdBankBox;
    private PersonalBankAccountInfoBox cnyBankBox;

    /**
     * Holds option values at the same indexes as the income spinner's labels. A null option value
     * is stored as "", so a spinner position can be turned straight into a value.
     */
    private final List<String> annualIncomeValues = new ArrayList<>();

    /**
     * Backs assetAdapter. updateAssetOption replaces its contents while holding a lock on this
     * list.
     */
    private final List<AccRegFormOptionObject> assetOptions = new ArrayList<>();
    private AssetOptionAdapter assetAdapter = new AssetOptionAdapter();

    /**
     * Backs serviceYearAdapter, which every ExperienceYearView spinner shares, so replacing these
     * options changes all the year spinners at once.
     */
    private final List<AccRegFormOptionObject> serviceYearOptions = new ArrayList<>();
    private ServiceYearAdapter serviceYearAdapter = new ServiceYearAdapter();

    public Step3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every check runs even after an earlier one fails, so each bad field is passed to
     * reportErrorField, and a single toast follows if anything failed. A widget that was never
     * found, and so is still null, counts as invalid.
     */
    @Override
    public boolean isViewDataValid(Context context) {
        boolean isValid = true;

        // Position 0 is taken as the unselected entry, so the first option in the list can never
        // count as an answer.
        if (incomeSpinner != null && incomeSpinner.getSelectedItemPosition() != 0) {

        } else {
            reportErrorField(incomeSpinner);
            isValid = false;
        }

        if (assetSpinner != null && assetSpinner.getSelectedItemPosition() != 0) {

        } else {
            reportErrorField(assetSpinner);
            isValid = false;
        }

        // -1 is what RadioGroup returns when no button is checked. When status 4 is picked, the
        // objective text must also be non-empty.
        if (targetGroup != null && targetGroup.getCheckedRadioButtonId() != -1) {
            if (targetGroup.getCheckedRadioButtonId() == R.id.rb_target_status4) {
                if (objectiveOtherEdit == null || objectiveOtherEdit.getText() == null || objectiveOtherEdit.getText().length() == 0) {
                    reportErrorField(objectiveOtherEdit);
                    isValid = false;
                }
            }
        } else {
            reportErrorField(targetGroup);
            isValid = false;
        }

        // Every checked experience box needs a year picked in the year view at the same index. If
        // the two layouts hold different child counts, the page fails outright, because the index
        // pairing would no longer hold.
        if (experienceCheckLayout != null && experienceSpinnerLayout != null) {
            int childCount = experienceCheckLayout.getChildCount();
            if (childCount == experienceSpinnerLayout.getChildCount()) {
                boolean childValidFlag = true;
                for (int i = 0; i < childCount; i++) {
                    View childView = experienceCheckLayout.getChildAt(i);
                    if (childView instanceof CheckBox) {
                        boolean isChecked = ((CheckBox) childView).isChecked();
                        if (isChecked) {
                            View spinnerView = experienceSpinnerLayout.getChildAt(i);
                            // a visible year spinner must have a year selected
                            if (spinnerView instanceof ExperienceYearView) {
                                // A hidden year view is skipped. This covers the "Others" row,
                                // whose year view is never shown.
                                if(spinnerView.getVisibility() == View.VISIBLE) {
                                    // Index 0 of the shared service-year list stands for no year,
                                    // so for example index 2 passes and index 0 fails.
                                    boolean validSelectFlag = ((ExperienceYearView) spinnerView).getSelectedIndex() > 0;
                                    if (!validSelectFlag) {
                                        childValidFlag = false;
                                        reportErrorField(experienceCheckLayout);
                                        break;
                                    }
                                }
                            } else if (!(spinnerView instanceof ExperienceYearView)) {
                                //counter unusual case
                                childValidFlag = false;
                                reportErrorField(experienceCheckLayout);
                                break;
                            }
                        }
                    }
                }
                if (!childValidFlag) {
                    isValid = false;
                }
            } else {
                isValid = false;
                reportErrorField(experienceCheckLayout);
            }
        } else {
            isValid = false;
            reportErrorField(experienceCheckLayout);
        }

        // Text is required only while both the layout and the edit are visible, which is while the
        // "Others" experience box is checked.
        if (otherExprLayout != null && otherExprEdit != null) {
            if (otherExprLayout.getVisibility() == View.VISIBLE && otherExprEdit.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(otherExprEdit.getText())) {
                    isValid = false;
                    reportErrorField(otherExprEdit);
                }
            }
        } else {
            reportErrorField(otherExprEdit);
            isValid = false;
        }

        // At least one visible QA box must be checked. Boxes hidden because their item text is
        // empty are not counted, even when checked.
        if (qaCheckLayout != null) {
            boolean childValidFlag = false;
            for (int i = 0; i < qaCheckLayout.getChildCount(); i++) {
                View childView = qaCheckLayout.getChildAt(i);
                if (childView instanceof AppCompatCheckBox && qaCheckLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                    boolean isChecked = ((AppCompatCheckBox) childView).isChecked();
                    if (isChecked) {
                        childValidFlag = true;
                        break;
                    }
                }
            }
            if(!childValidFlag){
                reportErrorField(qaCheckLayout);
                isValid = false;
            }
        } else {
            reportErrorField(qaCheckLayout);
            isValid = false;
        }

        // A hidden A-share group passes with nothing checked. A visible one needs either the yes
        // button or the no button.
        if (ashareGroup != null) {
            if (ashareGroup.getVisibility() == View.VISIBLE && ashareGroup.getCheckedRadioButtonId() != R.id.rb_need_ashare_y && ashareGroup.getCheckedRadioButtonId() != R.id.rb_need_ashare_n) {
                isValid = false;
                reportErrorField(ashareGroup);
            }
        } else {
            isValid = false;
            reportErrorField(ashareGroup);
        }

        // For "yes", the payee name must be filled, each currency box must pass its own check, and
        // the three boxes may not all be empty. For example, filling only HKD still passes the
        // last rule, provided the USD and CNY boxes pass their own checks. Choosing "no" needs
        // nothing further.
        if (bankAccGroup != null && bankAccGroup.getCheckedRadioButtonId() != -1) {
            if (bankAccGroup.getCheckedRadioButtonId() == R.id.rb_bank_acc_y) {
                if (hkdBankBox == null || usdBankBox == null || cnyBankBox == null) {
                    isValid = false;
                    reportErrorField(hkdBankBox);
                }
                if (payeeNameEdit == null || TextUtils.isEmpty(payeeNameEdit.getText())) {
                    isValid = false;
                    reportErrorField(payeeNameEdit);
                }
                if (!hkdBankBox.isViewDataValid() || !usdBankBox.isViewDataValid() || !cnyBankBox.isViewDataValid()) {
                    isValid = false;
                    reportErrorField(hkdBankBox);
                }
                if (hkdBankBox.isEmpty() && usdBankBox.isEmpty() && cnyBankBox.isEmpty()) {
                    reportErrorField(hkdBankBox);
                    isValid = false;
                }
            }
        } else {
            reportErrorField(bankAccGroup);
            isValid = false;
        }

        // One toast covers every failed field. The error markers themselves come from the
        // reportErrorField calls above.
        if (!isValid) {
            Toast.makeText(getContext(), context.getString(R.string.need_write_alert), Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    @Override
    public int getLayoutRes() {
        // The ids looked up in onViewInit are expected in this layout.
        return R.layout.bs_accreg_step3;
    }

    @Override
    public void onViewInit(Context context,View view) {
        // findViewById returns null for any id missing from the layout. That field then stays
        // null, and the other methods treat it as absent or, in validation, as invalid.
        incomeSpinner = view.findViewById(R.id.sp_income_option);
        assetSpinner = view.findViewById(R.id.sp_asset_option);

        residenceGroup = view.findViewById(R.id.rg_residential);
        targetGroup = view.findViewById(R.id.rg_target);
        objectiveOtherLayout = view.findViewById(R.id.ll_objective_other);
        objectiveOtherEdit = view.findViewById(R.id.et_objective_other);
        otherExprLayout = view.findViewById(R.id.ll_name_of_other_expr);
        otherExprEdit = view.findViewById(R.id.et_name_of_other_expr);
        propertyAddressLayout = view.findViewById(R.id.ll_owned_properties_address);
        propertyAddress1Edit = view.findViewById(R.id.et_owned_properties_address_1);
        propertyAddress2Edit = view.findViewById(R.id.et_owned_properties_address_2);
        propertyAddress3Edit = view.findViewById(R.id.et_owned_properties_address_3);
        propertyAddress4Edit = view.findViewById(R.id.et_owned_properties_address_4);

        experienceCheckLayout = view.findViewById(R.id.cb_accreg_exp_ll);
        experienceSpinnerLayout = view.findViewById(R.id.sp_accreg_exp_ll);
        qaCheckLayout = view.findViewById(R.id.cb_accreg_know_ll);

        ashareLabel = view.findViewById(R.id.tv_need_ashare);
        ashareGroup = view.findViewById(R.id.rg_need_ashare);
        bankAccGroup = view.findViewById(R.id.rg_bank_acc);
        bankAccNoLabel = view.findViewById(R.id.tv_bank_acc_n);
        bankAccLayout = view.findViewById(R.id.bank_acc_ll);
        hkdBankBox = view.findViewById(R.id.bank_account_hkd);
        usdBankBox = view.findViewById(R.id.bank_account_usd);
        cnyBankBox = view.findViewById(R.id.bank_account_rmb);
        payeeNameEdit = view.findViewById(R.id.et_bank_acc_username);
    }

    @Override
    public void onViewReactionSet(Context context,View view) {
        if (propertyAddress1Edit != null) {
            // setFilters replaces the whole array, so the filters already on the edit are copied
            // first and CharacterInputFilter is added last. The same is done for each of the four
            // lines.
            List<InputFilter> currentFilters = new ArrayList<>();
            Collections.addAll(currentFilters, propertyAddress1Edit.getFilters());
            currentFilters.add(new CharacterInputFilter());
            propertyAddress1Edit.setFilters(currentFilters.toArray(new InputFilter[0]));
        }

        if (propertyAddress2Edit != null) {
            List<InputFilter> currentFilters = new ArrayList<>();
            Collections.addAll(currentFilters, propertyAddress2Edit.getFilters());
            currentFilters.add(new CharacterInputFilter());
            propertyAddress2Edit.setFilters(currentFilters.toArray(new InputFilter[0]));
        }

        if (propertyAddress3Edit != null) {
            List<InputFilter> currentFilters = new ArrayList<>();
            Collections.addAll(currentFilters, propertyAddress3Edit.getFilters());
            currentFilters.add(new CharacterInputFilter());
            propertyAddress3Edit.setFilters(currentFilters.toArray(new InputFilter[0]));
        }

        if (propertyAddress4Edit != null) {
            List<InputFilter> currentFilters = new ArrayList<>();
            Collections.addAll(currentFilters, propertyAddress4Edit.getFilters());
            currentFilters.add(new CharacterInputFilter());
            propertyAddress4Edit.setFilters(currentFilters.toArray(new InputFilter[0]));
        }

        if (assetSpinner != null) {
            // The adapter is attached once here. Later, updateAssetOption changes only its backing
            // list and notifies it.
            assetSpinner.setAdapter(assetAdapter);
        }

        if (residenceGroup != null) {
            residenceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (propertyAddressLayout != null) {
                        // Statuses 1 and 3 are the ones retrieveAccRegFormUI saves as selfown and
                        // mortgage, the only cases where a property address is collected.
                        propertyAddressLayout.setVisibility(checkedId == R.id.rb_residential_status1 || checkedId == R.id.rb_residential_status3 ? View.VISIBLE : View.GONE);
                    }

                }
            });
        }

        if (targetGroup != null) {
            targetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (objectiveOtherLayout != null) {
                        // The free-text objective is shown only for status 4, which is the same
                        // condition validation uses to require it.
                        objectiveOtherLayout.setVisibility(checkedId == R.id.rb_target_status4 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

        if (bankAccGroup != null) {
            bankAccGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (bankAccNoLabel != null) {
                        // When the group is cleared, checkedId is -1, and both the label and the
                        // bank layout end up hidden.
                        bankAccNoLabel.setVisibility(checkedId == R.id.rb_bank_acc_n ? View.VISIBLE : View.GONE);
                    }
                    if(bankAccLayout!=null){
                        bankAccLayout.setVisibility(checkedId == R.id.rb_bank_acc_y?View.VISIBLE:View.GONE);
                    }
                }
            });
        }

    }


    @Override
    public AccRegFormObject retrieveAccRegFormUI(AccRegFormObject baseObj) {
        // The try covers an index outside annualIncomeValues. For example, getSelectedItemPosition
        // returns -1 before updateIncomeOption has run, and get(-1) throws. In that case
        // annualIncome keeps its previous value.
        try {
            if (incomeSpinner != null) {
                String value = annualIncomeValues.get(incomeSpinner.getSelectedItemPosition());
                baseObj.setAnnualIncome(value);
            }
        } catch (Exception e) {

        }
        String value = null;
        if (assetSpinner != null) {
            // getItem returns null when the asset list is empty, and the value then falls back to
            // "".
            AccRegFormOptionObject selectedItem = assetAdapter.getItem(assetSpinner.getSelectedItemPosition());
            if (selectedItem != null) {
                value = selectedItem.getVal();
            }
        }
        baseObj.setNetAsset(TextUtils.isEmpty(value) ? "" : value);
        if (residenceGroup != null) {
            // The saved strings are the enum constant names, which updateUIData reads back without
            // regard to case.
            if (residenceGroup.getCheckedRadioButtonId() == R.id.rb_residential_status1) {
                baseObj.setOwnershipOfResidence(OwnershipOfResidence.selfown.name());
            } else if (residenceGroup.getCheckedRadioButtonId() == R.id.rb_residential_status2) {
                baseObj.setOwnershipOfResidence(OwnershipOfResidence.rent.name());
            } else if (residenceGroup.getCheckedRadioButtonId() == R.id.rb_residential_status3) {
                baseObj.setOwnershipOfResidence(OwnershipOfResidence.mortgage.name());
            } else if (residenceGroup.getCheckedRadioButtonId() == R.id.rb_residential_status4) {
                baseObj.setOwnershipOfResidence(OwnershipOfResidence.withfamily.name());
            } else {
                baseObj.setOwnershipOfResidence("");
            }
        }
        String address1 = null;
        String address2 = null;
        String address3 = null;
        String address4 = null;
        // Addresses are read only for self-owned or mortgaged homes. For any other status they
        // stay null and are saved as "".
        if (residenceGroup != null && (residenceGroup.getCheckedRadioButtonId() == R.id.rb_residential_status1 || residenceGroup.getCheckedRadioButtonId() == R.id.rb_residential_status3)) {
            address1 = propertyAddress1Edit == null ? null : propertyAddress1Edit.getText().toString();
            address2 = propertyAddress2Edit == null ? null : propertyAddress2Edit.getText().toString();
            address3 = propertyAddress3Edit == null ? null : propertyAddress3Edit.getText().toString();
            address4 = propertyAddress4Edit == null ? null : propertyAddress4Edit.getText().toString();
        }
        // an empty first address line blanks the remaining lines
        if (TextUtils.isEmpty(address1)) {
            address1 = "";
        }
        if (TextUtils.isEmpty(address1)) {
            address2 = "";
        }
        if (TextUtils.isEmpty(address1)) {
            address3 = "";
        }
        if (TextUtils.isEmpty(address1)) {
            address4 = "";
        }
        // For example, if address1 is empty and address2 is "Flat B", all four lines are saved as
        // "", because of the blanking above.
        baseObj.setOwnedPropertiesAddr1(TextUtils.isEmpty(address1) ? "" : address1);
        baseObj.setOwnedPropertiesAddr2(TextUtils.isEmpty(address2) ? "" : address2);
        baseObj.setOwnedPropertiesAddr3(TextUtils.isEmpty(address3) ? "" : address3);
        baseObj.setOwnedPropertiesAddr4(TextUtils.isEmpty(address4) ? "" : address4);
        // Both values start as "", so an unchecked group or a change away from Other clears any
        // free text saved earlier.
        String objective = "";
        String objectiveOther = "";
        if (targetGroup != null) {
            if (targetGroup.getCheckedRadioButtonId() == R.id.rb_target_status1) {
                objective = Objective.Growth.name();
            } else if (targetGroup.getCheckedRadioButtonId() == R.id.rb_target_status2) {
                objective = Objective.Interest.name();
            } else if (targetGroup.getCheckedRadioButtonId() == R.id.rb_target_status3) {
                objective = Objective.Hedge.name();
            } else if (targetGroup.getCheckedRadioButtonId() == R.id.rb_target_status4) {
                objective = Objective.Other.name();
                if (objectiveOtherEdit != null && !TextUtils.isEmpty(objectiveOtherEdit.getText())) {
                    objectiveOther = objectiveOtherEdit.getText().toString();
                }
            }
        }
        baseObj.setObjective(objective);
        baseObj.setObjectiveOther(objectiveOther);
        // Separate counters for Experience and QA let the nth item of each type map to the nth
        // child of its layout. This matches the order in which updateServiceYearOption built the
        // rows. Items of any other type are skipped.
        if (baseObj.getAccRegGeneralItems() != null) {
            List<AccRegGeneralItem> genItemList = baseObj.getAccRegGeneralItems();
            int expIndex = 0;
            int qaIndex = 0;
            for (AccRegGeneralItem item : genItemList) {
                if (AccRegGeneralItemType.Experience.name().equalsIgnoreCase(item.getItemType())) {
                    if (experienceCheckLayout != null && experienceCheckLayout.getChildCount() > expIndex && experienceCheckLayout.getChildAt(expIndex) instanceof AppCompatCheckBox) {
                        item.setSelected(((AppCompatCheckBox) experienceCheckLayout.getChildAt(expIndex)).isChecked());
                        // The "Others" item stores "1" in extended1 and copies the typed name into
                        // nameOfOtherExpr. Unchecking it clears both.
                        if ("Others".equalsIgnoreCase(item.getVal())) {//with other input
                            if(item.getSelected()){
                                item.setExtended1("1");
                                if(otherExprEdit!=null) {
                                    baseObj.setNameOfOtherExpr(otherExprEdit.getText() == null?"":otherExprEdit.getText().toString());
                                }
                            } else {
                                item.setExtended1("");
                                baseObj.setNameOfOtherExpr("");
                            }
                        } else {
                            // Other items store the year spinner's position as text. For example,
                            // position 3 is saved as "3", while position 0 or an unchecked box is
                            // saved as "". bindItem later reads that number back as a spinner
                            // position.
                            if (((AppCompatCheckBox) experienceCheckLayout.getChildAt(expIndex)).isChecked()) {
                                if (experienceSpinnerLayout != null && experienceSpinnerLayout.getChildCount() > expIndex && experienceSpinnerLayout.getChildAt(expIndex) instanceof ExperienceYearView) {
                                    int selectIndex = ((ExperienceYearView) experienceSpinnerLayout.getChildAt(expIndex)).getSelectedIndex();
                                    if (selectIndex > 0) {
                                        item.setExtended1(String.valueOf(selectIndex));
                                    } else {
                                        item.setExtended1("");
                                    }
                                }
                            } else {
                                item.setExtended1("");
                            }
                        }
                    }
                    // The counter advances even when no matching child exists, so the items that
                    // follow stay lined up with their own rows.
                    expIndex++;
                } else if (AccRegGeneralItemType.QA.name().equalsIgnoreCase(item.getItemType())) {
                    if (qaCheckLayout != null && qaCheckLayout.getChildCount() > qaIndex && qaCheckLayout.getChildAt(qaIndex) instanceof AppCompatCheckBox) {
                        // A hidden QA box leaves the item's selected flag as it was loaded.
                        if(qaCheckLayout.getChildAt(qaIndex).getVisibility() == View.VISIBLE) {
                            item.setSelected(((AppCompatCheckBox) qaCheckLayout.getChildAt(qaIndex)).isChecked());
                        }
                    }
                    qaIndex++;
                }
            }
        }
        // The A-share answer is encoded as "1" for yes, "0" for no and "" for no answer, the same
        // codes updateUIData reads.
        if (ashareGroup != null && ashareGroup.getCheckedRadioButtonId() == R.id.rb_need_ashare_y) {
            baseObj.setIsTradeChinaA("1");
        } else if (ashareGroup != null && ashareGroup.getCheckedRadioButtonId() == R.id.rb_need_ashare_n) {
            baseObj.setIsTradeChinaA("0");
        } else {
            baseObj.setIsTradeChinaA("");
        }
        // For "yes", the first account with ordering 0 is updated, or a new one is created when
        // the list is null or empty. If the list has entries but none with ordering 0, no account
        // is changed.
        if (bankAccGroup != null && bankAccGroup.getCheckedRadioButtonId() == R.id.rb_bank_acc_y) {
            baseObj.setHasHKBankAccount("1");
            if (baseObj.getAccRegBankAccounts() != null && baseObj.getAccRegBankAccounts().size() > 0) {
                List<BankAccountObject> accountList = baseObj.getAccRegBankAccounts();
                for (BankAccountObject accountObject : accountList) {
                    if (accountObject.getOrdering() == 0) {
                        if (payeeNameEdit != null && payeeNameEdit.getText() != null) {
                            accountObject.setPayeeName(payeeNameEdit.getText().toString());
                        }
                        //HKD
                        if (hkdBankBox != null) {
                            accountObject.setHKDBankCode(hkdBankBox.getSelectedBankCode());
                            String accountNumber = hkdBankBox.getAccountNumber();
                            accountObject.setHKDBankAcc(TextUtils.isEmpty(accountNumber) ? "" : accountNumber);
                            // The other-bank text is saved only when that box has its "other"
                            // option picked. Otherwise "" is saved.
                            accountObject.setHKDBankOther(hkdBankBox.isOtherBankOptionPicked() ? hkdBankBox.getSelectedOtherBankValue() : "");
                        }
                        //USD
                        if (usdBankBox != null) {
                            accountObject.setUSDBankCode(usdBankBox.getSelectedBankCode());
                            String accountNumber = usdBankBox.getAccountNumber();
                            accountObject.setUSDBankAcc(TextUtils.isEmpty(accountNumber) ? "" : accountNumber);
                            accountObject.setUSDBankOther(usdBankBox.isOtherBankOptionPicked() ? usdBankBox.getSelectedOtherBankValue() : "");
                        }
                        //CNY
                        if (cnyBankBox != null) {
                            accountObject.setCNYBankCode(cnyBankBox.getSelectedBankCode());
                            String accountNumber = cnyBankBox.getAccountNumber();
                            accountObject.setCNYBankAcc(TextUtils.isEmpty(accountNumber) ? "" : accountNumber);
                            accountObject.setCNYBankOther(cnyBankBox.isOtherBankOptionPicked() ? cnyBankBox.getSelectedOtherBankValue() : "");
                        }
                        // Only the first account with ordering 0 is written, and any others in the
                        // list are left as they are.
                        break;
                    }
                }
            } else {
                //create a bankAccount
                BankAccountObject accountObject = new BankAccountObject();
                // Ordering 0 lets a later call find and update this account instead of adding
                // another one.
                accountObject.setOrdering(0);
                if (payeeNameEdit != null && payeeNameEdit.getText() != null) {
                    accountObject.setPayeeName(payeeNameEdit.getText().toString());
                }
                if (hkdBankBox != null) {
                    accountObject.setHKDBankCode(hkdBankBox.getSelectedBankCode());
                    String accountNumber = hkdBankBox.getAccountNumber();
                    accountObject.setHKDBankAcc(TextUtils.isEmpty(accountNumber) ? "" : accountNumber);
                    accountObject.setHKDBankOther(hkdBankBox.isOtherBankOptionPicked() ? hkdBankBox.getSelectedOtherBankValue() : "");
                }
                if (usdBankBox != null) {
                    accountObject.setUSDBankCode(usdBankBox.getSelectedBankCode());
                    String accountNumber = usdBankBox.getAccountNumber();
                    accountObject.setUSDBankAcc(TextUtils.isEmpty(accountNumber) ? "" : accountNumber);
                    accountObject.setUSDBankOther(usdBankBox.isOtherBankOptionPicked() ? usdBankBox.getSelectedOtherBankValue() : "");
                }
                if (cnyBankBox != null) {
                    accountObject.setCNYBankCode(cnyBankBox.getSelectedBankCode());
                    String accountNumber = cnyBankBox.getAccountNumber();
                    accountObject.setCNYBankAcc(TextUtils.isEmpty(accountNumber) ? "" : accountNumber);
                    accountObject.setCNYBankOther(cnyBankBox.isOtherBankOptionPicked() ? cnyBankBox.getSelectedOtherBankValue() : "");
                }
                ArrayList<BankAccountObject> accountList = new ArrayList<>();
                accountList.add(accountObject);
                baseObj.setAccRegBankAccounts(accountList);
            }
        } else if (bankAccGroup != null && bankAccGroup.getCheckedRadioButtonId() == R.id.rb_bank_acc_n) {
            // "No" stores "0" but leaves any existing bank accounts in the list untouched.
            baseObj.setHasHKBankAccount("0");
        } else {
            baseObj.setHasHKBankAccount("");
        }
        return baseObj;
    }

    /**
     * The constant names are the exact strings stored in the form object, so renaming one changes
     * both the saved data and what updateUIData can match.
     */
    public enum OwnershipOfResidence {
        selfown,
        rent,
        mortgage,
        withfamily
    }

    /**
     * Saved by name in retrieveAccRegFormUI and matched without regard to case in updateUIData.
     */
    public enum Objective {
        Growth,
        Interest,
        Hedge,
        Other
    }

    /**
     * Compared against AccRegGeneralItem.getItemType without regard to case, so for example
     * "experience" and "EXPERIENCE" both match.
     */
    public enum AccRegGeneralItemType {
        Experience,
        QA
    }

    @Override
    public void updateUIData(AccRegFormObject baseObj) {

        //1st residence
        if (residenceGroup != null) {
            if (OwnershipOfResidence.selfown.name().equalsIgnoreCase(baseObj.getOwnershipOfResidence())) {
                residenceGroup.check(R.id.rb_residential_status1);
            } else if (OwnershipOfResidence.rent.name().equalsIgnoreCase(baseObj.getOwnershipOfResidence())) {
                residenceGroup.check(R.id.rb_residential_status2);
            } else if (OwnershipOfResidence.mortgage.name().equalsIgnoreCase(baseObj.getOwnershipOfResidence())) {
                residenceGroup.check(R.id.rb_residential_status3);
            } else if (OwnershipOfResidence.withfamily.name().equalsIgnoreCase(baseObj.getOwnershipOfResidence())) {
                residenceGroup.check(R.id.rb_residential_status4);
            } else {
                residenceGroup.clearCheck();
            }
        }
        if (propertyAddressLayout != null) {
            boolean selfownFlag = OwnershipOfResidence.selfown.name().equalsIgnoreCase(baseObj.getOwnershipOfResidence());
            boolean mortgageFlag = OwnershipOfResidence.mortgage.name().equalsIgnoreCase(baseObj.getOwnershipOfResidence());
            // This uses the same selfown-or-mortgage rule that the residence listener applies to
            // statuses 1 and 3.
            propertyAddressLayout.setVisibility(selfownFlag || mortgageFlag ? View.VISIBLE : View.GONE);
        }
        if (propertyAddress1Edit != null) {
            propertyAddress1Edit.setText(TextUtils.isEmpty(baseObj.getOwnedPropertiesAddr1()) ? "" : baseObj.getOwnedPropertiesAddr1());
        }
        if (propertyAddress2Edit != null) {
            propertyAddress2Edit.setText(TextUtils.isEmpty(baseObj.getOwnedPropertiesAddr2()) ? "" : baseObj.getOwnedPropertiesAddr2());
        }
        if (propertyAddress3Edit != null) {
            propertyAddress3Edit.setText(TextUtils.isEmpty(baseObj.getOwnedPropertiesAddr3()) ? "" : baseObj.getOwnedPropertiesAddr3());
        }
        if (propertyAddress4Edit != null) {
            propertyAddress4Edit.setText(TextUtils.isEmpty(baseObj.getOwnedPropertiesAddr4()) ? "" : baseObj.getOwnedPropertiesAddr4());
        }
        //2nd
        if (targetGroup != null) {
            if (Objective.Growth.name().equalsIgnoreCase(baseObj.getObjective())) {
                targetGroup.check(R.id.rb_target_status1);
            } else if (Objective.Interest.name().equalsIgnoreCase(baseObj.getObjective())) {
                targetGroup.check(R.id.rb_target_status2);
            } else if (Objective.Hedge.name().equalsIgnoreCase(baseObj.getObjective())) {
                targetGroup.check(R.id.rb_target_status3);
            } else if (Objective.Other.name().equalsIgnoreCase(baseObj.getObjective())) {
                targetGroup.check(R.id.rb_target_status4);
            } else {
                targetGroup.clearCheck();
            }
        }
        if (objectiveOtherLayout != null) {
            objectiveOtherLayout.setVisibility(Objective.Other.name().equalsIgnoreCase(baseObj.getObjective()) ? View.VISIBLE : View.GONE);
        }
        if (otherExprEdit != null) {
            otherExprEdit.setText(!TextUtils.isEmpty(baseObj.getNameOfOtherExpr()) ? baseObj.getNameOfOtherExpr() : "");
        }
        if (objectiveOtherEdit != null) {
            objectiveOtherEdit.setText(!TextUtils.isEmpty(baseObj.getObjectiveOther()) ?
                    baseObj.getObjectiveOther() : "");
        }
        //3rd
        boolean foundAShareFlag = false;
        if (baseObj.getAccRegAccountTypes() != null) {
            for (AccRegAccountType accType : baseObj.getAccRegAccountTypes()) {
                // contains() matches the letter anywhere in the code, so any selected type whose
                // code includes "A" or "M" shows the question. The loop stops at the first match.
                if (accType.getCode().contains("A") || accType.getCode().contains("M")) {
                    if ("1".equals(accType.getSelected())) {
                        foundAShareFlag = true;
                        if (ashareLabel != null) {
                            ashareLabel.setVisibility(View.VISIBLE);
                        }
                        if (ashareGroup != null) {
                            ashareGroup.setVisibility(View.VISIBLE);
                            if ("1".equals(baseObj.getIsTradeChinaA())) {
                                ashareGroup.check(R.id.rb_need_ashare_y);
                            } else if ("0".equals(baseObj.getIsTradeChinaA())) {
                                ashareGroup.check(R.id.rb_need_ashare_n);
                            } else {
                                ashareGroup.clearCheck();
                            }
                        }
                        break;
                    }
                }
            }
        }
        // When no such type is selected, the group is hidden and cleared, so validation skips it
        // and retrieveAccRegFormUI saves "".
        if (!foundAShareFlag) {
            if (ashareLabel != null) {
                ashareLabel.setVisibility(View.GONE);
            }
            if (ashareGroup != null) {
                ashareGroup.setVisibility(View.GONE);
            }
            if (ashareGroup != null) {
                ashareGroup.clearCheck();
            }
        }
        //4th
        if (payeeNameEdit != null) {
            // The payee defaults to the English name, then to the user name, then to "". The field
            // is disabled, and updateBankOption may later replace its text with a saved payee.
            payeeNameEdit.setText(baseObj.getEngName() == null?(baseObj.getUserName()==null?"":baseObj.getUserName()):baseObj.getEngName());
            payeeNameEdit.setEnabled(false);
        }
        // "0" and "1" select no and yes. Any other value clears the group and hides both the label
        // and the bank layout.
        if ("0".equals(baseObj.getHasHKBankAccount())) {
            if (bankAccGroup != null) {
                bankAccGroup.check(R.id.rb_bank_acc_n);
            }
            if (bankAccNoLabel != null) {
                bankAccNoLabel.setVisibility(View.VISIBLE);
            }
            if (bankAccLayout != null) {
                bankAccLayout.setVisibility(View.GONE);
            }
        } else if ("1".equals(baseObj.getHasHKBankAccount())) {
            if (bankAccGroup != null) {
                bankAccGroup.check(R.id.rb_bank_acc_y);
            }
            if (bankAccNoLabel != null) {
                bankAccNoLabel.setVisibility(View.GONE);
            }
            if (bankAccLayout != null) {
                bankAccLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (bankAccGroup != null) {
                bankAccGroup.clearCheck();
            }
            if (bankAccNoLabel != null) {
                bankAccNoLabel.setVisibility(View.GONE);
            }
            if (bankAccLayout != null) {
                bankAccLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the saved netAsset value in the new list, or uses position 0 if it is absent or empty.
     * For example, asset "B" in the options [X, A, B] gives position 2. The cache is replaced and
     * the adapter notified before setSelection, so the position refers to the new list.
     */
    public void updateAssetOption(final AccRegFormObject object,List<AccRegFormOptionObject> assetOptions) {
        int pos = 0;
        String asset = object.getNetAsset() != null ? object.getNetAsset() : "";
        if (!TextUtils.isEmpty(asset)) {
            for (AccRegFormOptionObject option : assetOptions) {
                if ((asset).equals(option.getVal())) {
                    pos = assetOptions.indexOf(option);
                    break;
                }
            }
        }
        // The lock is on the asset list itself, which differs from the Step3.class lock used for
        // the service-year list.
        synchronized (this.assetOptions) {
            this.assetOptions.clear();
            this.assetOptions.addAll(assetOptions);
            assetAdapter.notifyDataSetChanged();
        }
        if (assetSpinner != null) {
            assetSpinner.setSelection(pos);
        }
    }

    /**
     * Reads the first stored account by list position, not by ordering. Each currency box gets its
     * account number, the bank option list and its bank code, with null turned into "". The payee
     * is taken from the saved payee, then the English name, then "". With no stored accounts,
     * nothing changes.
     */
    public void updateBankOption(final AccRegFormObject object, List<AccRegFormOptionObject> options) {
        if (object.getAccRegBankAccounts() != null && object.getAccRegBankAccounts().size() > 0) {
            BankAccountObject accountObject = object.getAccRegBankAccounts().get(0);
            if (payeeNameEdit != null) {
                payeeNameEdit.setText(!TextUtils.isEmpty(accountObject.getPayeeName()) ? accountObject.getPayeeName() : !TextUtils.isEmpty(object.getEngName()) ? object.getEngName() : "");
            }
            String hkdCode = accountObject.getHKDBankCode();
            if(hkdBankBox != null){
                hkdBankBox.update(accountObject.getHKDBankAcc() == null ? "" : accountObject.getHKDBankAcc(), options, hkdCode == null ? "" : hkdCode);
            }

            String cnyCode = accountObject.getCNYBankCode();
            if(cnyBankBox != null){
                cnyBankBox.update(accountObject.getCNYBankAcc() == null ? "" : accountObject.getCNYBankAcc(), options, cnyCode == null ? "" : cnyCode);
            }

            String usdCode = accountObject.getUSDBankCode();
            if(usdBankBox != null){
                usdBankBox.update(accountObject.getUSDBankAcc() == null ? "" : accountObject.getUSDBankAcc(), options, usdCode == null ? "" : usdCode);
            }
        }
    }

    /**
     * Runs later on the view's message queue, so the spinner and annualIncomeValues are replaced
     * on the UI thread. Null options are skipped in both the label list and the value list, which
     * keeps them aligned. For example, options [null, {T1,v1}, {T2,v2}] with saved income v2 give
     * labels [T1, T2] and position 1.
     */
    public void updateIncomeOption(final AccRegFormObject object, final List<AccRegFormOptionObject> options) {
        post(new Runnable() {
            @Override
            public void run() {
                List<String> strings = new ArrayList<>(options.size());
                String income = object.getAnnualIncome() != null ? object.getAnnualIncome() : "";
                annualIncomeValues.clear();
                int pos = 0;
                for (AccRegFormOptionObject option : options) {
                    if (option != null) {
                        strings.add(option.getText());
                        annualIncomeValues.add(option.getVal() != null ? option.getVal() : "");
                        // The loop never breaks, so if several options share the saved value, the
                        // last one is selected.
                        if (income.equals(option.getVal())) {
                            pos = strings.size() - 1;
                        }
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item_layout, strings.toArray(new String[0]));
                adapter.setDropDownViewResource(R.layout.simple_spinner_item_layout);
                if (incomeSpinner != null) {
                    incomeSpinner.setAdapter(adapter);
                    incomeSpinner.setSelection(pos);
                }
            }
        });
    }

    /**
     * Works like updateBankOption, but passes each currency's saved other-bank value so that each
     * box can restore its "other bank" choice.
     */
    public void updateOtherBankOption(final AccRegFormObject object, List<AccRegFormOptionObject> options) {
        if (object.getAccRegBankAccounts() != null && object.getAccRegBankAccounts().size() > 0) {
            BankAccountObject accountObject = object.getAccRegBankAccounts().get(0);
            if (payeeNameEdit != null) {
                payeeNameEdit.setText(!TextUtils.isEmpty(accountObject.getPayeeName()) ? accountObject.getPayeeName() : !TextUtils.isEmpty(object.getEngName()) ? object.getEngName() : "");
            }

            String hkdOther = accountObject.getHKDBankOther();
            if(hkdBankBox != null){
                hkdBankBox.updateOtherBankOption(options, hkdOther == null ? "" : hkdOther);
            }

            String cnyOther = accountObject.getCNYBankOther();
            if(cnyBankBox != null){
                cnyBankBox.updateOtherBankOption(options, cnyOther == null ? "" : cnyOther);
            }

            String usdOther = accountObject.getUSDBankOther();
            if(usdBankBox != null){
                usdBankBox.updateOtherBankOption(options, usdOther == null ? "" : usdOther);
            }
        }
    }

    /**
     * Replaces the shared year options, rebuilds the experience and QA rows from scratch, and then
     * fixes the QA box states. Calling it again discards every earlier row and listener.
     */
    public void updateServiceYearOption(final AccRegFormObject object, List<AccRegFormOptionObject> options) {
        synchronized (Step3.class) {
            serviceYearOptions.clear();
            serviceYearOptions.addAll(options);
            serviceYearAdapter.notifyDataSetChanged();
        }
        // With no general items, the cached year options are still replaced, but the existing rows
        // are kept.
        if (object.getAccRegGeneralItems() != null) {
            List<AccRegGeneralItem> accRegGeneralItems = object.getAccRegGeneralItems();
            if (experienceCheckLayout != null) {
                experienceCheckLayout.removeAllViews();
            }
            if (qaCheckLayout != null) {
                qaCheckLayout.removeAllViews();
            }
            if (experienceSpinnerLayout != null) {
                experienceSpinnerLayout.removeAllViews();
            }
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            for (final AccRegGeneralItem a : accRegGeneralItems) {
                if (AccRegGeneralItemType.Experience.name().equalsIgnoreCase(a.getItemType())) {
                    final AppCompatCheckBox check = (AppCompatCheckBox) layoutInflater.inflate(R.layout.bs_checkbox_layout, experienceCheckLayout, false);
                    check.setText(a.getText());
                    // The tag holds the item value, such as "Shares" or "Others".
                    // updateExperienceChecks reads these tags.
                    check.setTag(a.getVal());
                    if (experienceCheckLayout != null) {
                        experienceCheckLayout.addView(check);
                    }
                    // Each experience row gets its own year view. The constructor hides it, and
                    // the checkbox listener shows it.
                    final ExperienceYearView experienceYear = new ExperienceYearView(getContext());
                    experienceYear.setAdapter2(serviceYearAdapter);
                    experienceYear.setOnYearSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // A pick on the year spinner writes the option's value into extended1.
                            // retrieveAccRegFormUI later overwrites extended1 with the spinner
                            // position.
                            a.setExtended1(serviceYearAdapter.getItem(position).getVal());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    if (experienceSpinnerLayout != null) {
                        experienceSpinnerLayout.addView(experienceYear);
                    }
                    // bindItem runs after the adapter is set, so its setSelection applies to the
                    // loaded year options.
                    experienceYear.bindItem(a);

                    // The "Others" box toggles otherExprLayout instead of its year view. That year
                    // view therefore stays hidden, and validation skips it.
                    if (("Others").equalsIgnoreCase(a.getVal())) {
                        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (otherExprLayout != null) {
                                    otherExprLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                                }
                                Step3.this.updateExperienceChecks();
                            }
                        });
                    } else {
                        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (experienceSpinnerLayout != null) {
                                    experienceYear.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                                }
                                Step3.this.updateExperienceChecks();
                            }
                        });
                    }
                    // The state is restored after the listener is attached, so a saved true fires
                    // it and shows the year view or the other-name field. A saved false fires
                    // nothing, and the row stays hidden by default.
                    check.setChecked(a.getSelected());
                } else if (AccRegGeneralItemType.QA.name().equalsIgnoreCase(a.getItemType())) {
                    AppCompatCheckBox check = (AppCompatCheckBox) layoutInflater.inflate(R.layout.bs_checkbox_layout, experienceCheckLayout, false);
                    check.setText(a.getText());
                    check.setTag(a.getVal());
                    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Step3.this.autoCheckQaD();
                        }
                    });
                    // A QA item with empty text is hidden, and validation and retrieveAccRegFormUI
                    // then ignore it.
                    if(TextUtils.isEmpty(a.getText())){
                        check.setVisibility(View.GONE);
                    }else{
                        check.setVisibility(View.VISIBLE);
                    }
                    check.setChecked(a.getSelected());
                    qaCheckLayout.addView(check);
                }
            }
            // Runs once after all rows exist, so the QA locks and checks match the restored
            // experience boxes.
            updateExperienceChecks();
        }
    }


    // Adjusts the knowledge answers to the experience items that are checked
    private void updateExperienceChecks() {
        // Sorts the checked experience tags into a case. Any of CBBC, Warrants, Futures or Options
        // gives type2. Otherwise, any tag other than Shares gives type3, and only Shares or
        // nothing gives type1. For example, {Shares, Funds} gives type3, and {} gives type1.
        bsCase assessType = null;
        ArrayList<String> allSelList = new ArrayList<String>();
        // Both layouts must have children, so nothing happens before updateServiceYearOption has
        // built the rows.
        if (experienceCheckLayout != null && qaCheckLayout != null && experienceCheckLayout.getChildCount() > 0 && qaCheckLayout.getChildCount() > 0) {
            // Any exception is swallowed, which leaves the QA boxes as far as the loop got.
            // Because setChecked fires the QA listeners, autoCheckQaD also runs during these
            // loops.
            try{
                for (int i = 0; i < experienceCheckLayout.getChildCount(); i++) {
                    if(experienceCheckLayout.getChildAt(i) instanceof AppCompatCheckBox) {
                        AppCompatCheckBox exQACheck = (AppCompatCheckBox) experienceCheckLayout.getChildAt(i);
                        if (exQACheck.isChecked()) {
                            allSelList.add(exQACheck.getTag().toString());
                        }
                    }
                }

                if (allSelList.contains("CBBC") || allSelList.contains("Warrants") || allSelList.contains("Futures") || allSelList.contains("Options")) {
                    assessType = bsCase.type2;
                } else {
                    boolean foundNonShares = false;
                    for (String selVal : allSelList) {
                        if (!"Shares".equalsIgnoreCase(selVal)) {
                            foundNonShares = true;
                            break;
                        }
                    }
                    assessType = foundNonShares ? bsCase.type3 : bsCase.type1;
                }

                switch (assessType) {
                    // type1 locks every QA box and leaves only the box tagged "e" checked.
                    case type1:
                        for (int i = 0; i < qaCheckLayout.getChildCount(); i++) {
                            if (qaCheckLayout.getChildAt(i) instanceof AppCompatCheckBox) {
                                AppCompatCheckBox exQACheck = (AppCompatCheckBox) qaCheckLayout.getChildAt(i);
                                exQACheck.setClickable(false);
                                if ("e".equalsIgnoreCase(exQACheck.getTag().toString())) {
                                    exQACheck.setChecked(true);
                                } else {
                                    exQACheck.setChecked(false);
                                }
                            }
                        }
                        break;
                    // type2 unchecks and locks "e" and makes the others clickable, without
                    // changing their checked state.
                    case type2:
                        for (int i = 0; i < qaCheckLayout.getChildCount(); i++) {
                            if (qaCheckLayout.getChildAt(i) instanceof AppCompatCheckBox) {
                                AppCompatCheckBox exQACheck = (AppCompatCheckBox) qaCheckLayout.getChildAt(i);
                                if ("e".equalsIgnoreCase(exQACheck.getTag().toString())) {
                                    exQACheck.setChecked(false);
                                    exQACheck.setClickable(false);
                                } else {
                                    exQACheck.setClickable(true);
                                }
                            }
                        }
                        break;
                    // type3 makes every box clickable and unchecks "e", keeping the other answers.
                    case type3:
                        for (int i = 0; i < qaCheckLayout.getChildCount(); i++) {
                            if (qaCheckLayout.getChildAt(i) instanceof AppCompatCheckBox) {
                                AppCompatCheckBox exQACheck = (AppCompatCheckBox) qaCheckLayout.getChildAt(i);
                                exQACheck.setClickable(true);
                                if ("e".equalsIgnoreCase(exQACheck.getTag().toString())) {
                                    exQACheck.setChecked(false);
                                }
                            }
                        }
                        break;
                }
            }catch (Exception e){

            }

        }

    }

    // Checking answer a, b or c also checks answer d
    private void autoCheckQaD(){
        // The first pass looks for a checked box tagged a, b or c, and the second pass checks the
        // box tagged d. Unchecking a, b or c never unchecks d. For example, checking b checks d,
        // and unchecking b later leaves d checked.
        if (qaCheckLayout != null && qaCheckLayout.getChildCount() > 0) {
            try {
                boolean isCheckedAorBOrC = false;
                for (int i = 0; i < qaCheckLayout.getChildCount(); i++) {
                    if (qaCheckLayout.getChildAt(i) instanceof AppCompatCheckBox) {
                        AppCompatCheckBox exQACheck = (AppCompatCheckBox) qaCheckLayout.getChildAt(i);
                        if (exQACheck.isChecked()) {
                            if ("a".equalsIgnoreCase(exQACheck.getTag().toString()) || "b".equalsIgnoreCase(exQACheck.getTag().toString()) || "c".equalsIgnoreCase(exQACheck.getTag().toString())) {
                                isCheckedAorBOrC = true;
                            }
                        }
                    }
                }
                if (isCheckedAorBOrC) {
                    for (int i = 0; i < qaCheckLayout.getChildCount(); i++) {
                        if (qaCheckLayout.getChildAt(i) instanceof AppCompatCheckBox) {
                            AppCompatCheckBox exQACheck = (AppCompatCheckBox) qaCheckLayout.getChildAt(i);
                            if ("d".equalsIgnoreCase(exQACheck.getTag().toString())) {
                                exQACheck.setChecked(true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Feeds the asset spinner from assetOptions. getItem returns null only when the list is empty,
     * which retrieveAccRegFormUI relies on, and every item id is 0.
     */
    private class AssetOptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return assetOptions.size();
        }


        @Override
        public AccRegFormOptionObject getItem(int position) {
            return assetOptions.size() == 0 ? null : assetOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new row is inflated only when there is none.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            if (convertView instanceof TextView) {
                ((TextView) convertView).setText(getItem(position).getText());
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown rows use the same layout and text as the selected row.
            return getView(position, convertView, parent);
        }
    }

    /**
     * One instance is shared by every year spinner, so notifyDataSetChanged in
     * updateServiceYearOption refreshes them all.
     */
    private class ServiceYearAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return serviceYearOptions.size();
        }

        @Override
        public AccRegFormOptionObject getItem(int position) {
            return serviceYearOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            if (convertView instanceof TextView) {
                ((TextView) convertView).setText(getItem(position).getText());
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }

    /**
     * Stacks a title above a year spinner. The view starts hidden, and its experience checkbox
     * listener shows it.
     */
    private static class ExperienceYearView extends LinearLayoutCompat {
        /**
         * Field initializers run after the super constructor, so getContext() already returns the
         * context passed in.
         */
        private AppCompatTextView titleView = new AppCompatTextView(getContext(), null, R.style.bs_small_text);
        private AppCompatSpinner yearSpinner;

        ExperienceYearView(Context context) {
            super(context);
            yearSpinner = (AppCompatSpinner) LayoutInflater.from(context).inflate(R.layout.bs_spinner_layout, this, false);
            setOrientation(VERTICAL);
            addView(titleView);
            addView(yearSpinner);
            setVisibility(View.GONE);
        }

        int getSelectedIndex() {
            // Validation counts any value above 0 as a chosen year.
            return yearSpinner.getSelectedItemPosition();
        }

        void setAdapter2(BaseAdapter adapter) {
            yearSpinner.setAdapter(adapter);
        }

        void setOnYearSelectedListener(AdapterView.OnItemSelectedListener listener) {
            yearSpinner.setOnItemSelectedListener(listener);
        }

        void bindItem(AccRegGeneralItem item) {
            // The title is the accreg_exp_title string formatted with the item text. It is split
            // into two colour spans at the last character.
            String text = AuxiliaryUtil.getString(R.string.accreg_exp_title, item.getText());
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // title in grey, last character in red
            int color = Color.parseColor("#899198");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(colorSpan, 0, ssb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int color2 = Color.parseColor("#ED1C24");
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(color2);
            ssb.setSpan(colorSpan2, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(ssb);
            // extended1 is taken as a spinner position only when it is all digits. For example,
            // "2" selects position 2, while empty or non-digit text selects 0. The adapter is
            // notified first so the spinner sees the current options.
            if (!TextUtils.isEmpty(item.getExtended1()) && TextUtils.isDigitsOnly(item.getExtended1())) {
                SpinnerAdapter adapter = yearSpinner.getAdapter();
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
                // A parse or selection error, such as a number too large for an int, is ignored,
                // and the spinner keeps its current position.
                try {
                    yearSpinner.setSelection(Integer.valueOf(item.getExtended1()));
                } catch (Exception e) {

                }
            } else {
                yearSpinner.setSelection(0);
            }
        }
    }


    /**
     * Holds the result of the classification in updateExperienceChecks, where each case sets a
     * different lock and check state for the QA boxes.
     */
    public enum bsCase {
        type1,
        type2,
        type3;
    }
}
