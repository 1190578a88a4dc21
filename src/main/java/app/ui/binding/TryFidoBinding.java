/*
 * Binds the icon, button, title and subtitle of an inflated try-FIDO layout to final fields under
 * a LinearLayout root. inflate builds the layout and forwards the root to bind. bind checks four
 * children in order and throws NullPointerException with the resource name of the first missing
 * ID, so every field of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;


public final class TryFidoBinding {
   public final LinearLayout rootView;
   public final ImageView icon;
   public final Button tryFidoButton;
   public final TextView trySubTitle;
   public final TextView tryTitle;

   public TryFidoBinding(LinearLayout rootView, ImageView icon, Button tryFidoButton, TextView trySubTitle, TextView tryTitle) {
      this.rootView = rootView;
      this.icon = icon;
      this.tryFidoButton = tryFidoButton;
      this.trySubTitle = trySubTitle;
      this.tryTitle = tryTitle;
   }

   public static TryFidoBinding bind(View rootView) {
      // The icon field is looked up by R.id.decline_button, so the layout's ImageView must carry
      // that ID; if it is missing, the error is reported under decline_button.
      int id = R.id.decline_button;
      ImageView icon = (ImageView)ViewBindings.findChildViewById(rootView, id);
      if (icon != null) {
         id = R.id.try_fido_button;
         Button tryFidoButton = (Button)ViewBindings.findChildViewById(rootView, id);
         if (tryFidoButton != null) {
            id = R.id.try_fido_sub_title;
            TextView trySubTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (trySubTitle != null) {
               id = R.id.try_fido_title;
               TextView tryTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
               if (tryTitle != null) {
                  // The root must be a LinearLayout, otherwise the cast throws ClassCastException.
                  return new TryFidoBinding((LinearLayout)rootView, icon, tryFidoButton, trySubTitle, tryTitle);
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   public static TryFidoBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }

   public static TryFidoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflated detached; the parent only supplies layout parameters, and addView below attaches
      // the view when requested.
      View root = inflater.inflate(R.layout.nnl_try_fido_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }
}
