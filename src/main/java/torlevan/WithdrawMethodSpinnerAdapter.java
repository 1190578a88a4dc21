/*
 * Offers withdraw method strings loaded from a resource array. One flag both adds the placeholder
 * row and changes how many options the spinner shows.
 */
package torlevan;

import android.content.Context;

import app.ui.ModelSpinnerAdapter;

import com.dorravio.android.talrotia.R;

import java.util.Arrays;

public class WithdrawMethodSpinnerAdapter extends ModelSpinnerAdapter<String> {

    private boolean ttAllowed = false;

    public WithdrawMethodSpinnerAdapter(Context context) {
        updateDataChanged(Arrays.asList(context.getResources()
                .getStringArray(R.array.cash_in_out_withdraw_method_options)));
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With three options and the flag off, the count is 3 - 1 = 2, so the last option is
        // hidden. With it on, the count is 3 + 1 = 4, the placeholder plus all three.
        return ttAllowed ? count : count - 1;
    }

    public boolean isTTAllowed() {
        return ttAllowed;
    }

    public void setTTAllowed(boolean ttAllowed) {
        this.ttAllowed = ttAllowed;
        // Re-submits the same list so observers are notified and the new count takes effect.
        updateDataChanged(getModelList());
    }

    @Override
    protected boolean shouldNothingSelectEnable() {
        return ttAllowed;
    }

    @Override
    protected String onCreateTextForView(String item) {
        return item;
    }
}
