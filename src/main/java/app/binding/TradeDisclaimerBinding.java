/*
 * Inflates or wraps the trade disclaimer layout and gives typed access to its confirm button,
 * remind-again checkbox and text, and its bottom and remind-me container layouts. inflate builds
 * the view tree and calls bind, which looks up the five children in a fixed order and builds the
 * binding only when all are present. Otherwise it throws, naming the first id that was missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.talrotia.chart.ti_configuration_popup.android.view.setting.DelegateTextView;

public final class TradeDisclaimerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final AppCompatCheckBox checkboxRemindAgain;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final ConstraintLayout layoutRemindMe;

  @NonNull
  public final DelegateTextView tvRemindAgain;

  private TradeDisclaimerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnConfirm, @NonNull AppCompatCheckBox checkboxRemindAgain,
      @NonNull ConstraintLayout layoutBottom, @NonNull ConstraintLayout layoutRemindMe,
      @NonNull DelegateTextView tvRemindAgain) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.checkboxRemindAgain = checkboxRemindAgain;
    this.layoutBottom = layoutBottom;
    this.layoutRemindMe = layoutRemindMe;
    this.tvRemindAgain = tvRemindAgain;
  }

  @NonNull
  public static TradeDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params and attach is left false; attaching is done below,
    // and it throws NullPointerException if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.com_talrotia_trade_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradeDisclaimerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order btn_confirm, checkbox_remind_again, layout_bottom,
    // layout_remind_me, tv_remind_again; if both layout_bottom and tv_remind_again are absent,
    // only layout_bottom is reported.
    missingId: {
      id = R.id.btn_confirm;
      AppCompatButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.checkbox_remind_again;
      AppCompatCheckBox checkboxRemindAgain = ViewBindings.findChildViewById(rootView, id);
      if (checkboxRemindAgain == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_remind_me;
      ConstraintLayout layoutRemindMe = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemindMe == null) {
        break missingId;
      }

      id = R.id.tv_remind_again;
      // findChildViewById infers its result type from this variable, so a view with this id that
      // is not a DelegateTextView fails with ClassCastException rather than returning null.
      DelegateTextView tvRemindAgain = ViewBindings.findChildViewById(rootView, id);
      if (tvRemindAgain == null) {
        break missingId;
      }

      // Reached only when all five views exist; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new TradeDisclaimerBinding((ConstraintLayout) rootView, btnConfirm, checkboxRemindAgain,
          layoutBottom, layoutRemindMe, tvRemindAgain);
    }
    // Turns the int id into its full resource name so the exception message can name the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
