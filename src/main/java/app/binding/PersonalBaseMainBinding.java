/*
 * Binds the com_talrotia_personal_base_main layout. inflate builds the view tree and hands its
 * root to bind, which looks up each required child by id and passes them all, with the root, to
 * the constructor. The lookups run one at a time in a fixed order inside a labeled block. The
 * first one that returns null stops the run, and its id is turned into a resource name for the
 * thrown exception, so a binding is either complete or not made at all. Instances share no state,
 * and nothing needs to be called in a set order once a binding exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.MenuListItem;

/**
 * Holds typed references to the root of the com_talrotia_personal_base_main layout and its 32 id'd
 * child views. Every field is final and set once by the constructor, so a binding stays tied to
 * the one view tree it was built from. Inflate again to get references into a new tree.
 */
public final class PersonalBaseMainBinding {
  /**
   * The same view that bind received, cast to ConstraintLayout. The inflated layout's root element
   * must be that type, or bind throws ClassCastException and no binding is made.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatImageView buttonExport;

  @NonNull
  public final View dividerTitle;

  /**
   * MenuListItem is an app view type. bind gets it through the same generic lookup as the platform
   * views, so the element with id item_app_setting must be that class or a subclass.
   */
  @NonNull
  public final MenuListItem itemAppSetting;

  @NonNull
  public final MenuListItem itemBindOtherDevices;

  @NonNull
  public final MenuListItem itemSettingBsStatement;

  @NonNull
  public final MenuListItem itemSettingConnectionStatus;

  @NonNull
  public final MenuListItem itemSettingDataUsage;

  @NonNull
  public final MenuListItem itemSettingTimeout;

  @NonNull
  public final MenuListItem itemWebAuthentication;

  @NonNull
  public final MenuListItem itemWebLoginQrAuth;

  @NonNull
  public final MenuListItem itemWebTradeApproval;

  @NonNull
  public final AppCompatImageView ivSpinnerServer;

  @NonNull
  public final LinearLayout layoutAccessRight;

  @NonNull
  public final ConstraintLayout layoutMain;

  @NonNull
  public final FrameLayout layoutOption;

  @NonNull
  public final ConstraintLayout layoutSpinnerServer;

  @NonNull
  public final ConstraintLayout layoutSsRegionIp;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final AppCompatTextView tvAccessRightAshare;

  @NonNull
  public final AppCompatTextView tvAccessRightHk;

  @NonNull
  public final AppCompatTextView tvAccessRightUs;

  @NonNull
  public final AppCompatTextView tvAshare;

  @NonNull
  public final AppCompatTextView tvTalrotiaDisclaimer;

  @NonNull
  public final AppCompatTextView tvHk;

  @NonNull
  public final AppCompatTextView tvIp;

  @NonNull
  public final AppCompatTextView tvServerTitle;

  @NonNull
  public final AppCompatTextView tvSpinnerServer;

  @NonNull
  public final AppCompatTextView tvSsRegionIp;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvUs;

  @NonNull
  public final AppCompatTextView tvVersion;

  public PersonalBaseMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnBack, @NonNull AppCompatImageView buttonExport,
      @NonNull View dividerTitle, @NonNull MenuListItem itemAppSetting,
      @NonNull MenuListItem itemBindOtherDevices, @NonNull MenuListItem itemSettingBsStatement,
      @NonNull MenuListItem itemSettingConnectionStatus,
      @NonNull MenuListItem itemSettingDataUsage, @NonNull MenuListItem itemSettingTimeout,
      @NonNull MenuListItem itemWebAuthentication, @NonNull MenuListItem itemWebLoginQrAuth,
      @NonNull MenuListItem itemWebTradeApproval, @NonNull AppCompatImageView ivSpinnerServer,
      @NonNull LinearLayout layoutAccessRight, @NonNull ConstraintLayout layoutMain,
      @NonNull FrameLayout layoutOption, @NonNull ConstraintLayout layoutSpinnerServer,
      @NonNull ConstraintLayout layoutSsRegionIp, @NonNull ConstraintLayout layoutTitle,
      @NonNull AppCompatTextView tvAccessRightAshare,
      @NonNull AppCompatTextView tvAccessRightHk, @NonNull AppCompatTextView tvAccessRightUs,
      @NonNull AppCompatTextView tvAshare, @NonNull AppCompatTextView tvTalrotiaDisclaimer,
      @NonNull AppCompatTextView tvHk, @NonNull AppCompatTextView tvIp,
      @NonNull AppCompatTextView tvServerTitle, @NonNull AppCompatTextView tvSpinnerServer,
      @NonNull AppCompatTextView tvSsRegionIp, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvUs, @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.buttonExport = buttonExport;
    this.dividerTitle = dividerTitle;
    this.itemAppSetting = itemAppSetting;
    this.itemBindOtherDevices = itemBindOtherDevices;
    this.itemSettingBsStatement = itemSettingBsStatement;
    this.itemSettingConnectionStatus = itemSettingConnectionStatus;
    this.itemSettingDataUsage = itemSettingDataUsage;
    this.itemSettingTimeout = itemSettingTimeout;
    this.itemWebAuthentication = itemWebAuthentication;
    this.itemWebLoginQrAuth = itemWebLoginQrAuth;
    this.itemWebTradeApproval = itemWebTradeApproval;
    this.ivSpinnerServer = ivSpinnerServer;
    this.layoutAccessRight = layoutAccessRight;
    this.layoutMain = layoutMain;
    this.layoutOption = layoutOption;
    this.layoutSpinnerServer = layoutSpinnerServer;
    this.layoutSsRegionIp = layoutSsRegionIp;
    this.layoutTitle = layoutTitle;
    this.tvAccessRightAshare = tvAccessRightAshare;
    this.tvAccessRightHk = tvAccessRightHk;
    this.tvAccessRightUs = tvAccessRightUs;
    this.tvAshare = tvAshare;
    this.tvTalrotiaDisclaimer = tvTalrotiaDisclaimer;
    this.tvHk = tvHk;
    this.tvIp = tvIp;
    this.tvServerTitle = tvServerTitle;
    this.tvSpinnerServer = tvSpinnerServer;
    this.tvSsRegionIp = tvSsRegionIp;
    this.tvTitle = tvTitle;
    this.tvUs = tvUs;
    this.tvVersion = tvVersion;
  }

  /**
   * Returns the rootView field, the same object on every call. A caller adds this view to a
   * hierarchy itself when inflate was called with attachToParent false.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout, adds it to parent only if asked, then binds it. A missing required child
   * surfaces here as the NullPointerException from bind.
   */
  @NonNull
  public static PersonalBaseMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from parent's type, while leaving the attach step to the code below. With a null parent, no
    // layout params are generated for the root.
    View root = inflater.inflate(R.layout.com_talrotia_personal_base_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The root is added after parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches only under root, so whether root was attached to parent does not change which
    // views it finds.
    return bind(root);
  }

  /**
   * Looks up all 32 required children under rootView and builds the binding. Throws
   * NullPointerException naming the first id not found, and ClassCastException if a found view or
   * the root is not the declared type. It works on any root inflated from this layout, not only
   * one made by inflate.
   */
  @NonNull
  public static PersonalBaseMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the remaining lookups and the
    // constructor call. A complete run returns from inside the block, so the code after it runs
    // only after a break.
    missingId: {
      // id is set before each lookup so that, at a break, it holds the id just tried. For example,
      // if btn_back is found but button_export is not, control leaves the block with id equal to
      // R.id.button_export, and the message names button_export.
      id = R.id.btn_back;
      // findChildViewById searches the children of rootView, not rootView itself, and returns the
      // first match in child order. If a view with this id exists but is not an
      // AppCompatImageView, the typed assignment throws ClassCastException rather than breaking
      // out.
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.button_export;
      AppCompatImageView buttonExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonExport == null) {
        break missingId;
      }

      id = R.id.divider_title;
      View dividerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dividerTitle == null) {
        break missingId;
      }

      id = R.id.item_app_setting;
      MenuListItem itemAppSetting = ViewBindings.findChildViewById(rootView, id);
      if (itemAppSetting == null) {
        break missingId;
      }

      id = R.id.item_bind_other_devices;
      MenuListItem itemBindOtherDevices = ViewBindings.findChildViewById(rootView, id);
      if (itemBindOtherDevices == null) {
        break missingId;
      }

      id = R.id.item_setting_bs_statement;
      MenuListItem itemSettingBsStatement = ViewBindings.findChildViewById(rootView, id);
      if (itemSettingBsStatement == null) {
        break missingId;
      }

      id = R.id.item_setting_connection_status;
      MenuListItem itemSettingConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemSettingConnectionStatus == null) {
        break missingId;
      }

      id = R.id.item_setting_data_usage;
      MenuListItem itemSettingDataUsage = ViewBindings.findChildViewById(rootView, id);
      if (itemSettingDataUsage == null) {
        break missingId;
      }

      id = R.id.item_setting_timeout;
      MenuListItem itemSettingTimeout = ViewBindings.findChildViewById(rootView, id);
      if (itemSettingTimeout == null) {
        break missingId;
      }

      id = R.id.item_web_authentication;
      MenuListItem itemWebAuthentication = ViewBindings.findChildViewById(rootView, id);
      if (itemWebAuthentication == null) {
        break missingId;
      }

      id = R.id.item_web_login_qr_auth;
      MenuListItem itemWebLoginQrAuth = ViewBindings.findChildViewById(rootView, id);
      if (itemWebLoginQrAuth == null) {
        break missingId;
      }

      id = R.id.item_web_trade_approval;
      MenuListItem itemWebTradeApproval = ViewBindings.findChildViewById(rootView, id);
      if (itemWebTradeApproval == null) {
        break missingId;
      }

      id = R.id.iv_spinner_server;
      AppCompatImageView ivSpinnerServer = ViewBindings.findChildViewById(rootView, id);
      if (ivSpinnerServer == null) {
        break missingId;
      }

      id = R.id.layout_access_right;
      LinearLayout layoutAccessRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccessRight == null) {
        break missingId;
      }

      // layout_main is looked up like any other child. It is a separate ConstraintLayout below the
      // root, since the search never returns rootView itself.
      id = R.id.layout_main;
      ConstraintLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.layout_option;
      FrameLayout layoutOption = ViewBindings.findChildViewById(rootView, id);
      if (layoutOption == null) {
        break missingId;
      }

      id = R.id.layout_spinner_server;
      ConstraintLayout layoutSpinnerServer = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpinnerServer == null) {
        break missingId;
      }

      id = R.id.layout_ss_region_ip;
      ConstraintLayout layoutSsRegionIp = ViewBindings.findChildViewById(rootView, id);
      if (layoutSsRegionIp == null) {
        break missingId;
      }

      id = R.id.layout_title;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.tv_access_right_ashare;
      AppCompatTextView tvAccessRightAshare = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessRightAshare == null) {
        break missingId;
      }

      id = R.id.tv_access_right_hk;
      AppCompatTextView tvAccessRightHk = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessRightHk == null) {
        break missingId;
      }

      id = R.id.tv_access_right_us;
      AppCompatTextView tvAccessRightUs = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessRightUs == null) {
        break missingId;
      }

      id = R.id.tv_ashare;
      AppCompatTextView tvAshare = ViewBindings.findChildViewById(rootView, id);
      if (tvAshare == null) {
        break missingId;
      }

      id = R.id.tv_talrotia_disclaimer;
      AppCompatTextView tvTalrotiaDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTalrotiaDisclaimer == null) {
        break missingId;
      }

      id = R.id.tv_hk;
      AppCompatTextView tvHk = ViewBindings.findChildViewById(rootView, id);
      if (tvHk == null) {
        break missingId;
      }

      id = R.id.tv_ip;
      AppCompatTextView tvIp = ViewBindings.findChildViewById(rootView, id);
      if (tvIp == null) {
        break missingId;
      }

      id = R.id.tv_server_title;
      AppCompatTextView tvServerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServerTitle == null) {
        break missingId;
      }

      id = R.id.tv_spinner_server;
      AppCompatTextView tvSpinnerServer = ViewBindings.findChildViewById(rootView, id);
      if (tvSpinnerServer == null) {
        break missingId;
      }

      id = R.id.tv_ss_region_ip;
      AppCompatTextView tvSsRegionIp = ViewBindings.findChildViewById(rootView, id);
      if (tvSsRegionIp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_us;
      AppCompatTextView tvUs = ViewBindings.findChildViewById(rootView, id);
      if (tvUs == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root is cast only after every child was found. So if the root has the wrong type and
      // children are also missing, the exception names the missing id first.
      return new PersonalBaseMainBinding((ConstraintLayout) rootView, btnBack, buttonExport,
          dividerTitle, itemAppSetting, itemBindOtherDevices, itemSettingBsStatement,
          itemSettingConnectionStatus, itemSettingDataUsage, itemSettingTimeout,
          itemWebAuthentication, itemWebLoginQrAuth, itemWebTradeApproval, ivSpinnerServer,
          layoutAccessRight, layoutMain, layoutOption, layoutSpinnerServer, layoutSsRegionIp,
          layoutTitle, tvAccessRightAshare, tvAccessRightHk, tvAccessRightUs, tvAshare,
          tvTalrotiaDisclaimer, tvHk, tvIp, tvServerTitle, tvSpinnerServer, tvSsRegionIp, tvTitle,
          tvUs, tvVersion);
    }
    // getResourceName gives the full package:type/entry name of id, so the message also shows
    // which package's R the missing id belongs to.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception signals that a required view was absent. The caller never receives a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
