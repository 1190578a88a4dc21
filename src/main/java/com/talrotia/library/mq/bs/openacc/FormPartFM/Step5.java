/*
 * Runs the page that asks for acceptance of the terms: one button that must be checked before the
 * page is valid, saved into the form object as "1" or "" and restored from it.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.mq.bs.openacc.Common.CustomLinkMovementMethod;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;

public class Step5 extends BaseFormPart {
    private RadioButton acceptTermsButton;

    public Step5(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step5;
    }

    @Override
    public boolean isViewDataValid(Context activity) {
        // Returns at once on failure, marking the button and showing the fill-in alert with the
        // passed activity.
        if (acceptTermsButton == null || !acceptTermsButton.isChecked()) {
            reportErrorField(acceptTermsButton);
            Toast.makeText(activity, activity.getString(R.string.need_write_alert), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onViewInit(Context activity, View view) {
        acceptTermsButton = view.findViewById(R.id.rb_accreg_accept);

        // Links inside the agreement text become tappable through the custom movement method.
        TextView agreement = view.findViewById(R.id.accreg_agreement);
        agreement.setMovementMethod(CustomLinkMovementMethod.getInstance());
    }

    /**
     * This page has no listeners to set.
     */
    @Override
    public void onViewReactionSet(Context activity, View view) {
    }


    @Override
    public AccRegFormObject retrieveAccRegFormUI(AccRegFormObject accRegFormObject) {
        // An unchecked or missing button is saved as "".
        accRegFormObject.setIsAcceptTandC(acceptTermsButton != null && acceptTermsButton.isChecked() ? "1" : "");
        return accRegFormObject;
    }

    @Override
    public void updateUIData(AccRegFormObject accRegFormObject) {
        if (acceptTermsButton != null)  {
            // Only the stored value "1" checks the button; anything else unchecks it.
            acceptTermsButton.setChecked("1".equals(accRegFormObject.getIsAcceptTandC()));
        }


    }
}
