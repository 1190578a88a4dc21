/*
 * Presents FXCurrency items without a placeholder row, showing the currency code in the closed
 * spinner and the display name in the drop-down list.
 */
package torlevan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.ModelSpinnerAdapter;

import com.dorravio.android.talrotia.screen.cash_in_out.model.forex.FXCurrency;

public class FxCurrencySpinnerAdapter extends ModelSpinnerAdapter<FXCurrency> {


    @Override
    protected boolean shouldNothingSelectEnable() {
        return false;
    }


    @Override
    protected String onCreateTextForView(FXCurrency item) {
        return item.getCcy();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base call has already set the currency code, or kept that text when the item is
        // null.
        View baseDropDownView = super.getDropDownView(position, convertView, parent);
        if (baseDropDownView instanceof TextView) {
            TextView tvDropdown = (TextView) baseDropDownView;
            FXCurrency item = getItem(position);
            if (item != null) {
                // Replaces that code with the display name, or with empty text when the display
                // name is null, so the row never shows the code.
                String displayName = item.getDisplayName() == null ? "" : item.getDisplayName();

                tvDropdown.setText(displayName);
            }
        }
        return baseDropDownView;
    }
}
