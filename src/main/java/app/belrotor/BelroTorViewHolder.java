/*
 * Holds the four text views of one index tile, found by id once when the tile is inflated, so
 * BelroTorAdapter can rebind a recycled tile through its tag.
 */
package app.belrotor;

import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;

public class BelroTorViewHolder {
    public TransTextView nameText;
    public TransTextView nominalText;
    public TransTextView chgText;
    public TransTextView chgPerText;

    public BelroTorViewHolder(View convertView){
        nameText = convertView.findViewById(R.id.name);
        nominalText = convertView.findViewById(R.id.nominal);
        chgText = convertView.findViewById(R.id.chg);
        chgPerText = convertView.findViewById(R.id.chg_per);
    }
}
