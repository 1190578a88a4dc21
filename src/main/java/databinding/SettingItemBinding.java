/*
 * Binds layout_chart_ti_configuration_setting_menu_item, whose LinearLayout root must contain an
 * AppCompatTextView with id title_view. bind returns the root and text view together, or throws
 * naming title_view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of one indicator row on the setting page.
 */
public final class SettingItemBinding {
  private final LinearLayout rootView;
  public final AppCompatTextView titleView;

  private SettingItemBinding(LinearLayout rootView, AppCompatTextView titleView) {
    this.rootView = rootView;
    this.titleView = titleView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument inflate exists. The inflater is called with attach false and the view
   * is added afterwards, so the binding's root is always the new row and never the parent.
   */
  public static SettingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chart_ti_configuration_setting_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.title_view;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      return new SettingItemBinding((LinearLayout) rootView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
