/*
 * Holds the single text view of an inflated message-bar layout together with its LinearLayout
 * root. inflate builds the layout and passes it to bind. bind either returns the pair or throws
 * NullPointerException naming the toast_text ID when that child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;


public final class MessageBarBinding {
   public final LinearLayout rootView;
   public final TextView messageText;

   public MessageBarBinding(LinearLayout rootView, TextView messageText) {
      this.rootView = rootView;
      this.messageText = messageText;
   }

   public static MessageBarBinding bind(View rootView) {
      int id = R.id.toast_text;
      TextView messageText = (TextView)ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
         String missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      } else {
         // The cast requires the root passed to bind to be a LinearLayout; any other view type
         // throws ClassCastException.
         return new MessageBarBinding((LinearLayout)rootView, messageText);
      }
   }

   public static MessageBarBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }

   public static MessageBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // parent only lends layout parameters here; the view is attached below only when
      // attachToParent is true, which needs a non-null parent.
      View root = inflater.inflate(R.layout.nnl_message_bar_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }
}
