/*
 * Binds the views of the layout_chart_ti_configuration_main_menu_item layout: two text views,
 * tvTitle and tvText, under a LinearLayout root. inflate creates the tree and passes it to bind,
 * which returns a binding only when both views are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of one indicator cell on the main page.
 */
public final class TiItemBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView tvTitle;
  public final AppCompatTextView tvText;

  private TiItemBinding(LinearLayout rootView, AppCompatTextView tvTitle, AppCompatTextView tvText) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvText = tvText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent is only touched when attachToParent is true.
   */
  public static TiItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_ti_configuration_main_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * tvTitle is checked before tvText, so if both are missing the exception names tv_title; a root
   * that is not a LinearLayout throws ClassCastException at the cast.
   */
  public static TiItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tv_text;
      AppCompatTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }
      return new TiItemBinding((LinearLayout) rootView, tvTitle, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
