/*
 * Presents TranType items in a spinner with a leading placeholder row, labeling each type by its
 * name.
 */
package torlevan;

import app.ui.ModelSpinnerAdapter;

import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.TranType;

public class TranTypeSpinnerAdapter extends ModelSpinnerAdapter<TranType> {


    @Override
    protected boolean shouldNothingSelectEnable() {
        return true;
    }


    @Override
    protected String onCreateTextForView(TranType item) {
        return item.getName();
    }
}
