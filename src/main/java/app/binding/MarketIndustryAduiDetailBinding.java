/*
 * Binds the dialog_market_industry_adui_detail layout, a LinearLayout holding four
 * MarketIndustryAduiBarView bars, to a typed holder. The one-argument inflate delegates with no
 * parent. The three-argument form inflates the layout, optionally attaches it, and passes the root
 * to bind. bind resolves bar_down, bar_no_change, bar_no_trans and bar_up in that order, and
 * returns the holder only when all four exist.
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

public final class MarketIndustryAduiDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MarketIndustryAduiBarView barDown;

  @NonNull
  public final MarketIndustryAduiBarView barNoChange;

  @NonNull
  public final MarketIndustryAduiBarView barNoTrans;

  @NonNull
  public final MarketIndustryAduiBarView barUp;

  private MarketIndustryAduiDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MarketIndustryAduiBarView barDown,
      @NonNull MarketIndustryAduiBarView barNoChange,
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
  public static MarketIndustryAduiDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the addView branch is skipped, so this form
    // cannot fail for lack of a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarketIndustryAduiDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the dialog's own root for bind. Attaching
    // happens only through addView.
    View root = inflater.inflate(R.layout.dialog_market_industry_adui_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarketIndustryAduiDetailBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out and stops the search. For example, if bar_down and
    // bar_no_change are found but bar_no_trans is absent, the third check breaks with id equal to
    // R.id.bar_no_trans, and bar_up is never searched.
    missingId: {
      id = R.id.bar_down;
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

      // The root must be a LinearLayout for this cast to succeed. The bars themselves are matched
      // only among views below the root.
      return new MarketIndustryAduiDetailBinding((LinearLayout) rootView, barDown, barNoChange,
          barNoTrans, barUp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
