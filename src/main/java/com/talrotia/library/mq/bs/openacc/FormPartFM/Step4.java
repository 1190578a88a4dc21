/*
 * Runs the form page that asks three yes/no declaration questions and a data-use consent, each
 * "yes" opening a panel of detail fields. onViewInit binds the views into fields. The other
 * methods read those fields and skip any view that was not found. Answers go into an
 * AccRegFormObject as "1" for yes, "0" for no and "" for unanswered. updateUIData maps the same
 * codes back onto the radio groups and panels, so a saved form can be shown again. isViewDataValid
 * decides whether the page may be left, and shows one alert for all missing answers.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.mq.bs.openacc.Common.CustomLinkMovementMethod;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;

public class Step4 extends BaseFormPart {
    /**
     * Each group holds one yes/no question; its checked id is compared with the matching yes and
     * no button ids, and -1 means no answer yet.
     */
    private RadioGroup directorRelationGroup;
    private RadioGroup hkexParticipantGroup;
    private RadioGroup spouseMarginGroup;
    /**
     * The consent button must be checked to pass validation and is saved as "1", or "" when
     * unchecked.
     */
    private RadioButton infoAgreeButton;


    /**
     * Detail panels shown only while the matching question is answered yes, both by the listeners
     * and by updateUIData.
     */
    private LinearLayoutCompat directorRelationControl;
    private LinearLayoutCompat hkexParticipantControl;
    private LinearLayoutCompat spouseMarginControl;
    /**
     * Detail fields that live inside the panels above; their text is saved whatever the answer,
     * but only checked when the question is yes.
     */
    private AppCompatEditText directorNameField;
    private AppCompatEditText relationshipField;
    private AppCompatEditText participantCoNameField;
    private AppCompatEditText participantRelationshipField;
    private AppCompatEditText participantIdField;
    private AppCompatEditText spouseNameField;
    private AppCompatEditText spouseAccountNumField;

    /**
     * Remark text whose links are made tappable in onViewReactionSet.
     */
    private AppCompatTextView remarkText;


    public Step4(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step4;
    }


    @Override
    public boolean isViewDataValid(Context activity) {
        // Failures are collected in this flag instead of returning early, so every missing answer
        // on the page is marked in one pass and the alert appears once.
        boolean valid = true;

        if (directorRelationGroup == null || directorRelationGroup.getCheckedRadioButtonId() == -1) {
            reportErrorField(directorRelationGroup);
            valid = false;
        }


        if (hkexParticipantGroup == null || hkexParticipantGroup.getCheckedRadioButtonId() == -1) {
            reportErrorField(hkexParticipantGroup);
            valid = false;
        }

        if (spouseMarginGroup == null || spouseMarginGroup.getCheckedRadioButtonId() == -1) {
            reportErrorField(spouseMarginGroup);
            valid = false;
        }

        // A yes to the first question needs a director name and then a relationship. For example,
        // yes with the name "A" and an empty relationship marks only the relationship field. Yes
        // with an empty name marks only the name, because the relationship is never reached. A no
        // needs nothing more.
        if (directorRelationGroup != null && directorRelationGroup.getCheckedRadioButtonId() != -1){

            if(directorRelationGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question1_y ){

                // the relationship field is only checked once the director name is filled in
                if (directorNameField != null && directorNameField.getText() != null &&
                        directorNameField.getText().length() > 0) {
                    if (relationshipField == null || relationshipField.getText() == null ||
                            relationshipField.getText().length() <= 0) {
                        reportErrorField(relationshipField);
                        valid = false;
                    }
                } else {
                    reportErrorField(directorNameField);
                    valid = false;
                }
            }
        }else{
            reportErrorField(directorRelationGroup);
            valid = false;

        }

        // A yes to the second question needs both the company name and the relationship, each
        // checked and marked on its own, so both can be marked at once; the participant id is
        // saved but not required here.
        if (hkexParticipantGroup != null && hkexParticipantGroup.getCheckedRadioButtonId() != -1){

            if(hkexParticipantGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question2_y ){
                if (participantCoNameField == null ||
                        TextUtils.isEmpty(participantCoNameField.getText())) {
                    reportErrorField(participantCoNameField);
                    valid = false;
                }

                if (participantRelationshipField == null ||
                        TextUtils.isEmpty(participantRelationshipField.getText())) {
                    reportErrorField(participantRelationshipField);
                    valid = false;
                }
            }

        }else{
            reportErrorField(hkexParticipantGroup);
            valid = false;
        }

        // The third question follows the same two-step rule as the first: the spouse name comes
        // first, and the account number is only checked once a name is present.
        if (spouseMarginGroup != null && spouseMarginGroup.getCheckedRadioButtonId() != -1){

            if(spouseMarginGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question3_y ){

                // the account number is only checked once the spouse name is filled in
                if (spouseNameField != null && spouseNameField.getText() != null &&
                        spouseNameField.getText().length() > 0) {
                    if (spouseAccountNumField == null || spouseAccountNumField.getText() == null ||
                            spouseAccountNumField.getText().length() <= 0) {
                        reportErrorField(spouseAccountNumField);
                        valid = false;
                    }
                } else {
                    reportErrorField(spouseNameField);
                    valid = false;
                }
            }
        }else{
            reportErrorField(spouseMarginGroup);
            valid = false;
        }


        // Consent is required whatever the three answers are.
        if (infoAgreeButton == null || !infoAgreeButton.isChecked()) {
            reportErrorField(infoAgreeButton);
            valid = false;

        }

        // The message text comes from the passed activity, while the toast is shown with this
        // view's own context.
        if (!valid) {
            Toast.makeText(getContext(), activity.getString(R.string.need_write_alert), Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    @Override
    public void onViewInit(Context activity, View view) {
        // A layout lacking any of these ids leaves that field null, which every later method
        // allows for by testing before use.
        directorRelationGroup = view.findViewById(R.id.rg_accreg_question1);
        hkexParticipantGroup = view.findViewById(R.id.rg_accreg_question2);
        spouseMarginGroup = view.findViewById(R.id.rg_accreg_question3);
        infoAgreeButton = view.findViewById(R.id.rb_accreg_info_agree);

        directorRelationControl = view.findViewById(R.id.question1_control);
        hkexParticipantControl = view.findViewById(R.id.question2_control);
        spouseMarginControl = view.findViewById(R.id.question3_control);

        directorNameField = view.findViewById(R.id.et_director_name);
        relationshipField = view.findViewById(R.id.et_relationship);
        participantCoNameField = view.findViewById(R.id.et_participant_co_name);
        participantRelationshipField = view.findViewById(R.id.et_participant_relationship);
        participantIdField = view.findViewById(R.id.et_participant_id);
        spouseNameField = view.findViewById(R.id.et_spouse_name);
        spouseAccountNumField = view.findViewById(R.id.et_spouse_account_num);

        remarkText = view.findViewById(R.id.accreg_info_remark);

    }

    @Override
    public void onViewReactionSet(Context act, View rootView) {

        // The panel follows the answer: the yes id shows it, and any other id hides it, including
        // -1 when the group is cleared.
        if (directorRelationGroup != null) {
            directorRelationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (directorRelationControl == null) return;

                    if (checkedId == R.id.rb_accreg_question1_y) {
                        directorRelationControl.setVisibility(View.VISIBLE);
                    } else {
                        directorRelationControl.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (hkexParticipantGroup != null) {
            hkexParticipantGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (hkexParticipantControl == null) return;

                    if (checkedId == R.id.rb_accreg_question2_y) {
                        hkexParticipantControl.setVisibility(View.VISIBLE);
                    } else {
                        hkexParticipantControl.setVisibility(View.GONE);
                    }

                }
            });
        }

        if (spouseMarginGroup != null) {
            spouseMarginGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (spouseMarginControl == null) return;

                    if (checkedId == R.id.rb_accreg_question3_y) {
                        spouseMarginControl.setVisibility(View.VISIBLE);
                    } else {
                        spouseMarginControl.setVisibility(View.GONE);
                    }
                }
            });
        }


        // The custom movement method lets links inside the remark respond to taps.
        if (remarkText != null) {
            remarkText.setMovementMethod(CustomLinkMovementMethod.getInstance());
        }
    }

    @Override
    public AccRegFormObject retrieveAccRegFormUI(AccRegFormObject accRegFormObject) {


        // A group with neither button checked, or one that was not found, is saved as "", which
        // updateUIData reads back as unanswered.
        if (directorRelationGroup != null && directorRelationGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question1_y) {
            accRegFormObject.setHasRelateionshipWithDirector("1");
        } else if (directorRelationGroup != null && directorRelationGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question1_n) {
            accRegFormObject.setHasRelateionshipWithDirector("0");
        } else {
            accRegFormObject.setHasRelateionshipWithDirector("");
        }

        if (hkexParticipantGroup != null && hkexParticipantGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question2_y) {
            accRegFormObject.setIsHKEXParticipant("1");
        } else if (hkexParticipantGroup != null && hkexParticipantGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question2_n) {
            accRegFormObject.setIsHKEXParticipant("0");
        } else {
            accRegFormObject.setIsHKEXParticipant("");
        }

        if (spouseMarginGroup != null && spouseMarginGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question3_y) {
            accRegFormObject.setIsSpouseHasMarginAcc("1");
        } else if (spouseMarginGroup != null && spouseMarginGroup.getCheckedRadioButtonId() == R.id.rb_accreg_question3_n) {
            accRegFormObject.setIsSpouseHasMarginAcc("0");
        } else {
            accRegFormObject.setIsSpouseHasMarginAcc("");
        }


        // An unchecked or missing consent button is saved as "", never "0".
        accRegFormObject.setpDataUsable(infoAgreeButton != null && infoAgreeButton.isChecked() ? "1" : "");

        // Text is copied as typed; a missing field or null text gives "".
        accRegFormObject.setDirectorName(directorNameField != null && directorNameField.getText() != null && directorNameField.getText().length() >= 0 ? directorNameField.getText().toString() : "");
        accRegFormObject.setRelationship(relationshipField != null && relationshipField.getText() != null && relationshipField.getText().length() >= 0 ? relationshipField.getText().toString() : "");
        // For the participant fields, TextUtils.isEmpty turns both null and zero-length text into
        // "".
        accRegFormObject.setParticipantCoName(participantCoNameField != null && !TextUtils.isEmpty(participantCoNameField.getText()) ? participantCoNameField.getText().toString() : "");
        accRegFormObject.setParticipantRelationship(participantRelationshipField != null && !TextUtils.isEmpty(participantRelationshipField.getText()) ? participantRelationshipField.getText().toString() : "");
        accRegFormObject.setParticipantID(participantIdField != null && !TextUtils.isEmpty(participantIdField.getText()) ? participantIdField.getText().toString() : "");
        accRegFormObject.setSpouseName(spouseNameField != null && spouseNameField.getText() != null && spouseNameField.getText().length() >= 0 ? spouseNameField.getText().toString() : "");
        accRegFormObject.setSpouseAccountNum(spouseAccountNumField != null && spouseAccountNumField.getText() != null && spouseAccountNumField.getText().length() >= 0 ? spouseAccountNumField.getText().toString() : "");

        return accRegFormObject;
    }

    @Override
    public void updateUIData(AccRegFormObject accRegFormObject) {
        // "1" checks yes and "0" checks no; any other stored value, including null or "", clears
        // the group, so a stale answer cannot remain.
        if (directorRelationGroup != null) {
            if ("1".equals(accRegFormObject.getHasRelateionshipWithDirector())) {
                directorRelationGroup.check(R.id.rb_accreg_question1_y);
            } else
            if ("0".equals(accRegFormObject.getHasRelateionshipWithDirector())) {
                directorRelationGroup.check(R.id.rb_accreg_question1_n);
            } else {
                directorRelationGroup.clearCheck();
            }
        }
        // Visibility is set straight from the stored value, so the panel matches the data even
        // when the group is missing and its listener cannot run.
        if (directorRelationControl != null) {
            directorRelationControl.setVisibility("1".equals(accRegFormObject.getHasRelateionshipWithDirector()) ? View.VISIBLE : View.GONE);
        }


        if (hkexParticipantGroup != null) {
            if ("1".equals(accRegFormObject.getIsHKEXParticipant())) {
                hkexParticipantGroup.check(R.id.rb_accreg_question2_y);
            } else
            if ("0".equals(accRegFormObject.getIsHKEXParticipant())) {
                hkexParticipantGroup.check(R.id.rb_accreg_question2_n);
            } else {
                hkexParticipantGroup.clearCheck();
            }
        }

        if (hkexParticipantControl != null) {
            hkexParticipantControl.setVisibility("1".equals(accRegFormObject.getIsHKEXParticipant()) ? View.VISIBLE : View.GONE);
        }


        if (spouseMarginGroup != null) {
            if ("1".equals(accRegFormObject.getIsSpouseHasMarginAcc())) {
                spouseMarginGroup.check(R.id.rb_accreg_question3_y);
            } else
            if ("0".equals(accRegFormObject.getIsSpouseHasMarginAcc())) {
                spouseMarginGroup.check(R.id.rb_accreg_question3_n);
            } else {
                spouseMarginGroup.clearCheck();
            }
        }

        if (spouseMarginControl != null) {
            spouseMarginControl.setVisibility("1".equals(accRegFormObject.getIsSpouseHasMarginAcc()) ? View.VISIBLE : View.GONE);
        }



        // Only "1" checks the consent button; anything else unchecks it.
        if (infoAgreeButton != null) {
            infoAgreeButton.setChecked("1".equals(accRegFormObject.getpDataUsable()));
        }


        // A null or empty stored value becomes "", which also wipes whatever text the field held
        // before.
        if (directorNameField != null) {
            directorNameField.setText(!TextUtils.isEmpty(accRegFormObject.getDirectorName()) ? accRegFormObject.getDirectorName() : "");
        }

        if (relationshipField != null) {
            relationshipField.setText(!TextUtils.isEmpty(accRegFormObject.getRelationship()) ? accRegFormObject.getRelationship() : "");
        }

        if (participantCoNameField != null) {
            participantCoNameField.setText(!TextUtils.isEmpty(accRegFormObject.getParticipantCoName()) ? accRegFormObject.getParticipantCoName() : "");
        }

        if (participantRelationshipField != null) {
            participantRelationshipField.setText(!TextUtils.isEmpty(accRegFormObject.getParticipantRelationship()) ? accRegFormObject.getParticipantRelationship() : "");
        }

        if (participantIdField != null) {
            participantIdField.setText(!TextUtils.isEmpty(accRegFormObject.getParticipantID()) ? accRegFormObject.getParticipantID() : "");
        }

        if (spouseNameField != null) {
            spouseNameField.setText(!TextUtils.isEmpty(accRegFormObject.getSpouseName()) ? accRegFormObject.getSpouseName() : "");
        }

        if (spouseAccountNumField != null) {
            spouseAccountNumField.setText(!TextUtils.isEmpty(accRegFormObject.getSpouseAccountNum()) ? accRegFormObject.getSpouseAccountNum() : "");
        }

    }
}
