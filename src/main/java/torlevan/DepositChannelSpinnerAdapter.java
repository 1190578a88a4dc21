/*
 * Presents DepositChannel items in a spinner with a leading placeholder row, labeling each channel
 * by its description.
 */
package torlevan;

import app.ui.ModelSpinnerAdapter;

import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.DepositChannel;

public class DepositChannelSpinnerAdapter extends ModelSpinnerAdapter<DepositChannel> {


    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }


    @Override
    protected String onCreateTextForView(DepositChannel item) {
        return item.getDescription();
    }
}
