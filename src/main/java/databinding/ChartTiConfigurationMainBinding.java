/*
 * Holds typed references to the six required views of one inflated layout, so callers reach them
 * without lookups. inflate builds the view tree and hands it to bind. bind finds each view by id
 * in a fixed order and either returns the binding or throws. Callers may also call bind directly
 * on a view that was inflated elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the popup main page.
 */
public final class ChartTiConfigurationMainBinding {
  /**
   * Private and exposed only through getRoot, so the root always has the CardView type that the
   * cast in bind checked.
   */
  private final CardView rootView;
  public final AppCompatTextView mainTitle;
  public final RecyclerView mainRecycler;
  public final AppCompatTextView subTitle;
  public final RecyclerView subRecycler;
  public final AppCompatTextView settingButton;
  public final AppCompatTextView closeButton;

  /**
   * Private: only bind calls this, and only after all six lookups succeeded, so every field of a
   * binding is non-null.
   */
  private ChartTiConfigurationMainBinding(CardView rootView, AppCompatTextView mainTitle, RecyclerView mainRecycler, AppCompatTextView subTitle, RecyclerView subRecycler, AppCompatTextView settingButton, AppCompatTextView closeButton) {
    this.rootView = rootView;
    this.mainTitle = mainTitle;
    this.mainRecycler = mainRecycler;
    this.subTitle = subTitle;
    this.subRecycler = subRecycler;
    this.settingButton = settingButton;
    this.closeButton = closeButton;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static ChartTiConfigurationMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false even when attaching. Passing parent lets the inflater
    // build layout params for it, and the addView below then attaches the same root that bind
    // receives. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.layout_chart_ti_configuration_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChartTiConfigurationMainBinding bind(View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id that was not
    // found, which skips the return.
    missingId: {
      id = R.id.main_title;
      // A view with this id but a type other than AppCompatTextView fails on this assignment with
      // ClassCastException, not with the missing-view error below.
      AppCompatTextView mainTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainTitle == null) {
        break missingId;
      }
      id = R.id.main_recycler;
      RecyclerView mainRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mainRecycler == null) {
        break missingId;
      }
      id = R.id.sub_title;
      AppCompatTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }
      id = R.id.sub_recycler;
      RecyclerView subRecycler = ViewBindings.findChildViewById(rootView, id);
      if (subRecycler == null) {
        break missingId;
      }
      id = R.id.setting_button;
      AppCompatTextView settingButton = ViewBindings.findChildViewById(rootView, id);
      if (settingButton == null) {
        break missingId;
      }
      id = R.id.close_button;
      AppCompatTextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }
      // rootView must be a CardView; any other root type makes this cast throw ClassCastException.
      return new ChartTiConfigurationMainBinding((CardView) rootView, mainTitle, mainRecycler, subTitle, subRecycler, settingButton, closeButton);
    }
    // Example: if main_title and main_recycler are found but sub_title is not, id holds
    // R.id.sub_title here. The message then reads Missing required view with ID: followed by a
    // resource name ending in :id/sub_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
