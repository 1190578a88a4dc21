/*
 * Binds the layout_btn_online_service layout, a ConstraintLayout holding a live-chat icon and
 * label, to a typed holder. inflate loads the layout and defers to bind. bind looks up
 * ic_live_chat and then tv_live_chat, and throws an error naming whichever one is missing first.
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

public final class LiveChatButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icLiveChat;

  @NonNull
  public final AppCompatTextView tvLiveChat;

  private LiveChatButtonBinding(@NonNull ConstraintLayout rootView,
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
  public static LiveChatButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that this call returns the layout's root, which bind expects.
    // Attaching is done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_btn_online_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveChatButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ic_live_chat;
      AppCompatImageView icLiveChat = ViewBindings.findChildViewById(rootView, id);
      if (icLiveChat == null) {
        break missingId;
      }

      // Reassigning id before each lookup keeps it pointing at the view just searched, so the
      // error path reports the right name. If ic_live_chat is found but tv_live_chat is not, the
      // message names tv_live_chat.
      id = R.id.tv_live_chat;
      AppCompatTextView tvLiveChat = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveChat == null) {
        break missingId;
      }

      return new LiveChatButtonBinding((ConstraintLayout) rootView, icLiveChat, tvLiveChat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
