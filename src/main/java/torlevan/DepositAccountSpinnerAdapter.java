/*
 * Presents DepositCurrencyBankAccount items in a spinner with a leading placeholder row, labeling
 * each one by its display name.
 */
package torlevan;

import app.ui.ModelSpinnerAdapter;

import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.DepositCurrencyBankAccount;

public class DepositAccountSpinnerAdapter extends ModelSpinnerAdapter<DepositCurrencyBankAccount> {


    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }


    @Override
    protected String onCreateTextForView(DepositCurrencyBankAccount item) {
        return item.getDisplayName();
    }
}
