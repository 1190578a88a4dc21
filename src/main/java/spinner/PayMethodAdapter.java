/*
 * Lists payment methods by name in a selectable list, and allows the selection to be empty.
 */
package spinner;

import app.dialog.SelectableListAdapter;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.PayMethod;

public class PayMethodAdapter extends SelectableListAdapter<PayMethod> {
    @Override
    public String onCreateTextForView(PayMethod payMethod) {
        return payMethod.getName();
    }


    @Override
    public boolean shouldNothingSelectEnable() {
        return true;
    }
}
