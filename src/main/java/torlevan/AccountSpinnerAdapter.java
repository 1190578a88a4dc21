/*
 * Presents Account items in a spinner with a leading placeholder row, labeling each account with
 * the text from getAccAndTypename.
 */
package torlevan;

import app.ui.ModelSpinnerAdapter;

import com.dorravio.android.talrotia.screen.cash_in_out.model.transfer.Account;

public class AccountSpinnerAdapter extends ModelSpinnerAdapter<Account> {


    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }


    @Override
    protected String onCreateTextForView(Account item) {
        return item.getAccAndTypename();
    }
}
