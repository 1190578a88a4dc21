/*
 * Builds the second step of an account registration form: personal, identity, address, phone,
 * employment and referrer fields, held as view references bound in onViewInit. Four flows pass
 * through it. updateUIData fills the views from an AccRegFormObject. The update…List and
 * updateCountryCodeOption methods load spinner options and select the saved value.
 * retrieveAccRegFormUI copies the views back into the same object. isViewDataValid flags missing
 * or under-age entries. Nationality and country-code spinners read the shared lists
 * nationalityOptions and countryCodes through two inner adapters; those lists are refilled on the
 * main thread after a background thread looks up the selection indexes.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.R.ViewIds;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormOptionObject;
import com.talrotia.library.mq.bs.openacc.Object.TelCountryCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Step2 extends BaseFormPart {
    /**
     * Holds the option values for businessNatureSpinner, in the same order as the labels shown in
     * that spinner, so a spinner position indexes straight into this list.
     */
    private final List<String> businessNatureOptions;
    /**
     * Option values for branchSpinner, kept parallel to the spinner's labels by updateBranchList.
     */
    private final List<String> branchOptions;
    /**
     * Option values for serviceYearSpinner, kept parallel to its labels by
     * updateServiceYearOption.
     */
    private final List<String> serviceYearOptions;

    /**
     * Container for the employer detail fields; shown or hidden to follow the selected work
     * status.
     */
    private LinearLayoutCompat workStatusLayout;
    private RadioGroup sexGroup;
    private RadioGroup idTypeGroup;
    private AppCompatEditText taxDistrictInput;
    private RadioGroup workStatusGroup;
    private AppCompatEditText employerNameInput;
    private AppCompatTextView birthdayView;
    private AppCompatEditText engNameInput;
    private AppCompatEditText idNumberInput;
    private AppCompatSpinner nationalitySpinner;
    private AppCompatEditText address1Input;
    private AppCompatEditText address2Input;
    private AppCompatEditText address3Input;
    private AppCompatEditText address4Input;
    private AppCompatEditText  rsidentPhoneInput;
    private AppCompatEditText mobileInput;
    /**
     * Shows the mobile prefix as "+" followed by the saved prefix; it is written by updateUIData
     * and not read back by retrieveAccRegFormUI.
     */
    private EditText  countryCode;
    private AppCompatEditText emailInput;
    private AppCompatEditText referrerNameInput;
    private AppCompatEditText referrerPhoneInput;
    /**
     * Created lazily by getSimpleDateFormat; use that method rather than this field, which may
     * still be null.
     */
    private SimpleDateFormat dateFormat;
    private AppCompatSpinner branchSpinner;
    /**
     * Phone-region spinners for the resident and business numbers; both use countryCodeAdapter
     * once updateCountryCodeOption has run.
     */
    private Spinner     rsidenPhoneSpinner, businessphoneSpinner;
    private AppCompatEditText officeAddr1Input;
    private AppCompatEditText officeAddr2Input;
    private AppCompatEditText officeAddr3Input;
    private AppCompatEditText officeAddr4Input;
    private AppCompatEditText businessPositionInput;
    private AppCompatEditText businessPhoneInput;
    private AppCompatEditText chineseNameInput;
    private AppCompatSpinner businessNatureSpinner;
    private AppCompatSpinner serviceYearSpinner;

    /**
     * The option lists start empty and are filled by the update…List methods; countryCodes starts
     * with two entries so the phone-region adapter has something to show before
     * updateCountryCodeOption runs.
     */
    public Step2(Context context, AttributeSet attrs) {
        super(context, attrs);
        branchOptions = new ArrayList<>();
        businessNatureOptions = new ArrayList<>();
        serviceYearOptions = new ArrayList<>();
        // Each seed entry has a display name, a null second argument and the dialing code that the
        // adapters show and retrieveAccRegFormUI stores.
        countryCodes= new ArrayList<>(Arrays.asList(
                new TelCountryCode("Hong Kong (香港)",null,"852"),
                new TelCountryCode("China (中国)",null,"86")
                ));

    }
    /**
     * Shared list read by CountryCodeAdapter; updateCountryCodeOption replaces its contents on the
     * main thread while holding its own monitor.
     */
    private List<TelCountryCode> countryCodes;
    /**
     * Gives the date the picker opens on when the birthday text is empty or does not parse; only
     * year, month and day are set, so the time of day stays at the current time.
     */
    private Date getDefaultBirthday() {
        Calendar c = Calendar.getInstance();
        c.set(1980, Calendar.JANUARY, 1);
        return c.getTime();
    }
    /**
     * Backing list for nationalityAdapter; cleared and refilled on the UI thread by
     * updateNationalityList.
     */
    private final List<AccRegFormOptionObject> nationalityOptions = new ArrayList<>();

    /**
     * Maps the sex radio buttons to the strings stored in the form object; None gives the empty
     * string when neither button is checked.
     */
    public enum Sex {
        M("Mr"),
        F("Miss"),
        None("")
        ;
        final String sexStr;

        Sex(String mr) {
            sexStr = mr;
        }

        public String getSexStr() {
            return sexStr;
        }
    }

    /**
     * Maps the identity-type radio buttons to the stored identity type strings; the
     * rb_id_type_nonid button maps to PASSPORT.
     */
    public enum IdentityType {
        HKID("hkid"),
        CNID("cnid"),
        PASSPORT("passport"),
        None(""),
        ;

        public final String idtype;

        IdentityType(String hkid) {
            this.idtype = hkid;
        }

        public String getIdtypeStr() {
            return idtype;
        }
    }
    /**
     * Dialing codes used as fallback prefixes when no phone-region spinner item is available, and
     * to choose the resident spinner position in updateUIData.
     */
    public enum phonePrefix {
        HK("852"),
        CN("86"),
        None("")
        ,
        ;

        public final String prefix;

        phonePrefix(String hkid) {
            this.prefix = hkid;
        }

        public String getPrefix() {
            return prefix;
        }
    }
    /**
     * The constant names themselves, through name(), are the stored employment status strings, so
     * renaming a constant changes what is saved and which radio button updateUIData checks.
     */
    public enum EmploymentStatus {
        employed,
        selfemployed,
        lookingJob
    }

    /**
     * Uses the same "yyyy-MM-dd" pattern as the parse in isViewDataValid, so text written by the
     * date picker is text the validation can read back.
     */
    public SimpleDateFormat getSimpleDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        return dateFormat;
    }

    /**
     * Checks every required field instead of stopping at the first failure, so each missing field
     * is passed to reportErrorField in one pass; shows one toast and returns false if any check
     * failed.
     */
    @Override
    public boolean isViewDataValid(Context context) {
        // A radio group counts as filled only when one of its listed buttons is checked; a null
        // group or no selection fails the check.
        boolean isFullData = true;
        //性别
        if (sexGroup != null && (sexGroup.getCheckedRadioButtonId() == ViewIds.rb_sex_m
                || sexGroup.getCheckedRadioButtonId() == ViewIds.rb_sex_f)) {

        } else {
            isFullData = false;
            reportErrorField(sexGroup);
        }
        // Any of the three identity-type buttons is accepted; the number itself is checked below
        // only for being non-empty.
        if (idTypeGroup != null && (idTypeGroup.getCheckedRadioButtonId() == ViewIds.rb_id_type_hkid
                || idTypeGroup.getCheckedRadioButtonId() == ViewIds.rb_id_type_chid
                || idTypeGroup.getCheckedRadioButtonId() == ViewIds.rb_id_type_nonid)) {

        } else {
            isFullData = false;
            reportErrorField(idTypeGroup);
        }
        // Length zero fails; text made only of spaces passes.
        if (idNumberInput == null || idNumberInput.getText() == null || idNumberInput.getText().length() <= 0) {
            isFullData = false;
            reportErrorField(idNumberInput);
        }

        // Birthday must parse as "yyyy-MM-dd" and give an age of at least 18; empty or malformed
        // text throws, and the catch marks the field as failed.
        Calendar birthCalendar = Calendar.getInstance();
        try {
            if (birthdayView != null) {
                birthCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthdayView.getText().toString()));
                if (calculateAge(birthCalendar, Calendar.getInstance()) < 18) {
                    isFullData = false;
                    reportErrorField(birthdayView);
                }
            } else {
                // A null birthday view fails the form but is not passed to reportErrorField.
                isFullData = false;
            }
        } catch (Exception e) {
            // Any parse failure, including the empty text of a never-filled birthday, ends up
            // here.
            e.printStackTrace();
            isFullData = false;
            reportErrorField(birthdayView);
        }
        // The four address lines are joined, so filling any one of them passes; the error is
        // always reported against the first line.
        final String addressStr = "" +
                (address1Input != null && address1Input.getText() != null ? address1Input.getText().toString() : "") +
                (address2Input != null && address2Input.getText() != null ? address2Input.getText().toString() : "") +
                (address3Input != null && address3Input.getText() != null ? address3Input.getText().toString() : "") +
                (address4Input != null && address4Input.getText() != null ? address4Input.getText().toString() : "");
        // TextUtils.isEmpty is true only for zero length, so an address of spaces alone passes.
        if (TextUtils.isEmpty(addressStr)) {
            isFullData = false;
            reportErrorField(address1Input);
        }
        // Branch is required only in the mode where onViewInit shows the branch spinner, that is
        // when SettingLibHelper.checkLan(1) is false.
        if (!SettingLibHelper.checkLan(1)) {
            int branchPos = branchSpinner == null ? 0 : branchSpinner.getSelectedItemPosition();
            // Out-of-range positions, such as -1 with no selection or any position before
            // updateBranchList has filled the list, give an empty branch and fail the check.
            String branch = branchPos >= 0 && branchPos < branchOptions.size() ? branchOptions.get(branchPos) : "";
            if (TextUtils.isEmpty(branch)) {
                isFullData = false;
                reportErrorField(branchSpinner);
            }
        }
        // Mobile number presence only; no format or length check is made.
        if (mobileInput == null || mobileInput.getText() == null || mobileInput.getText().length() <= 0) {
            isFullData = false;
            reportErrorField(mobileInput);
        }
        // Employer, position, service years and business nature are required only for work
        // statuses 1 and 2, matching when the work status listener shows the detail layout.
        if (workStatusGroup != null && ((workStatusGroup.getCheckedRadioButtonId() == ViewIds.rb_work_status1) || workStatusGroup.getCheckedRadioButtonId() == ViewIds.rb_work_status2)) {
            if (employerNameInput == null || TextUtils.isEmpty(employerNameInput.getText())) {
                isFullData=false;
                reportErrorField(employerNameInput);
                reportErrorField(workStatusGroup);
            }
            if (businessPositionInput == null || TextUtils.isEmpty(businessPositionInput.getText())) {
                isFullData=false;
                reportErrorField(businessPositionInput);
                reportErrorField(workStatusGroup);
            }
            // Position 0 counts as no choice for both spinners, so the first option of each list
            // cannot pass this check.
            if (serviceYearSpinner == null || serviceYearSpinner.getSelectedItemPosition() <= 0) {
                isFullData=false;
                reportErrorField(serviceYearSpinner);
                reportErrorField(workStatusGroup);
            }
            if (businessNatureSpinner == null || businessNatureSpinner.getSelectedItemPosition() <= 0) {
                isFullData=false;
                reportErrorField(businessNatureSpinner);
                reportErrorField(workStatusGroup);
            }
        }
        // The toast uses this view's context for display but the passed context for the message
        // text.
        if (!isFullData) {
            Toast.makeText(getContext(), context.getString(R.string.need_write_alert), Toast.LENGTH_LONG).show();
        }
        return isFullData;
    }

    /**
     * Returns the difference in calendar years, taking one off only when that difference is
     * exactly 18 and the birthday has not yet come this year; this is enough to decide whether the
     * person is at least 18.
     */
    private int calculateAge(Calendar birthday, Calendar calendarInstance) {
        int age = calendarInstance.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        // at the 18-year boundary, subtract one if this year's birthday has not come yet
        if (age == 18
                && birthday.get(Calendar.MONTH) >= calendarInstance.get(Calendar.MONTH)
                && (birthday.get(Calendar.MONTH) != calendarInstance.get(Calendar.MONTH)
                        || birthday.get(Calendar.DAY_OF_MONTH) > calendarInstance.get(Calendar.DAY_OF_MONTH))) {
            // For example, a year difference of 18, equal months and a birth day of 11 against
            // today's 10 gives 17; with a birth day of 10 the age stays 18, so an 18th birthday
            // itself passes.
            age--;
        }
        return age;
    }

    /**
     * Binds every field from the inflated layout; each view may come back null, which is why later
     * code tests every reference before use.
     */
    @Override
    public void onViewInit(Context context, View rootView) {
        chineseNameInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_chi_name);
        engNameInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_eng_name);
        sexGroup = (RadioGroup) rootView.findViewById(ViewIds.rg_sex);
        idTypeGroup = (RadioGroup) rootView.findViewById(ViewIds.rg_id_type);
        idNumberInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_id_num);
        nationalitySpinner = (AppCompatSpinner) rootView.findViewById(ViewIds.sp_national);
        taxDistrictInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_tax_district);
        birthdayView = (AppCompatTextView) rootView.findViewById(ViewIds.dp_birthday);
        address1Input = (AppCompatEditText) rootView.findViewById(ViewIds.et_address1);
        address2Input = (AppCompatEditText) rootView.findViewById(ViewIds.et_address2);
        address3Input = (AppCompatEditText) rootView.findViewById(ViewIds.et_address3);
        address4Input = (AppCompatEditText) rootView.findViewById(ViewIds.et_address4);
        branchSpinner = (AppCompatSpinner) rootView.findViewById(ViewIds.sp_branch);
        rsidentPhoneInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_phone_home);
        rsidenPhoneSpinner = (Spinner) rootView.findViewById(ViewIds.sp_phone_home_region);
        countryCode = (EditText) rootView.findViewById(ViewIds.sp_phone_region);
        businessphoneSpinner = (Spinner) rootView.findViewById(ViewIds.sp_business_phone_region);
        mobileInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_phone);
        emailInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_email);
        workStatusGroup = (RadioGroup) rootView.findViewById(ViewIds.rg_work);
        referrerNameInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_pp_name);
        referrerPhoneInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_pp_phone);
        workStatusLayout = (LinearLayoutCompat) rootView.findViewById(ViewIds.accreg_work_status);
        employerNameInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_name_of_employer);
        officeAddr1Input = (AppCompatEditText) rootView.findViewById(ViewIds.et_office_address_1);
        officeAddr2Input = (AppCompatEditText) rootView.findViewById(ViewIds.et_office_address_2);
        officeAddr3Input = (AppCompatEditText) rootView.findViewById(ViewIds.et_office_address_3);
        officeAddr4Input = (AppCompatEditText) rootView.findViewById(ViewIds.et_office_address_4);
        businessPhoneInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_business_phone);
        businessNatureSpinner = (AppCompatSpinner) rootView.findViewById(ViewIds.sp_business_nature);
        businessPositionInput = (AppCompatEditText) rootView.findViewById(ViewIds.et_business_position);
        serviceYearSpinner = (AppCompatSpinner) rootView.findViewById(ViewIds.sp_service_year);

        // When SettingLibHelper.checkLan(1) is true the branch field and its label are hidden and
        // the referrer name and phone fields are shown; otherwise the reverse. isViewDataValid
        // follows the same switch for the branch check.
        if (SettingLibHelper.checkLan(1)) {
            if (branchSpinner != null)
                branchSpinner.setVisibility(View.GONE);
            if (referrerNameInput != null)
                referrerNameInput.setVisibility(View.VISIBLE);
            if (referrerPhoneInput != null)
                referrerPhoneInput.setVisibility(View.VISIBLE);
            // The label views are looked up and used directly, so the layout must contain
            // tv_branch, tv_pp_name and tv_pp_phone.
            rootView.findViewById(ViewIds.tv_branch).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.tv_pp_name).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.tv_pp_phone).setVisibility(View.VISIBLE);

        } else {
            if (branchSpinner != null)
                branchSpinner.setVisibility(View.VISIBLE);
            if (referrerNameInput != null)
                referrerNameInput.setVisibility(View.GONE);
            if (referrerPhoneInput != null)
                referrerPhoneInput.setVisibility(View.GONE);
            rootView.findViewById(ViewIds.tv_branch).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.tv_pp_name).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.tv_pp_phone).setVisibility(View.GONE);
        }
    }

    /**
     * Attaches input filters and listeners; it relies on onViewInit having bound the views first,
     * since unbound fields are still null and are skipped.
     */
    @Override
    public void onViewReactionSet(Context context, View rootView) {
        if (address1Input != null) {
            // The existing filters are kept and CharacterInputFilter is appended, so limits
            // already set on the field, such as a maximum length from the layout, still apply.
            List<InputFilter> filters = new ArrayList<>();
            Collections.addAll(filters, address1Input.getFilters());
            filters.add(new CharacterInputFilter());
            address1Input.setFilters(filters.toArray(new InputFilter[0]));
        }
        if (address2Input != null) {
            List<InputFilter> filters = new ArrayList<>();
            Collections.addAll(filters, address2Input.getFilters());
            filters.add(new CharacterInputFilter());
            address2Input.setFilters(filters.toArray(new InputFilter[0]));
        }
        if (address3Input != null) {
            List<InputFilter> filters = new ArrayList<>();
            Collections.addAll(filters, address3Input.getFilters());
            filters.add(new CharacterInputFilter());
            address3Input.setFilters(filters.toArray(new InputFilter[0]));
        }
        if (address4Input != null) {
            List<InputFilter> filters = new ArrayList<>();
            Collections.addAll(filters, address4Input.getFilters());
            filters.add(new CharacterInputFilter());
            address4Input.setFilters(filters.toArray(new InputFilter[0]));
        }
        if (officeAddr1Input != null) {
            List<InputFilter> filters = new ArrayList<>();
            Collections.addAll(filters, officeAddr1Input.getFilters());
            filters.add(new CharacterInputFilter());
            officeAddr1Input.setFilters(filters.toArray(new InputFilter[0]));
        }
        if (officeAddr2Input != null) {
            List<InputFilter> filters = new ArrayList<>();
            Collections.addAll(filters, officeAddr2Input.getFilters());
            filters.add(new CharacterInputFilter());
            officeAddr2Input.setFilters(filters.toArray(new InputFilter[0]));
        }
        if (officeAddr3Input != null) {
            List<InputFilter> filters = new ArrayList<>();
            Collections.addAll(filters, officeAddr3Input.getFilters());
            filters.add(new CharacterInputFilter());
            officeAddr3Input.setFilters(filters.toArray(new InputFilter[0]));
        }
        if (officeAddr4Input != null) {
            List<InputFilter> filters = new ArrayList<>();
            Collections.addAll(filters, officeAddr4Input.getFilters());
            filters.add(new CharacterInputFilter());
            officeAddr4Input.setFilters(filters.toArray(new InputFilter[0]));
        }

        //listener
        if (birthdayView != null) {
            // Opening the picker starts from the date already shown, or from the default birthday
            // when the text is empty or fails to parse.
            birthdayView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Calendar.getInstance gives the current date, which the try block replaces in
                    // both of its branches.
                    final Calendar c = Calendar.getInstance();
                    try {
                        String aEffDate = getBirthdayView().getText().toString();
                        if (TextUtils.isEmpty(aEffDate)) {
                            c.setTime(getDefaultBirthday());
                        } else {
                            c.setTime(getSimpleDateFormat().parse(aEffDate));
                        }

                    } catch (Exception e) {
                        c.setTime(getDefaultBirthday());
                    }
                    // DatePickerDialog takes a zero-based month, which is what Calendar.MONTH
                    // gives, so no adjustment is needed on the way in.
                    final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.MySpinnerDatePickerStyle, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            // DatePicker also reports a zero-based month, which Calendar.set
                            // expects.
                            calendar.set(year, monthOfYear, dayOfMonth);
                            Calendar calendarInstance = Calendar.getInstance();
                            int age = calculateAge(calendar, calendarInstance);
                            // An under-18 choice shows a toast and leaves the previous birthday
                            // text unchanged.
                            if (age < 18) {
                                Toast.makeText(getContext(), view.getContext().getString(R.string.accreg_birthday_alert), Toast.LENGTH_LONG).show();
                            } else {
                                if (getBirthdayView() != null) {
                                    getBirthdayView().setText(getSimpleDateFormat().format(calendar.getTime()));
                                }

                            }
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.show();
                }
            });
        }

        if (workStatusGroup != null) {
            // Shows the employer detail layout only for work statuses 1 and 2; any other id,
            // including -1 after clearCheck, hides it.
            workStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (getWorkStatusLayout() != null) {
                        if (checkedId == ViewIds.rb_work_status1 || checkedId == ViewIds.rb_work_status2)
                            getWorkStatusLayout().setVisibility(View.VISIBLE);
                        else
                            getWorkStatusLayout().setVisibility(View.GONE);
                    }
                }
            });
        }


        if (nationalitySpinner != null) {
            // The adapter reads nationalityOptions directly, so the spinner is empty until
            // updateNationalityList fills that list.
            nationalitySpinner.setAdapter(nationalityAdapter);
            nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AccRegFormOptionObject item = nationalityAdapter.getItem(position);
                    // Picking a nationality overwrites the tax district field with the option's
                    // display text, replacing anything the user typed; this also runs when
                    // updateNationalityList selects an item in code.
                    if (item != null && getTaxDistrictInput() != null) {
                        String text = item.getText();
                        if (text != null) {
                            getTaxDistrictInput().setText(text);                }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Writes every field of this step into the passed object and returns that same object; empty
     * or unbound text fields become "", never null. The argument must not be null.
     */
    @Override
    public AccRegFormObject retrieveAccRegFormUI(AccRegFormObject oldCompleteAccRegFormObject) {
        String chineseName = (chineseNameInput != null && !TextUtils.isEmpty(chineseNameInput.getText())) ? chineseNameInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setChineseName(chineseName);

        String engName = (engNameInput != null && !TextUtils.isEmpty(engNameInput.getText())) ? engNameInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setEngName(engName);

        // With a null group the sex field of the object is left untouched; with no checked button
        // it is set to "".
        if (sexGroup != null) {
            if (sexGroup.getCheckedRadioButtonId() == ViewIds.rb_sex_f) {
                oldCompleteAccRegFormObject.setSex(Sex.F.getSexStr());
            } else if (sexGroup.getCheckedRadioButtonId() == ViewIds.rb_sex_m) {
                oldCompleteAccRegFormObject.setSex(Sex.M.getSexStr());
            } else {
                oldCompleteAccRegFormObject.setSex(Sex.None.getSexStr());
            }
        }
        // Identity type follows the same rule: left untouched for a null group, "" when nothing is
        // checked.
        if (idTypeGroup != null) {
            if (idTypeGroup.getCheckedRadioButtonId() == ViewIds.rb_id_type_hkid) {
                oldCompleteAccRegFormObject.setIdentityType(IdentityType.HKID.getIdtypeStr());
            } else if (idTypeGroup.getCheckedRadioButtonId() == ViewIds.rb_id_type_chid) {
                oldCompleteAccRegFormObject.setIdentityType(IdentityType.CNID.getIdtypeStr());
            } else if (idTypeGroup.getCheckedRadioButtonId() == ViewIds.rb_id_type_nonid) {
                oldCompleteAccRegFormObject.setIdentityType(IdentityType.PASSPORT.getIdtypeStr());
            } else {
                oldCompleteAccRegFormObject.setIdentityType("");
            }
        }
        String idNumber = (idNumberInput != null && !TextUtils.isEmpty(idNumberInput.getText())) ? idNumberInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setIdentityNumber(idNumber);

        // getItem returns null for any position outside the list, such as -1 or an empty list, and
        // that case stores an empty nationality.
        AccRegFormOptionObject item = nationalityAdapter.getItem(nationalitySpinner == null?0: nationalitySpinner.getSelectedItemPosition());
        if(item!=null) {
            oldCompleteAccRegFormObject.setNationality(item.getVal());
        }else {
            oldCompleteAccRegFormObject.setNationality("");
        }
        String taxDistrict = (taxDistrictInput != null && !TextUtils.isEmpty(taxDistrictInput.getText())) ? taxDistrictInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setTaxDistrict(taxDistrict);

        String birthday = (birthdayView != null && !TextUtils.isEmpty(birthdayView.getText())) ? birthdayView.getText().toString() : "";
        oldCompleteAccRegFormObject.setBirth(birthday);

        String address1 = (address1Input != null && !TextUtils.isEmpty(address1Input.getText())) ? address1Input.getText().toString() : "";
        oldCompleteAccRegFormObject.setAddr1(address1);

        String address2 = (address2Input != null && !TextUtils.isEmpty(address2Input.getText())) ? address2Input.getText().toString() : "";
        oldCompleteAccRegFormObject.setAddr2(address2);

        String address3 = (address3Input != null && !TextUtils.isEmpty(address3Input.getText())) ? address3Input.getText().toString() : "";
        oldCompleteAccRegFormObject.setAddr3(address3);

        String address4 = (address4Input != null && !TextUtils.isEmpty(address4Input.getText())) ? address4Input.getText().toString() : "";
        oldCompleteAccRegFormObject.setAddr4(address4);


        TelCountryCode telCountryCode;
        // Uses the selected country code value; if the spinner is null, the item is missing or its
        // value is empty, the fallback below applies.
        String residentTelPrefix = rsidenPhoneSpinner!=null&&(telCountryCode = countryCodeAdapter.getItem(rsidenPhoneSpinner.getSelectedItemPosition()))!=null? telCountryCode.getVal():null;
        if(TextUtils.isEmpty(residentTelPrefix)) {
            // The fallback is the CN prefix when SettingLibHelper.checkLan(1) is true and the HK
            // prefix otherwise.
            residentTelPrefix = (SettingLibHelper.checkLan(1) ? phonePrefix.CN : phonePrefix.HK).getPrefix();
        }
        oldCompleteAccRegFormObject.setResidentTelPrefix(residentTelPrefix);

        String rsidentPhoneNum = (rsidentPhoneInput != null && !TextUtils.isEmpty(rsidentPhoneInput.getText())) ? rsidentPhoneInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setResidentTelNum(rsidentPhoneNum);

        // An invalid position, such as -1 or one past the end of branchOptions, throws inside the
        // try and leaves branch as "".
        String branch = "";
        try {
            if (branchSpinner != null) {
                branch = branchOptions.get(branchSpinner.getSelectedItemPosition());
            }
        } catch (Exception e) {

        }
        oldCompleteAccRegFormObject.setBranch(branch);

        String mobileNum = (mobileInput != null && !TextUtils.isEmpty(mobileInput.getText())) ? mobileInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setMobileNum(mobileNum);

        String email = (emailInput != null && !TextUtils.isEmpty(emailInput.getText())) ? emailInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setEmail(email);

        // The stored status is the enum constant name; a null group or an unknown checked id
        // stores "".
        if (workStatusGroup != null && workStatusGroup.getCheckedRadioButtonId() == ViewIds.rb_work_status1) {
            oldCompleteAccRegFormObject.setEmploymentStatus(EmploymentStatus.employed.name());
        }else if (workStatusGroup != null && workStatusGroup.getCheckedRadioButtonId() == ViewIds.rb_work_status2) {
            oldCompleteAccRegFormObject.setEmploymentStatus(EmploymentStatus.selfemployed.name());
        }else if (workStatusGroup != null && workStatusGroup.getCheckedRadioButtonId() == ViewIds.rb_work_status3) {
            oldCompleteAccRegFormObject.setEmploymentStatus(EmploymentStatus.lookingJob.name());
        }else{
            oldCompleteAccRegFormObject.setEmploymentStatus("");
        }

        String nameOfEmployer = (employerNameInput != null && !TextUtils.isEmpty(employerNameInput.getText())) ? employerNameInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setNameOfEmployer(nameOfEmployer);

        String officeAddr1 = (officeAddr1Input != null && !TextUtils.isEmpty(officeAddr1Input.getText())) ? officeAddr1Input.getText().toString() : "";
        oldCompleteAccRegFormObject.setOfficeAddr1(officeAddr1);

        String officeAddr2 = (officeAddr2Input != null && !TextUtils.isEmpty(officeAddr2Input.getText())) ? officeAddr2Input.getText().toString() : "";
        oldCompleteAccRegFormObject.setOfficeAddr2(officeAddr2);

        String officeAddr3 = (officeAddr3Input != null && !TextUtils.isEmpty(officeAddr3Input.getText())) ? officeAddr3Input.getText().toString() : "";
        oldCompleteAccRegFormObject.setOfficeAddr3(officeAddr3);

        String officeAddr4 = (officeAddr4Input != null && !TextUtils.isEmpty(officeAddr4Input.getText())) ? officeAddr4Input.getText().toString() : "";
        oldCompleteAccRegFormObject.setOfficeAddr4(officeAddr4);


        // Same lookup and fallback as the resident prefix, using the business phone spinner;
        // telCountryCode is reused from above.
        String businessTelPrefix = null;
        if(businessphoneSpinner!=null && (telCountryCode = countryCodeAdapter.getItem(businessphoneSpinner.getSelectedItemPosition()))!=null) {
            businessTelPrefix = telCountryCode.getVal();
        }
        if(TextUtils.isEmpty(businessTelPrefix)){
            businessTelPrefix = (SettingLibHelper.checkLan(1)?phonePrefix.CN:phonePrefix.HK).getPrefix();
        }
        oldCompleteAccRegFormObject.setBusinessTelPrefix(businessTelPrefix);
        String businessTelNum = (businessPhoneInput != null && !TextUtils.isEmpty(businessPhoneInput.getText())) ? businessPhoneInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setBusinessTelNum(businessTelNum);

        String businessPosition = (businessPositionInput != null && !TextUtils.isEmpty(businessPositionInput.getText())) ? businessPositionInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setBusinessPosition(businessPosition);

        // The bounds check stores "" for -1 or before updateServiceYearOption has filled the list;
        // it does not treat position 0 as empty, unlike isViewDataValid.
        int serviceYearPos = serviceYearSpinner != null ? serviceYearSpinner.getSelectedItemPosition() : 0;
        oldCompleteAccRegFormObject.setServiceYear(serviceYearPos >= 0 && serviceYearPos < serviceYearOptions.size() ? serviceYearOptions.get(serviceYearPos) : "");

        // Same swallowed out-of-range case as branch, giving "".
        String businessNature = "";
        try {
            if (businessNatureSpinner != null) {
                businessNature = businessNatureOptions.get(businessNatureSpinner.getSelectedItemPosition());
            }
        } catch (Exception e) {

        }
        oldCompleteAccRegFormObject.setBusinessNature(businessNature);


        // Referrer fields are read whether or not onViewInit left them visible.
        String ppName = (referrerNameInput != null && !TextUtils.isEmpty(referrerNameInput.getText())) ? referrerNameInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setReferrerName(ppName);

        String ppPhone = (referrerPhoneInput != null && !TextUtils.isEmpty(referrerPhoneInput.getText())) ? referrerPhoneInput.getText().toString() : "";
        oldCompleteAccRegFormObject.setReferrerTel(ppPhone);

        return oldCompleteAccRegFormObject;
    }

    /**
     * Rebuilds the branch spinner from the given options: labels go to the spinner and values to
     * branchOptions in the same order. The option whose value equals the saved branch is selected,
     * else position 0.
     */
    public void updateBranchList(AccRegFormObject oldCompleteAccRegFormObject, List<AccRegFormOptionObject> dataObjectsList) {
        List<String> brans = new ArrayList<>(dataObjectsList.size());
        int indBran = 0;
        // A null saved branch becomes "", which matches an option only if that option's value is
        // exactly "".
        String curBran = oldCompleteAccRegFormObject.getBranch() != null ? oldCompleteAccRegFormObject.getBranch() : "";
        // Clearing and refilling in one pass keeps branchOptions index-aligned with the labels,
        // because a null entry is skipped for both lists.
        branchOptions.clear();
        for (AccRegFormOptionObject branchObject : dataObjectsList) {
            if (branchObject != null) {
                brans.add(branchObject.getText());
                branchOptions.add(branchObject.getVal() != null ? branchObject.getVal() : "");
                // The index counts non-null entries only. For example, options [null, (A,"a"),
                // (B,"b")] with saved "b" select position 1. If several options match, the last
                // one wins.
                if (curBran.equals(branchObject.getVal())) {
                    indBran = brans.size() - 1;
                }
            }
        }
        // A new ArrayAdapter is built on every call; the spinner holds a copy of the labels, not
        // brans itself.
        ArrayAdapter<String> branchAdpt = new ArrayAdapter<String>(getContext(), R.layout.bs_reg_spinner_item, brans.toArray(new String[0]));
        if (branchSpinner != null) {
            branchSpinner.setAdapter(branchAdpt);
            branchSpinner.setSelection(indBran);
        }
    }

    /**
     * Same rebuild as updateBranchList, for business nature, using the saved business nature as
     * the value to select.
     */
    public void updateBusinessNature(AccRegFormObject oldCompleteAccRegFormObject, List<AccRegFormOptionObject> dataObjectsList) {
        List<String> brans = new ArrayList<>(dataObjectsList.size());
        int indBran = 0;
        String curBran = oldCompleteAccRegFormObject.getBusinessNature() != null ? oldCompleteAccRegFormObject.getBusinessNature() : "";
        businessNatureOptions.clear();
        for (AccRegFormOptionObject branchObject : dataObjectsList) {
            if (branchObject != null) {
                brans.add(branchObject.getText());
                businessNatureOptions.add(branchObject.getVal() != null ? branchObject.getVal() : "");
                if (curBran != null && curBran.equals(branchObject.getVal())) {
                    indBran = brans.size() - 1;
                }
            }
        }
        ArrayAdapter<String> branchAdpt = new ArrayAdapter<String>(getContext(), R.layout.bs_reg_spinner_item, brans.toArray(new String[0]));
        if (businessNatureSpinner != null) {
            businessNatureSpinner.setAdapter(branchAdpt);
            businessNatureSpinner.setSelection(indBran);
        }
    }

    /**
     * Finds the spinner positions for the saved resident and business prefixes on a background
     * thread, then on the main thread replaces countryCodes with the given list and sets both
     * phone-region spinners. An empty list changes nothing.
     */
    public void updateCountryCodeOption(AccRegFormObject oldCompleteAccRegFormObject, final List<TelCountryCode> countryCodes) {
        if (countryCodes.size() > 0) {
            // An empty saved prefix falls back to CN when SettingHelper.getLanguage() equals "G",
            // else to HK.
            final String businessPrefix = TextUtils.isEmpty(oldCompleteAccRegFormObject.getBusinessTelPrefix()) ?
                    ("G".equals(SettingHelper.getLanguage()) ? phonePrefix.CN.prefix : phonePrefix.HK.prefix)
                    : oldCompleteAccRegFormObject.getBusinessTelPrefix();
            final String residentPrefix = TextUtils.isEmpty(oldCompleteAccRegFormObject.getResidentTelPrefix()) ?
                    ("G".equals(SettingHelper.getLanguage()) ? phonePrefix.CN.prefix : phonePrefix.HK.prefix)
                    :oldCompleteAccRegFormObject.getResidentTelPrefix();

            // The loop reads the caller's list off the main thread; the shared countryCodes list
            // and the views are touched only inside the posted runnable.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AtomicInteger businessIndex = new AtomicInteger(-1);
                    final AtomicInteger residentIndex = new AtomicInteger(-1);
                    // Matches ignore case; a prefix stays at -1 when no option has that value.
                    for (int indOfOption =0;indOfOption<countryCodes.size();indOfOption++) {
                        TelCountryCode optionItem = countryCodes.get(indOfOption);
                        if (residentPrefix.equalsIgnoreCase(optionItem.getVal())) {
                            residentIndex.set(indOfOption);
                        }
                        if (businessPrefix.equalsIgnoreCase(optionItem.getVal())) {
                            businessIndex.set(indOfOption);
                        }
                        // The scan stops as soon as both prefixes have a match, so entries after
                        // that point are not examined.
                        if(businessIndex.get()>=0 && residentIndex.get()>=0){
                            break;
                        }
                    }

                    // Posting to the main looper keeps the list change, the notifyDataSetChanged
                    // call and the spinner updates on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The entries are copied into the shared list, so later changes to the
                            // caller's list do not reach the adapter.
                            synchronized (getCountryCodes()) {
                                getCountryCodes().clear();
                                getCountryCodes().addAll(countryCodes);
                                getCountryCodeAdapter().notifyDataSetChanged();
                            }
                            if (getResidentPhoneRegionSpinner() != null) {
                                getResidentPhoneRegionSpinner().setAdapter(getCountryCodeAdapter());
                                // The adapter is set again before selecting, so this spinner uses
                                // countryCodeAdapter even if it had a different adapter before.
                                getResidentPhoneRegionSpinner().setSelection(residentIndex.get());
                            }

                            if (getPhoneRegionSpinner() != null) {
                                getPhoneRegionSpinner().setAdapter(getCountryCodeAdapter());
                                getPhoneRegionSpinner().setSelection(businessIndex.get());
                            }
                        }
                    });
                }
            }).start();

        }
    }

    private Spinner getPhoneRegionSpinner() {
        return businessphoneSpinner;
    }

    /**
     * Accessors used from the inner adapters and the posted runnables; they return the live
     * fields, not copies.
     */
    private List<TelCountryCode> getCountryCodes() {
        return countryCodes;
    }

    private CountryCodeAdapter getCountryCodeAdapter() {
        return countryCodeAdapter;
    }

    private Spinner getResidentPhoneRegionSpinner() {
        return rsidenPhoneSpinner;
    }

    /**
     * Scans the options on a background thread for the saved nationality and for the "hk" and
     * "chn" values, then on the spinner's UI thread replaces nationalityOptions and picks the
     * selection. An empty list does nothing.
     */
    public void updateNationalityList(AccRegFormObject oldCompleteAccRegFormObject, final List<AccRegFormOptionObject> dataObjectsList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer object parameter is read inside the thread, so it must not be null.
                if (dataObjectsList.size() > 0) {
                    final AtomicInteger phPos = new AtomicInteger(-1);
                    final AtomicInteger cnPos = new AtomicInteger(-1);
                    final AtomicInteger selectedPos = new AtomicInteger(-1);
                    final String curNationality = oldCompleteAccRegFormObject.getNationality() != null ? oldCompleteAccRegFormObject.getNationality() : "";
                    for (AccRegFormOptionObject nationalitiesObj : dataObjectsList) {
                        // indexOf searches by equality, so with equal duplicates ind is the first
                        // equal element's index, not the current loop position.
                        final int ind = dataObjectsList.indexOf(nationalitiesObj);
                        if (nationalitiesObj == null) {
                            continue;
                        }
                        // Value matches for "hk" and "chn" ignore case; the saved nationality
                        // match below is case-sensitive.
                        if ("hk".equalsIgnoreCase(nationalitiesObj.getVal())) {
                            phPos.set(ind);
                        }
                        if ("chn".equalsIgnoreCase(nationalitiesObj.getVal())) {
                            cnPos.set(ind);
                        }
                        if (curNationality.equals(nationalitiesObj.getVal())) {
                            selectedPos.set(ind);
                        }

                        // Stops once all three positions are found; otherwise the whole list is
                        // scanned.
                        if (selectedPos.get() > -1 && cnPos.get() > -1 && phPos.get() > -1) {
                            break;
                        }
                    }

                    if (getNationalitySpinner() != null) {
                        // If the spinner is null the scan result is dropped and nationalityOptions
                        // keeps its old contents.
                        getNationalitySpinner().post(new Runnable() {
                            @Override
                            public void run() {
                                // The spinner's adapter reads this list, so it is changed here on
                                // the UI thread and followed by notifyDataSetChanged.
                                synchronized (getNationalityOptions()) {
                                    getNationalityOptions().clear();
                                    getNationalityOptions().addAll(dataObjectsList);
                                    getNationalityAdapter().notifyDataSetChanged();
                                }
                                if (selectedPos.get() >= 0) {//登记表默认国籍
                                    getNationalitySpinner().setSelection(selectedPos.get());
                                } else if ("G".equalsIgnoreCase(SettingHelper.getLanguage()) && cnPos.get() >= 0) {
                                    getNationalitySpinner().setSelection(cnPos.get());
                                } else if (phPos.get() >= 0) {
                                    //香港：HK,中国：CHN
                                    getNationalitySpinner().setSelection(phPos.get());
                                } else {
                                    // If none of the three values is present the first option is
                                    // selected.
                                    getNationalitySpinner().setSelection(0);
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private NationalityOptionAdapter getNationalityAdapter() {
        return nationalityAdapter;
    }

    private AppCompatEditText getTaxDistrictInput() {
        return taxDistrictInput;
    }

    private AppCompatSpinner getNationalitySpinner() {
        return nationalitySpinner;
    }
    private List<AccRegFormOptionObject> getNationalityOptions() {
        return nationalityOptions;
    }

    private LinearLayoutCompat getWorkStatusLayout() {
        return workStatusLayout;
    }

    private AppCompatTextView getBirthdayView() {
        return birthdayView;
    }



    /**
     * Same rebuild as updateBranchList, for service years, selecting the option whose value equals
     * the saved service year, else position 0.
     */
    public void updateServiceYearOption(AccRegFormObject oldCompleteAccRegFormObject, List<AccRegFormOptionObject> dataObjectsList) {
        List<String> brans = new ArrayList<>(dataObjectsList.size());
        int indBran = 0;
        String curBran = oldCompleteAccRegFormObject.getServiceYear() != null ? oldCompleteAccRegFormObject.getServiceYear() : "";
        serviceYearOptions.clear();
        for (AccRegFormOptionObject branchObject : dataObjectsList) {
            if (branchObject != null) {
                brans.add(branchObject.getText());
                serviceYearOptions.add(branchObject.getVal() != null ? branchObject.getVal() : "");
                if (curBran != null && curBran.equals(branchObject.getVal())) {
                    indBran = brans.size() - 1;
                }
            }
        }
        ArrayAdapter<String> branchAdpt = new ArrayAdapter<String>(getContext(), R.layout.bs_reg_spinner_item, brans.toArray(new String[0]));
        if (serviceYearSpinner != null) {
            serviceYearSpinner.setAdapter(branchAdpt);
            serviceYearSpinner.setSelection(indBran);
        }
    }

    /**
     * Fills every bound view from the object, writing "" for null or empty values so stale text is
     * replaced. Branch, nationality, business nature, service year and the business phone region
     * are not selected here; the update…List methods select them when their options are loaded.
     */
    @Override
    public void updateUIData(AccRegFormObject oldCompleteAccRegFormObject) {
        if (chineseNameInput != null) {
            chineseNameInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getChineseName()) ? oldCompleteAccRegFormObject.getChineseName() : "");
        }
        if (engNameInput != null) {
            // Falls back to the user name only when the English name is null; an empty English
            // name stays empty.
            engNameInput.setText(oldCompleteAccRegFormObject.getEngName() != null ? oldCompleteAccRegFormObject.getEngName() : oldCompleteAccRegFormObject.getUserName() != null ? oldCompleteAccRegFormObject.getUserName() : "");
        }
        //性别
        if (sexGroup != null) {
            // Case-insensitive match against "Mr" and "Miss"; any other value clears the group.
            if (Sex.M.getSexStr().equalsIgnoreCase(oldCompleteAccRegFormObject.getSex())) {
                sexGroup.check(ViewIds.rb_sex_m);
            } else if (Sex.F.getSexStr().equalsIgnoreCase(oldCompleteAccRegFormObject.getSex())) {
                sexGroup.check(ViewIds.rb_sex_f);
            } else {
                sexGroup.clearCheck();
            }
        }
        if (idTypeGroup != null) {
            if (IdentityType.HKID.getIdtypeStr().equalsIgnoreCase(oldCompleteAccRegFormObject.getIdentityType())) {
                idTypeGroup.check(ViewIds.rb_id_type_hkid);
            } else if (IdentityType.CNID.getIdtypeStr().equalsIgnoreCase(oldCompleteAccRegFormObject.getIdentityType())) {
                idTypeGroup.check(ViewIds.rb_id_type_chid);
            } else if (IdentityType.PASSPORT.getIdtypeStr().equalsIgnoreCase(oldCompleteAccRegFormObject.getIdentityType())) {
                idTypeGroup.check(ViewIds.rb_id_type_nonid);
            } else {
                idTypeGroup.clearCheck();
            }
        }
        if (idNumberInput != null) {
            idNumberInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getIdentityNumber()) ? oldCompleteAccRegFormObject.getIdentityNumber() : "");
        }
        if (birthdayView != null) {
            // Parsing and re-formatting brings the saved date into the picker's "yyyy-MM-dd" form;
            // a value that fails to parse blanks the field.
            if (!TextUtils.isEmpty(oldCompleteAccRegFormObject.getBirth())) {
                try {
                    Date birthDate = getSimpleDateFormat().parse(oldCompleteAccRegFormObject.getBirth());
                    birthdayView.setText(getSimpleDateFormat().format(birthDate));
                } catch (Exception e) {
                    birthdayView.setText("");
                }
            }else {
                birthdayView.setText("");
            }
        }
        if (address1Input != null) {
            address1Input.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getAddr1()) ? oldCompleteAccRegFormObject.getAddr1() : "");
        }
        if (address2Input != null) {
            address2Input.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getAddr2()) ? oldCompleteAccRegFormObject.getAddr2() : "");
        }
        if (address3Input != null) {
            address3Input.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getAddr3()) ? oldCompleteAccRegFormObject.getAddr3() : "");
        }
        if (address4Input != null) {
            address4Input.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getAddr4()) ? oldCompleteAccRegFormObject.getAddr4() : "");
        }
        if (rsidentPhoneInput != null) {
            rsidentPhoneInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getResidentTelNum()) ? oldCompleteAccRegFormObject.getResidentTelNum() : "");
        }
        // The resident region is set here only when the spinner reports exactly two child views:
        // position 0 for the HK prefix and 1 for any other.
        if (rsidenPhoneSpinner != null && rsidenPhoneSpinner.getChildCount() == 2) {
            rsidenPhoneSpinner.setSelection(phonePrefix.HK.getPrefix().equals(oldCompleteAccRegFormObject.getResidentTelPrefix())?0:1);
        }
        if (mobileInput != null) {
            mobileInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getMobileNum()) ? oldCompleteAccRegFormObject.getMobileNum() : "");
        }
        if (countryCode != null) {
            // A null prefix still shows the "+" alone.
            countryCode.setText("+" + (oldCompleteAccRegFormObject.getMobilePrefix() == null ? "" : oldCompleteAccRegFormObject.getMobilePrefix()));
        }

        if (emailInput != null) {
            emailInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getEmail()) ? oldCompleteAccRegFormObject.getEmail() : "");
        }
        // Besides checking the radio button, the detail layout visibility is set directly to match
        // the status: visible for employed and self-employed, hidden otherwise.
        if (workStatusGroup != null) {
            if (EmploymentStatus.employed.name().equalsIgnoreCase(oldCompleteAccRegFormObject.getEmploymentStatus())) {
                workStatusGroup.check(ViewIds.rb_work_status1);
                if (workStatusLayout != null) {
                    workStatusLayout.setVisibility(View.VISIBLE);
                }
            } else if (EmploymentStatus.selfemployed.name().equalsIgnoreCase(oldCompleteAccRegFormObject.getEmploymentStatus())) {
                workStatusGroup.check(ViewIds.rb_work_status2);
                if (workStatusLayout != null) {
                    workStatusLayout.setVisibility(View.VISIBLE);
                }
            } else if (EmploymentStatus.lookingJob.name().equalsIgnoreCase(oldCompleteAccRegFormObject.getEmploymentStatus())) {
                workStatusGroup.check(ViewIds.rb_work_status3);
                if (workStatusLayout != null) {
                    workStatusLayout.setVisibility(View.GONE);
                }
            } else {
                workStatusGroup.clearCheck();
                if (workStatusLayout != null) {
                    workStatusLayout.setVisibility(View.GONE);
                }
            }
        }
        if (employerNameInput != null) {
            employerNameInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getNameOfEmployer()) ? oldCompleteAccRegFormObject.getNameOfEmployer() : "");
        }
        if (officeAddr1Input != null) {
            officeAddr1Input.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getOfficeAddr1()) ? oldCompleteAccRegFormObject.getOfficeAddr1() : "");
        }
        if (officeAddr2Input != null) {
            officeAddr2Input.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getOfficeAddr2()) ? oldCompleteAccRegFormObject.getOfficeAddr2() : "");
        }
        if (officeAddr3Input != null) {
            officeAddr3Input.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getOfficeAddr3()) ? oldCompleteAccRegFormObject.getOfficeAddr3() : "");
        }
        if (officeAddr4Input != null) {
            officeAddr4Input.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getOfficeAddr4()) ? oldCompleteAccRegFormObject.getOfficeAddr4() : "");
        }
        if (businessPhoneInput != null) {
            businessPhoneInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getBusinessTelNum()) ? oldCompleteAccRegFormObject.getBusinessTelNum() : "");
        }
        if (businessPositionInput != null) {
            businessPositionInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getBusinessPosition()) ? oldCompleteAccRegFormObject.getBusinessPosition() : "");
        }

        if (referrerNameInput != null) {
            referrerNameInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getReferrerName()) ? oldCompleteAccRegFormObject.getReferrerName() : "");
        }
        if (referrerPhoneInput != null) {
            referrerPhoneInput.setText(!TextUtils.isEmpty(oldCompleteAccRegFormObject.getReferrerTel()) ? oldCompleteAccRegFormObject.getReferrerTel() : "");
        }

    }

    /**
     * Layout inflated for this step; onViewInit expects the view ids listed there to come from it.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step2;
    }
    /**
     * Both adapters read the shared lists through the accessor methods, so they show whatever
     * those lists hold at draw time.
     */
    private final NationalityOptionAdapter nationalityAdapter = new NationalityOptionAdapter();
    private final CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter();
    /**
     * Shows each nationality option's display text; the closed spinner and the drop-down use the
     * same view.
     */
    private class NationalityOptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getNationalityOptions().size();
        }

        @Override
        public AccRegFormOptionObject getItem(int position) {
            // Out-of-range positions return null instead of throwing, which the callers treat as
            // no nationality.
            try {
                return getNationalityOptions().get(position);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0, so item ids cannot tell options apart.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a TextView; otherwise a new row is
            // inflated, and the cast below relies on that layout's root being a TextView.
            if (!(convertView instanceof TextView)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            AccRegFormOptionObject item = getItem(position);
            ((TextView) convertView).setText(item == null ? "" : item.getText());
            // Forces full width on every row, overriding the layout params from inflation.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return convertView;
        }
    }

    /**
     * Shows dialing codes: the closed spinner shows "+" and the code, and the drop-down also shows
     * the name before it.
     */
    private class CountryCodeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getCountryCodes().size();
        }

        @Override
        public TelCountryCode getItem(int position) {
            try {
                return  getCountryCodes().get(position);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Same recycling rule as the nationality adapter.
            if (!(convertView instanceof TextView)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            TelCountryCode item = getItem(position);
            String text; ;
            if(item==null){
               text = "";
               // A missing item gives an empty, hidden row instead of a crash.
               convertView.setVisibility(View.GONE);
            }else {
               // For example, a name "Hong Kong (香港)" with value "852" shows "Hong Kong (香港)
               // +852".
               text = item.getText()+" +"+item.getVal();
               convertView.setVisibility(View.VISIBLE);
            }
            ((TextView) convertView).setText(text);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!(convertView instanceof TextView)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            TelCountryCode item = getItem(position);
            String text;
            if(item==null){
                text = "";
                convertView.setVisibility(View.GONE);
            }else {
                // The closed spinner shows only the code, such as "+86".
                text = "+"+item.getVal();
                convertView.setVisibility(View.VISIBLE);
            }
            ((TextView) convertView).setText(text);
            return convertView;
        }
    }
}
