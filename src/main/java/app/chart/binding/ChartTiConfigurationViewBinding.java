/*
 * Finds the views of a popup layout whose root is a MotionLayout and holds them in final fields.
 * The root holds four background views, a guideline, a ChartTiConfigurationKeypad, a ViewFlipper,
 * a ChartTiConfigurationMainView and a ChartTiConfigurationSettingView. inflate builds the tree
 * from the layout resource and hands it to bind, which checks each child in turn and throws a
 * NullPointerException naming the first missing one. Unlike the settings bindings, every looked-up
 * child here is required, the guideline included.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;

import com.talrotia.chart.ti_configuration_popup.android.view.ChartTiConfigurationKeypad;
import com.talrotia.chart.ti_configuration_popup.android.view.main.ChartTiConfigurationMainView;
import com.talrotia.chart.ti_configuration_popup.android.view.setting.ChartTiConfigurationSettingView;

public final class ChartTiConfigurationViewBinding {
  /**
   * No getter exposes this field, so layout is the public way to reach the root.
   */
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final View backgroundBottom;

  @NonNull
  public final View backgroundEnd;

  @NonNull
  public final View backgroundStart;

  @NonNull
  public final View backgroundTop;

  /**
   * Required here: bind breaks out with its ID if it is absent, so this field is never null.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ChartTiConfigurationKeypad keypad;

  @NonNull
  public final ChartTiConfigurationMainView mainView;

  /**
   * Holds the same MotionLayout as rootView, cast in bind.
   */
  @NonNull
  public final MotionLayout layout;

  @NonNull
  public final ChartTiConfigurationSettingView settingView;

  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * Private, so every instance comes from bind after each argument has been checked for null.
   */
  private ChartTiConfigurationViewBinding(@NonNull MotionLayout rootView,
      @NonNull View backgroundBottom, @NonNull View backgroundEnd, @NonNull View backgroundStart,
      @NonNull View backgroundTop, @NonNull Guideline guideline,
      @NonNull ChartTiConfigurationKeypad keypad, @NonNull ChartTiConfigurationMainView mainView,
      @NonNull MotionLayout layout, @NonNull ChartTiConfigurationSettingView settingView,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.backgroundBottom = backgroundBottom;
    this.backgroundEnd = backgroundEnd;
    this.backgroundStart = backgroundStart;
    this.backgroundTop = backgroundTop;
    this.guideline = guideline;
    this.keypad = keypad;
    this.mainView = mainView;
    this.layout = layout;
    this.settingView = settingView;
    this.viewFlipper = viewFlipper;
  }

  /**
   * attachToParent true needs a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static ChartTiConfigurationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params made for parent without attaching it,
    // and addView below then uses those params.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the written order and stop at the first missing view. If both
   * background_top and view_flipper are missing, only background_top appears in the message.
   */
  @NonNull
  public static ChartTiConfigurationViewBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so after a break it holds the ID that was not found.
    missingId: {
      id = ViewIdRes.background_bottom;
      View backgroundBottom = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBottom == null) {
        break missingId;
      }

      id = ViewIdRes.background_end;
      View backgroundEnd = ViewBindings.findChildViewById(rootView, id);
      if (backgroundEnd == null) {
        break missingId;
      }

      id = ViewIdRes.background_start;
      View backgroundStart = ViewBindings.findChildViewById(rootView, id);
      if (backgroundStart == null) {
        break missingId;
      }

      id = ViewIdRes.background_top;
      View backgroundTop = ViewBindings.findChildViewById(rootView, id);
      if (backgroundTop == null) {
        break missingId;
      }

      id = ViewIdRes.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIdRes.keypad;
      ChartTiConfigurationKeypad keypad = ViewBindings.findChildViewById(rootView, id);
      if (keypad == null) {
        break missingId;
      }

      id = ViewIdRes.main_view;
      ChartTiConfigurationMainView mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      // Once the seven earlier lookups pass, a root that is not a MotionLayout fails here with
      // ClassCastException.
      MotionLayout layout = (MotionLayout) rootView;

      id = ViewIdRes.setting_view;
      ChartTiConfigurationSettingView settingView = ViewBindings.findChildViewById(rootView, id);
      if (settingView == null) {
        break missingId;
      }

      id = ViewIdRes.view_flipper;
      ViewFlipper viewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (viewFlipper == null) {
        break missingId;
      }

      // The second cast of the same root fills the private rootView field, so it refers to the
      // same object as layout.
      return new ChartTiConfigurationViewBinding((MotionLayout) rootView, backgroundBottom,
          backgroundEnd, backgroundStart, backgroundTop, guideline, keypad, mainView, layout,
          settingView, viewFlipper);
    }
    // Runs only after a break. getResourceName turns the failing numeric ID into its resource
    // name, so a missing keypad gives a name ending in id/keypad.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
