/*
 * Binds the OBV setting layout to typed fields. inflate builds the view tree from
 * LayoutRes.layout_chart_ti_configuration_setting_obv and hands its root to bind. bind looks up
 * the two radio buttons and the title by id and passes them, with the root, to the private
 * constructor. Callers use getRoot to place the tree and the public fields to reach the controls.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;

public final class ObvSettingBinding {
  private final ConstraintLayout root;

  public final AppCompatRadioButton rbObvCp;

  public final AppCompatRadioButton rbObvWcp;

  /**
   * This is the same ConstraintLayout instance as root. bind casts rootView to get it rather than
   * looking up a child.
   */
  public final ConstraintLayout layout;

  public final AppCompatTextView tvTitle;

  private ObvSettingBinding(ConstraintLayout root,
      AppCompatRadioButton rbObvCp, AppCompatRadioButton rbObvWcp,
      ConstraintLayout layout, AppCompatTextView tvTitle) {
    this.root = root;
    this.rbObvCp = rbObvCp;
    this.rbObvWcp = rbObvWcp;
    this.layout = layout;
    this.tvTitle = tvTitle;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static ObvSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root, and attaching is
    // left to the next step. With attachToParent true and a null parent, addView throws a
    // NullPointerException.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting_obv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ObvSettingBinding bind(View rootView) {
    // id holds the last looked-up required view, reported when it is missing
    int id;
    // Each required lookup sets id before it searches. A break out of this block therefore leaves
    // id on the first missing view in lookup order.
    missingId: {
      id = ViewIdRes.rb_obv_cp;
      AppCompatRadioButton rbObvCp = ViewBindings.findChildViewById(rootView, id);
      if (rbObvCp == null) {
        break missingId;
      }

      id = ViewIdRes.rb_obv_wcp;
      AppCompatRadioButton rbObvWcp = ViewBindings.findChildViewById(rootView, id);
      if (rbObvWcp == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a ConstraintLayout, and it runs
      // before tv_title is checked.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ObvSettingBinding((ConstraintLayout) rootView, rbObvCp, rbObvWcp, layout, tvTitle);
    }
    // getResourceName gives the form package:id/entry, so a missing title yields "Missing required
    // view with ID: <package>:id/tv_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
