package selection;

import android.content.Intent;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.SelectFromDialogActivity;
import com.dorrotro.android.client.utils.UserSelectionUI;
import com.dorravio.android.talrotia.R;

import java.util.ArrayList;

/**
 * The default account picker: lists the user names in {@link SelectFromDialogActivity} and answers
 * the chosen index (-1 when the user cancels, -2 when there is nothing to choose from). A single
 * account is chosen without asking, unless the caller asks for the picker to always open.
 */
public class UserSelectionDialog extends UserSelectionUI {

    @Override
    public void openUIAsync(ActivityProxy activityProxy, ArrayList<String> users, boolean alwaysOpen,
                            ICompletionCallback<Integer> onOptionSelectedCallback) {
        if (users == null || users.isEmpty()) {
            onOptionSelectedCallback.onComplete(-2, null);
            return;
        }
        if (users.size() == 1 && !alwaysOpen) {
            onOptionSelectedCallback.onComplete(0, null);
            return;
        }
        Intent intent = new Intent(activityProxy.getApplicationContext(), SelectFromDialogActivity.class);
        intent.putStringArrayListExtra("DIALOGLIST", users);
        intent.putExtra("DIALOGTITLEID", activityProxy.getApplicationContext().getString(R.string.nnl_select_user_title));
        activityProxy.<ArrayList<String>, Integer>startActivityForResultAsync(intent, users, onOptionSelectedCallback);
    }
}
