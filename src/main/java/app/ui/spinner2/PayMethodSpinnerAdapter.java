/*
 * Spinner adapter for PayMethod items that shows each item's name and turns on the base adapter's
 * nothing-selected option.
 */
package app.ui.spinner2;

import app.ui.ModelSpinnerAdapter;

import com.dorravio.android.talrotia.screen.stocks_transfer.model.PayMethod;

public class PayMethodSpinnerAdapter extends ModelSpinnerAdapter<PayMethod> {
    @Override
    protected String onCreateTextForView(PayMethod item) {
        return item.getName();
    }

    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }
}
