/*
 * Holds the four MarketIndustryAduiBarView children and the LinearLayout root of the
 * dialog_market_industry_adui_detail layout. The parentless inflate forwards to the three-argument
 * inflate, which inflates detached, attaches on request and always ends in bind. bind resolves
 * bar_down, bar_no_change, bar_no_trans and bar_up in that order and creates the binding only when
 * all four are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.parts.industry.adui.MarketIndustryAduiBarView;

public final class DialogMarketIndustryAduiDetailBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MarketIndustryAduiBarView barDown;

  @NonNull
  public final MarketIndustryAduiBarView barNoChange;

  @NonNull
  public final MarketIndustryAduiBarView barNoTrans;

  @NonNull
  public final MarketIndustryAduiBarView barUp;

  public DialogMarketIndustryAduiDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MarketIndustryAduiBarView barDown, @NonNull MarketIndustryAduiBarView barNoChange,
      @NonNull MarketIndustryAduiBarView barNoTrans, @NonNull MarketIndustryAduiBarView barUp) {
    this.rootView = rootView;
    this.barDown = barDown;
    this.barNoChange = barNoChange;
    this.barNoTrans = barNoTrans;
    this.barUp = barUp;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMarketIndustryAduiDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with attachToParent false, so the root is returned unattached and addView is
    // skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMarketIndustryAduiDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays false in this call so the inflater returns the inflated root itself;
    // attaching afterwards with addView needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_market_industry_adui_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMarketIndustryAduiDetailBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.bar_down;
      // All four bars share one class, so the assignment cast fails only when a view with this id
      // has a different class, and then it throws ClassCastException.
      MarketIndustryAduiBarView barDown = ViewBindings.findChildViewById(rootView, id);
      if (barDown == null) {
        break missingId;
      }

      id = R.id.bar_no_change;
      MarketIndustryAduiBarView barNoChange = ViewBindings.findChildViewById(rootView, id);
      if (barNoChange == null) {
        break missingId;
      }

      id = R.id.bar_no_trans;
      MarketIndustryAduiBarView barNoTrans = ViewBindings.findChildViewById(rootView, id);
      if (barNoTrans == null) {
        break missingId;
      }

      id = R.id.bar_up;
      MarketIndustryAduiBarView barUp = ViewBindings.findChildViewById(rootView, id);
      if (barUp == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DialogMarketIndustryAduiDetailBinding((LinearLayout) rootView, barDown,
          barNoChange, barNoTrans, barUp);
    }
    // For example, a layout missing only bar_no_trans stops at that step and reports bar_no_trans,
    // so bar_up is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
