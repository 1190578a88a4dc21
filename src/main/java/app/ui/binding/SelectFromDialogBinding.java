/*
 * Collects the header text, list view and header container of an inflated select-from dialog
 * layout under its RelativeLayout root. inflate creates the layout and forwards the root to bind.
 * bind checks the three children in order and throws NullPointerException naming the first absent
 * one, so a returned binding never has null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;


public final class SelectFromDialogBinding {
   public final RelativeLayout rootView;
   public final TextView dialogHeaderText;
   public final ListView dialogListView;
   public final LinearLayout lytHeader;

   public SelectFromDialogBinding(RelativeLayout rootView, TextView dialogHeaderText, ListView dialogListView, LinearLayout lytHeader) {
      this.rootView = rootView;
      this.dialogHeaderText = dialogHeaderText;
      this.dialogListView = dialogListView;
      this.lytHeader = lytHeader;
   }

   public static SelectFromDialogBinding bind(View rootView) {
      // id is reassigned before each lookup, so the error path reports exactly the ID whose lookup
      // failed; for example, a missing list view leaves id at R.id.dialogListView.
      int id = R.id.dialogHeaderText;
      TextView dialogHeaderText = (TextView)ViewBindings.findChildViewById(rootView, id);
      if (dialogHeaderText != null) {
         id = R.id.dialogListView;
         ListView dialogListView = (ListView)ViewBindings.findChildViewById(rootView, id);
         if (dialogListView != null) {
            id = R.id.lytHeader;
            LinearLayout lytHeader = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
            if (lytHeader != null) {
               // The root must be a RelativeLayout or this cast throws ClassCastException.
               return new SelectFromDialogBinding((RelativeLayout)rootView, dialogHeaderText, dialogListView, lytHeader);
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   public static SelectFromDialogBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public RelativeLayout getRoot() {
      return this.rootView;
   }

   public static SelectFromDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // attachToParent is applied by addView, not by the inflater, so a true flag with a null
      // parent fails there.
      View root = inflater.inflate(R.layout.nnl_select_from_dialog_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }
}
