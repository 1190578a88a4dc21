/*
 * Resolves the layout that inflate loads into typed references for three ImageView and
 * RelativeLayout pairs. inflate creates the view tree and delegates to bind; bind can also be
 * called on an existing tree. Lookups run en, sc, then tc, button before layout, and the first
 * missing id stops the rest with a NullPointerException carrying its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * Typed references to three image and layout pairs, en, sc and tc, from
 * com_talrotia_setting_voice_input. Every field is non-null in any instance.
 */
public final class VoiceInputBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView enBtn;

  @NonNull
  public final RelativeLayout enLayout;

  @NonNull
  public final ImageView scBtn;

  @NonNull
  public final RelativeLayout scLayout;

  @NonNull
  public final ImageView tcBtn;

  @NonNull
  public final RelativeLayout tcLayout;

  /**
   * Private; only bind calls it, after all six lookups have succeeded.
   */
  private VoiceInputBinding(@NonNull LinearLayout rootView, @NonNull ImageView enBtn,
      @NonNull RelativeLayout enLayout, @NonNull ImageView scBtn,
      @NonNull RelativeLayout scLayout, @NonNull ImageView tcBtn,
      @NonNull RelativeLayout tcLayout) {
    this.rootView = rootView;
    this.enBtn = enBtn;
    this.enLayout = enLayout;
    this.scBtn = scBtn;
    this.scLayout = scLayout;
    this.tcBtn = tcBtn;
    this.tcLayout = tcLayout;
  }

  /**
   * Returns the LinearLayout given to bind, the view a caller places in a hierarchy when bind was
   * used on a detached tree.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoiceInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent gives a detached root without parent layout params; attachToParent true needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.com_talrotia_setting_voice_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoiceInputBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.en_btn;
      ImageView enBtn = ViewBindings.findChildViewById(rootView, id);
      if (enBtn == null) {
        break missingId;
      }

      // Example: if en_layout is missing while en_btn exists, id is R.id.en_layout at the break,
      // and sc and tc are never looked up.
      id = R.id.en_layout;
      RelativeLayout enLayout = ViewBindings.findChildViewById(rootView, id);
      if (enLayout == null) {
        break missingId;
      }

      id = R.id.sc_btn;
      ImageView scBtn = ViewBindings.findChildViewById(rootView, id);
      if (scBtn == null) {
        break missingId;
      }

      id = R.id.sc_layout;
      RelativeLayout scLayout = ViewBindings.findChildViewById(rootView, id);
      if (scLayout == null) {
        break missingId;
      }

      id = R.id.tc_btn;
      ImageView tcBtn = ViewBindings.findChildViewById(rootView, id);
      if (tcBtn == null) {
        break missingId;
      }

      id = R.id.tc_layout;
      RelativeLayout tcLayout = ViewBindings.findChildViewById(rootView, id);
      if (tcLayout == null) {
        break missingId;
      }

      return new VoiceInputBinding((LinearLayout) rootView, enBtn, enLayout, scBtn, scLayout, tcBtn,
          tcLayout);
    }
    // getResourceName gives the full resource name for id, so the exception reads with the layout
    // id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
