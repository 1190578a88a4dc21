/*
 * Presents CashBal items without a placeholder row, showing each currency code in the closed
 * spinner and a display name in the drop-down list.
 */
package torlevan;

import android.text.TextUtils;

import app.ui.ModelSpinnerAdapter;

import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.CashBal;

public class CashBalSpinnerAdapter extends ModelSpinnerAdapter<CashBal> {


    @Override
    protected boolean shouldNothingSelectEnable() {
        return false;
    }

    @Override
    protected String onCreateTextForDropDownView(CashBal item) {
        String ccyDisplayName = super.onCreateTextForDropDownView(item);
        // The display name replaces the currency code only when it is neither null nor empty.
        if (!TextUtils.isEmpty(item.getCcyDisplayName())) {
            ccyDisplayName = item.getCcyDisplayName();
        }
        return ccyDisplayName;
    }

    @Override
    protected String onCreateTextForView(CashBal item) {
        return item.getCcy();
    }
}
