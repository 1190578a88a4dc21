/*
 * Holds a progress bar and a text view from an inflated progress-dialog layout. inflate builds the
 * layout and passes its root to bind, which wraps whatever it finds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;


public final class ProgressDialogBinding {
   /**
    * Typed as plain View, so bind accepts any root without a cast.
    */
   public final View rootView;
   public final ProgressBar progressBar;
   public final TextView textView;

   public ProgressDialogBinding(View rootView, ProgressBar progressBar, TextView textView) {
      this.rootView = rootView;
      this.progressBar = progressBar;
      this.textView = textView;
   }

   public static ProgressDialogBinding bind(View rootView) {
      // Neither lookup is checked, so a layout lacking either child yields a binding whose field
      // is null instead of an exception; callers must allow for that.
      ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(rootView, R.id.progressBar);
      TextView textView = (TextView)ViewBindings.findChildViewById(rootView, R.id.textView);
      return new ProgressDialogBinding(rootView, progressBar, textView);
   }

   public static ProgressDialogBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public View getRoot() {
      return this.rootView;
   }

   public static ProgressDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.nnl_dialog_progress, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }
}
