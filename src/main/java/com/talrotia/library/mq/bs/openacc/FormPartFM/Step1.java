/*
 * One page of the registration form. A view holder created in onViewInit gives access to its
 * fields, validation runs through Step1Validator, and form data moves between the views and
 * AccRegFormObject through that holder. Before onViewInit has run, the methods that need the
 * holder do nothing, validation fails, and retrieveAccRegFormUI returns its argument unchanged.
 * The six link text views get BSLinkMovementMethod so their links respond to taps.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.mq.bs.openacc.Common.BSLinkMovementMethod;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;

public class Step1
        extends BaseFormPart {
    private Step1ViewHolder viewHolder;

    public Step1(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    /**
     * On failure, the field reported by the holder is marked and a long toast is shown. With no
     * holder, the toast still appears but no field is marked.
     */
    public boolean isViewDataValid(Context paramContext) {
        boolean bool = false;
        if (this.viewHolder != null) {
            Step1Validator localStep1ValidHelper = new Step1Validator(this.viewHolder);
            localStep1ValidHelper.validate();
            bool = localStep1ValidHelper.isValid();
        }
        if (!bool) {
            if (this.viewHolder != null) {
                reportErrorField(this.viewHolder.getErrorField());
            }
            Toast.makeText(getContext(), paramContext.getString(R.string.accreg_step1_alert), 1).show();
        }
        return bool;
    }

    public void onViewInit(Context paramContext, View paramView) {
        this.viewHolder = new Step1ViewHolder(this);
    }

    public void onViewReactionSet(Context paramContext, View paramView) {
        if (this.viewHolder != null) {
            // All six link views need this, because a plain TextView does not act on link taps
            // without a movement method.
            this.viewHolder.getFirstLinkText().setMovementMethod(BSLinkMovementMethod.getInstance());
            this.viewHolder.getSecondLinkText().setMovementMethod(BSLinkMovementMethod.getInstance());
            this.viewHolder.getThirdLinkText().setMovementMethod(BSLinkMovementMethod.getInstance());
            this.viewHolder.getFourthLinkText().setMovementMethod(BSLinkMovementMethod.getInstance());
            this.viewHolder.getFifthLinkText().setMovementMethod(BSLinkMovementMethod.getInstance());
            this.viewHolder.getSixthLinkText().setMovementMethod(BSLinkMovementMethod.getInstance());
        }
    }

    public AccRegFormObject retrieveAccRegFormUI(AccRegFormObject paramAccRegFormObject) {
        if (this.viewHolder != null) {
            // The holder's return value replaces the argument, so callers should use what this
            // method returns.
            paramAccRegFormObject = this.viewHolder.retrieveAccRegFormUI(paramAccRegFormObject);
        }
        return paramAccRegFormObject;
    }

    public void updateUIData(AccRegFormObject paramAccRegFormObject) {
        if (this.viewHolder != null) {
            this.viewHolder.updateUIData(paramAccRegFormObject);
        }
    }

    public int getLayoutRes() {
        return R.layout.bs_accreg_step1;
    }
}
