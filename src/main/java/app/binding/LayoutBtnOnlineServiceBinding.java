/*
 * Binds the icon and label of the layout_btn_online_service layout, held under a ConstraintLayout
 * root. inflate creates the tree detached, optionally attaches it, then calls bind, which requires
 * ic_live_chat and then tv_live_chat.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class LayoutBtnOnlineServiceBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icLiveChat;

  @NonNull
  public final AppCompatTextView tvLiveChat;

  public LayoutBtnOnlineServiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView icLiveChat, @NonNull AppCompatTextView tvLiveChat) {
    this.rootView = rootView;
    this.icLiveChat = icLiveChat;
    this.tvLiveChat = tvLiveChat;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBtnOnlineServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout root; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.layout_btn_online_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBtnOnlineServiceBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.ic_live_chat;
      // Searches only below rootView, so the root itself is never matched by this id.
      AppCompatImageView icLiveChat = ViewBindings.findChildViewById(rootView, id);
      if (icLiveChat == null) {
        break missingId;
      }

      id = R.id.tv_live_chat;
      AppCompatTextView tvLiveChat = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveChat == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException on the cast.
      return new LayoutBtnOnlineServiceBinding((ConstraintLayout) rootView, icLiveChat, tvLiveChat);
    }
    // getResourceName converts the failed id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
