/*
 * Holds the four text views of one index row, looked up once so a recycled row can be refilled
 * without searching its layout again.
 */
package app.belrotor;

import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;

/**
 * Holder for the item in the HK index list
 */
public class BelroTorItemHolder {
    public TransTextView nameText;
    public TransTextView nominalText;
    public TransTextView chgText;
    public TransTextView chgPerText;

    /**
     * The view must come from a layout that has the name, nominal, chg and chg_per ids.
     */
    public BelroTorItemHolder(View v) {
        nameText = v.findViewById(R.id.name);
        nominalText = v.findViewById(R.id.nominal);
        chgText = v.findViewById(R.id.chg);
        chgPerText = v.findViewById(R.id.chg_per);
    }
}
