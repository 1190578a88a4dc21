/*
 * Wraps the views of one inflated confirmation layout in final fields, so callers reach each child
 * without repeated lookups. Both inflate overloads build the layout from its resource and hand the
 * new root to bind. bind can also be used on its own for a view that is already inflated. It looks
 * up ten required children in a fixed order and either returns a populated instance or throws,
 * naming the first child it could not find. Instances do not change after construction, and
 * getRoot returns the outer LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;


public final class ConfirmationBinding {
   /**
    * Outer view of the layout; bind casts the passed root to LinearLayout, so a root of another
    * type fails with ClassCastException.
    */
   public final LinearLayout rootView;
   public final RelativeLayout authorizeButton;
   public final ImageView closeButton;
   public final RelativeLayout declineButton;
   public final ImageView imageContent;
   public final ImageView ivConfirm;
   public final ImageView ivConfirmStart;
   public final TextView subTitle;
   public final TextView title;
   public final TextView tvAuthorizeText;
   public final TextView tvCancelText;

   public ConfirmationBinding(LinearLayout rootView, RelativeLayout authorizeButton, ImageView closeButton, RelativeLayout declineButton, ImageView imageContent, ImageView ivConfirm, ImageView ivConfirmStart, TextView subTitle, TextView title, TextView tvAuthorizeText, TextView tvCancelText) {
      this.rootView = rootView;
      this.authorizeButton = authorizeButton;
      this.closeButton = closeButton;
      this.declineButton = declineButton;
      this.imageContent = imageContent;
      this.ivConfirm = ivConfirm;
      this.ivConfirmStart = ivConfirmStart;
      this.subTitle = subTitle;
      this.title = title;
      this.tvAuthorizeText = tvAuthorizeText;
      this.tvCancelText = tvCancelText;
   }

   public static ConfirmationBinding bind(View rootView) {
      // id always holds the ID being looked up, so when a failed lookup falls out of the nested
      // ifs it names the missing view. Example: if decline_button is absent, the first two lookups
      // succeed, id is R.id.decline_button, and the exception message ends in that resource's
      // name.
      int id = R.id.authorize_button;
      RelativeLayout authorizeButton = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
      if (authorizeButton != null) {
         id = R.id.close_button;
         ImageView closeButton = (ImageView)ViewBindings.findChildViewById(rootView, id);
         if (closeButton != null) {
            id = R.id.decline_button;
            RelativeLayout declineButton = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
            if (declineButton != null) {
               id = R.id.image_content;
               ImageView imageContent = (ImageView)ViewBindings.findChildViewById(rootView, id);
               if (imageContent != null) {
                  id = R.id.iv_confirm;
                  ImageView ivConfirm = (ImageView)ViewBindings.findChildViewById(rootView, id);
                  if (ivConfirm != null) {
                     id = R.id.iv_confirm_start;
                     ImageView ivConfirmStart = (ImageView)ViewBindings.findChildViewById(rootView, id);
                     if (ivConfirmStart != null) {
                        id = R.id.sub_title;
                        TextView subTitle = (TextView)ViewBindings.findChildViewById(rootView, id);
                        if (subTitle != null) {
                           id = R.id.title;
                           TextView title = (TextView)ViewBindings.findChildViewById(rootView, id);
                           if (title != null) {
                              id = R.id.tv_authorize_text;
                              TextView tvAuthorizeText = (TextView)ViewBindings.findChildViewById(rootView, id);
                              if (tvAuthorizeText != null) {
                                 id = R.id.tv_cancel_text;
                                 TextView tvCancelText = (TextView)ViewBindings.findChildViewById(rootView, id);
                                 if (tvCancelText != null) {
                                    // Reached only when all ten lookups returned non-null views.
                                    return new ConfirmationBinding((LinearLayout)rootView, authorizeButton, closeButton, declineButton, imageContent, ivConfirm, ivConfirmStart, subTitle, title, tvAuthorizeText, tvCancelText);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // getResourceName gives the fully qualified resource name, which the message appends after
      // its fixed prefix.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   public static ConfirmationBinding inflate(LayoutInflater inflater) {
      // With no parent, the inflated root gets no layout parameters from a container and is not
      // attached anywhere.
      return inflate(inflater, null, false);
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }

   public static ConfirmationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflating with attachToParent false lets parent supply layout parameters while the view
      // stays detached; addView below attaches it only on request. Passing true with a null parent
      // throws NullPointerException at addView.
      View root = inflater.inflate(R.layout.nnl_confirmation_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }
}
