/*
 * Binds a data-usage settings layout to typed references for its dividers, row containers and text
 * views, so callers reach each child through a field instead of repeated id lookups. inflate
 * creates the view tree and hands it to bind, and bind can also be called on a tree that already
 * exists. bind resolves every child id in a fixed order and calls the private constructor only
 * once all of them are found. Otherwise it throws, naming the first id that was not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * An instance exists only after bind has found all twenty-five child views, so every public field
 * is non-null for the object's whole lifetime.
 */
public final class DataUsageSettingBinding {
  /**
   * Root of the bound tree, exposed through getRoot and typed as NestedScrollView because bind
   * casts the root to that class.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final View dividerGprs2;

  @NonNull
  public final View dividerGprs3;

  @NonNull
  public final View dividerMobileData;

  @NonNull
  public final View dividerWifi;

  @NonNull
  public final View dividerWifi2;

  @NonNull
  public final View dividerWifi3;

  /**
   * gprsReceive, gprsSend, wifiReceive and wifiSend are views separate from the tv-prefixed fields
   * with the same stems, each with its own id in bind.
   */
  @NonNull
  public final AppCompatTextView gprsReceive;

  @NonNull
  public final AppCompatTextView gprsSend;

  /**
   * The five ConstraintLayout rows are looked up under the root like every other child, not under
   * one another, so nesting in the layout does not change how they are found.
   */
  @NonNull
  public final ConstraintLayout layoutGprsReceive;

  @NonNull
  public final ConstraintLayout layoutGprsSend;

  @NonNull
  public final ConstraintLayout layoutResetTime;

  @NonNull
  public final ConstraintLayout layoutWifiReceive;

  @NonNull
  public final ConstraintLayout layoutWifiSend;

  @NonNull
  public final AppCompatTextView resetUsageBtn;

  @NonNull
  public final AppCompatTextView tvGprsReceive;

  @NonNull
  public final AppCompatTextView tvGprsSend;

  @NonNull
  public final AppCompatTextView tvMobileData;

  @NonNull
  public final AppCompatTextView tvResetTime;

  @NonNull
  public final AppCompatTextView tvResetTimeDisclaimer;

  @NonNull
  public final AppCompatTextView tvWifi;

  @NonNull
  public final AppCompatTextView tvWifiReceive;

  @NonNull
  public final AppCompatTextView tvWifiSend;

  @NonNull
  public final AppCompatTextView valueResetTime;

  @NonNull
  public final AppCompatTextView wifiReceive;

  @NonNull
  public final AppCompatTextView wifiSend;

  /**
   * Private so that only bind, after every lookup has succeeded, can create an instance; it stores
   * the references without further checks.
   */
  private DataUsageSettingBinding(@NonNull NestedScrollView rootView,
      @NonNull View dividerGprs2, @NonNull View dividerGprs3, @NonNull View dividerMobileData,
      @NonNull View dividerWifi, @NonNull View dividerWifi2, @NonNull View dividerWifi3,
      @NonNull AppCompatTextView gprsReceive, @NonNull AppCompatTextView gprsSend,
      @NonNull ConstraintLayout layoutGprsReceive, @NonNull ConstraintLayout layoutGprsSend,
      @NonNull ConstraintLayout layoutResetTime, @NonNull ConstraintLayout layoutWifiReceive,
      @NonNull ConstraintLayout layoutWifiSend, @NonNull AppCompatTextView resetUsageBtn,
      @NonNull AppCompatTextView tvGprsReceive, @NonNull AppCompatTextView tvGprsSend,
      @NonNull AppCompatTextView tvMobileData, @NonNull AppCompatTextView tvResetTime,
      @NonNull AppCompatTextView tvResetTimeDisclaimer, @NonNull AppCompatTextView tvWifi,
      @NonNull AppCompatTextView tvWifiReceive, @NonNull AppCompatTextView tvWifiSend,
      @NonNull AppCompatTextView valueResetTime, @NonNull AppCompatTextView wifiReceive,
      @NonNull AppCompatTextView wifiSend) {
    this.rootView = rootView;
    this.dividerGprs2 = dividerGprs2;
    this.dividerGprs3 = dividerGprs3;
    this.dividerMobileData = dividerMobileData;
    this.dividerWifi = dividerWifi;
    this.dividerWifi2 = dividerWifi2;
    this.dividerWifi3 = dividerWifi3;
    this.gprsReceive = gprsReceive;
    this.gprsSend = gprsSend;
    this.layoutGprsReceive = layoutGprsReceive;
    this.layoutGprsSend = layoutGprsSend;
    this.layoutResetTime = layoutResetTime;
    this.layoutWifiReceive = layoutWifiReceive;
    this.layoutWifiSend = layoutWifiSend;
    this.resetUsageBtn = resetUsageBtn;
    this.tvGprsReceive = tvGprsReceive;
    this.tvGprsSend = tvGprsSend;
    this.tvMobileData = tvMobileData;
    this.tvResetTime = tvResetTime;
    this.tvResetTimeDisclaimer = tvResetTimeDisclaimer;
    this.tvWifi = tvWifi;
    this.tvWifiReceive = tvWifiReceive;
    this.tvWifiSend = tvWifiSend;
    this.valueResetTime = valueResetTime;
    this.wifiReceive = wifiReceive;
    this.wifiSend = wifiSend;
  }

  /**
   * Returns the scroll view passed to bind; after inflate with attachToParent false, the caller
   * still has to add this view to a container itself.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is then called on it; when
   * false, parent may be null and the view comes back unattached.
   */
  @NonNull
  public static DataUsageSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the new root rather than parent, which is what
    // bind needs, while passing parent still lets the root's layout attributes become layout
    // params suited to it.
    View root = inflater.inflate(R.layout.com_talrotia_setting_data_usage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a NestedScrollView, or the cast at construction throws ClassCastException
   * after all the lookups have succeeded.
   */
  @NonNull
  public static DataUsageSettingBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each step writes the id before its lookup, so a break leaves id holding exactly the missing
    // id, which the code after the block relies on. For example, if divider_gprs_2 and
    // divider_gprs_3 exist but divider_mobile_data does not, the third check breaks with id equal
    // to R.id.divider_mobile_data and later ids are never looked up.
    missingId: {
      id = R.id.divider_gprs_2;
      View dividerGprs2 = ViewBindings.findChildViewById(rootView, id);
      if (dividerGprs2 == null) {
        break missingId;
      }

      id = R.id.divider_gprs_3;
      View dividerGprs3 = ViewBindings.findChildViewById(rootView, id);
      if (dividerGprs3 == null) {
        break missingId;
      }

      id = R.id.divider_mobile_data;
      View dividerMobileData = ViewBindings.findChildViewById(rootView, id);
      if (dividerMobileData == null) {
        break missingId;
      }

      id = R.id.divider_wifi;
      View dividerWifi = ViewBindings.findChildViewById(rootView, id);
      if (dividerWifi == null) {
        break missingId;
      }

      id = R.id.divider_wifi_2;
      View dividerWifi2 = ViewBindings.findChildViewById(rootView, id);
      if (dividerWifi2 == null) {
        break missingId;
      }

      id = R.id.divider_wifi_3;
      View dividerWifi3 = ViewBindings.findChildViewById(rootView, id);
      if (dividerWifi3 == null) {
        break missingId;
      }

      id = R.id.gprs_receive;
      // The result is cast to the assigned type, so a view with this id but an incompatible class
      // throws ClassCastException here instead of taking the missing-id path.
      AppCompatTextView gprsReceive = ViewBindings.findChildViewById(rootView, id);
      if (gprsReceive == null) {
        break missingId;
      }

      id = R.id.gprs_send;
      AppCompatTextView gprsSend = ViewBindings.findChildViewById(rootView, id);
      if (gprsSend == null) {
        break missingId;
      }

      id = R.id.layout_gprs_receive;
      ConstraintLayout layoutGprsReceive = ViewBindings.findChildViewById(rootView, id);
      if (layoutGprsReceive == null) {
        break missingId;
      }

      id = R.id.layout_gprs_send;
      ConstraintLayout layoutGprsSend = ViewBindings.findChildViewById(rootView, id);
      if (layoutGprsSend == null) {
        break missingId;
      }

      id = R.id.layout_reset_time;
      ConstraintLayout layoutResetTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutResetTime == null) {
        break missingId;
      }

      id = R.id.layout_wifi_receive;
      ConstraintLayout layoutWifiReceive = ViewBindings.findChildViewById(rootView, id);
      if (layoutWifiReceive == null) {
        break missingId;
      }

      id = R.id.layout_wifi_send;
      ConstraintLayout layoutWifiSend = ViewBindings.findChildViewById(rootView, id);
      if (layoutWifiSend == null) {
        break missingId;
      }

      id = R.id.reset_usage_btn;
      AppCompatTextView resetUsageBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetUsageBtn == null) {
        break missingId;
      }

      id = R.id.tv_gprs_receive;
      AppCompatTextView tvGprsReceive = ViewBindings.findChildViewById(rootView, id);
      if (tvGprsReceive == null) {
        break missingId;
      }

      id = R.id.tv_gprs_send;
      AppCompatTextView tvGprsSend = ViewBindings.findChildViewById(rootView, id);
      if (tvGprsSend == null) {
        break missingId;
      }

      id = R.id.tv_mobile_data;
      AppCompatTextView tvMobileData = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileData == null) {
        break missingId;
      }

      id = R.id.tv_reset_time;
      AppCompatTextView tvResetTime = ViewBindings.findChildViewById(rootView, id);
      if (tvResetTime == null) {
        break missingId;
      }

      id = R.id.tv_reset_time_disclaimer;
      AppCompatTextView tvResetTimeDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvResetTimeDisclaimer == null) {
        break missingId;
      }

      id = R.id.tv_wifi;
      AppCompatTextView tvWifi = ViewBindings.findChildViewById(rootView, id);
      if (tvWifi == null) {
        break missingId;
      }

      id = R.id.tv_wifi_receive;
      AppCompatTextView tvWifiReceive = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiReceive == null) {
        break missingId;
      }

      id = R.id.tv_wifi_send;
      AppCompatTextView tvWifiSend = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiSend == null) {
        break missingId;
      }

      id = R.id.value_reset_time;
      AppCompatTextView valueResetTime = ViewBindings.findChildViewById(rootView, id);
      if (valueResetTime == null) {
        break missingId;
      }

      id = R.id.wifi_receive;
      AppCompatTextView wifiReceive = ViewBindings.findChildViewById(rootView, id);
      if (wifiReceive == null) {
        break missingId;
      }

      id = R.id.wifi_send;
      AppCompatTextView wifiSend = ViewBindings.findChildViewById(rootView, id);
      if (wifiSend == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups returned non-null, which is what lets every
      // constructor parameter be marked non-null.
      return new DataUsageSettingBinding((NestedScrollView) rootView, dividerGprs2, dividerGprs3,
          dividerMobileData, dividerWifi, dividerWifi2, dividerWifi3, gprsReceive, gprsSend,
          layoutGprsReceive, layoutGprsSend, layoutResetTime, layoutWifiReceive, layoutWifiSend,
          resetUsageBtn, tvGprsReceive, tvGprsSend, tvMobileData, tvResetTime,
          tvResetTimeDisclaimer, tvWifi, tvWifiReceive, tvWifiSend, valueResetTime, wifiReceive,
          wifiSend);
    }
    // getResourceName yields the full package:type/entry form, such as one ending in
    // id/divider_mobile_data, so the message names the id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return type true for every caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
