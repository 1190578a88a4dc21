/*
 * Binds the icon, button, title and subtitle of an inflated try-hybrid layout to final fields
 * under a LinearLayout root. Both inflate overloads end in bind. bind looks up the four children
 * in order and either returns a fully populated binding or throws NullPointerException naming the
 * first ID it could not find.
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


public final class TryHybridBinding {
   public final LinearLayout rootView;
   public final ImageView icon;
   public final Button tryHybridButton;
   public final TextView trySubTitle;
   public final TextView tryTitle;

   public TryHybridBinding(LinearLayout rootView, ImageView icon, Button tryHybridButton, TextView trySubTitle, TextView tryTitle) {
      this.rootView = rootView;
      this.icon = icon;
      this.tryHybridButton = tryHybridButton;
      this.trySubTitle = trySubTitle;
      this.tryTitle = tryTitle;
   }

   public static TryHybridBinding bind(View rootView) {
      // The ImageView for icon is found under R.id.decline_button; a layout without a view of that
      // ID fails here, and the error names decline_button.
      int id = R.id.decline_button;
      ImageView icon = (ImageView)ViewBindings.findChildViewById(rootView, id);
      if (icon != null) {
         id = R.id.try_hybrid_button;
         Button tryHybridButton = (Button)ViewBindings.findChildViewById(rootView, id);
         if (tryHybridButton != null) {
            id = R.id.try_hybrid_sub_title;
            TextView trySubTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (trySubTitle != null) {
               id = R.id.try_hybrid_title;
               TextView tryTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
               if (tryTitle != null) {
                  return new TryHybridBinding((LinearLayout)rootView, icon, tryHybridButton, trySubTitle, tryTitle);
               }
            }
         }
      }

      // Reached only after a null lookup; id still holds that lookup's ID, e.g.
      // R.id.try_hybrid_title when only the title is absent.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   public static TryHybridBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }

   public static TryHybridBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The inflater never attaches the view; addView below does so only when attachToParent is
      // true, which needs a non-null parent.
      View root = inflater.inflate(R.layout.nnl_try_hybrid_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }
}
