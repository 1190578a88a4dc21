/*
 * Binds a bar-style layout with two plain views and a title and value text. inflate creates the
 * layout and passes it to bind, which either returns a fully populated object or throws, naming
 * the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class IndustryDetailBarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * barEmpty and barValue are plain View references, so only generic View properties such as
   * visibility, background or layout params are reachable without a cast.
   */
  @NonNull
  public final View barEmpty;

  @NonNull
  public final View barValue;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvValue;

  private IndustryDetailBarBinding(@NonNull ConstraintLayout rootView, @NonNull View barEmpty,
      @NonNull View barValue, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvValue) {
    this.rootView = rootView;
    this.barEmpty = barEmpty;
    this.barValue = barValue;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @NonNull
  public static IndustryDetailBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the new root for bind; when attachToParent is
    // true, parent must be non-null because it is attached by hand next.
    View root = inflater.inflate(R.layout.item_market_industry_adui_detail_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndustryDetailBarBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = R.id.bar_empty;
      View barEmpty = ViewBindings.findChildViewById(rootView, id);
      if (barEmpty == null) {
        break missingId;
      }

      id = R.id.bar_value;
      View barValue = ViewBindings.findChildViewById(rootView, id);
      if (barValue == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_value;
      AppCompatTextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a tree with another root class throws
      // ClassCastException even when all four children exist.
      return new IndustryDetailBarBinding((ConstraintLayout) rootView, barEmpty, barValue, tvTitle,
          tvValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
