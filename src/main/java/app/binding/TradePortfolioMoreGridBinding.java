/*
 * Binds a portfolio grid block whose ConstraintLayout root holds a MyGridView and a text label.
 * inflate builds the layout and passes its root to bind. bind checks grid_view first and text_view
 * second and throws, naming whichever it found absent first. The binding itself holds only these
 * final references.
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
import com.talrotia.library.components.MyGridView;

public final class TradePortfolioMoreGridBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * The typed lookup throws ClassCastException if the view under grid_view is not a MyGridView.
   */
  @NonNull
  public final MyGridView gridView;

  @NonNull
  public final AppCompatTextView textView;

  public TradePortfolioMoreGridBinding(@NonNull ConstraintLayout root,
      @NonNull MyGridView gridView, @NonNull AppCompatTextView textView) {
    this.root = root;
    this.gridView = gridView;
    this.textView = textView;
  }

  @NonNull
  public static TradePortfolioMoreGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the grid block's root; a true attachToParent then
    // calls addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_trade_portfolio_more_grid_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TradePortfolioMoreGridBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      // id is assigned before each lookup so that the failure message after a break names this
      // view when it is absent.
      id = R.id.grid_view;
      MyGridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.text_view;
      AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root must be a ConstraintLayout for the cast.
      return new TradePortfolioMoreGridBinding((ConstraintLayout) rootView, gridView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
