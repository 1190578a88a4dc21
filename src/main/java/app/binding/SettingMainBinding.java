/*
 * Gives the settings screen one object that holds typed references to its ConstraintLayout root
 * and to thirty-one id'd children. inflate builds the layout, optionally adds it to a parent, and
 * calls bind. bind looks up each child in alphabetical id order, keeps each result in a local
 * variable, and calls the constructor only after every lookup succeeds, so a binding is never
 * returned partly filled. Each field is public and final, so callers read views straight from the
 * binding, and a reference cannot be swapped after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.MenuListItem;

/**
 * Typed handles to every id'd view in com_talrotia_settting_main_cn. All thirty-one children are
 * required: bind fails on the first one that is absent. A view made optional in the layout
 * therefore has to be dropped from this class too.
 */
public final class SettingMainBinding {
  @NonNull
  public final ConstraintLayout root;

  /**
   * A ConstraintLayout child distinct from settingTitle; each has its own id and lookup.
   */
  @NonNull
  public final ConstraintLayout backTitle;

  /**
   * A Barrier is a ConstraintLayout helper with no drawing of its own, yet it is still a required
   * view here, and its absence fails bind like any other.
   */
  @NonNull
  public final Barrier barrier;

  /**
   * The two RadioButton fields and tcpDomainRadioGroup are bound independently; bind does not
   * check that the buttons sit inside that group or set which one is checked.
   */
  @NonNull
  public final RadioButton btnRadioSettingTcpDomainPrd;

  @NonNull
  public final RadioButton btnRadioSettingTcpDomainUat;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup; the same holds for
   * dividerTestNotification, dividerTitle and settingThemeColorDivider.
   */
  @NonNull
  public final View dividerSettingTcpDomain;

  @NonNull
  public final View dividerTestNotification;

  @NonNull
  public final View dividerTitle;

  /**
   * Seven fields are of type MenuListItem; the typed lookup throws ClassCastException if the view
   * under that id is of another class.
   */
  @NonNull
  public final MenuListItem layoutClearCache;

  @NonNull
  public final LinearLayout layoutDebug;

  @NonNull
  public final ConstraintLayout layoutSettingTcpDomain;

  @NonNull
  public final MenuListItem layoutTestNotification;

  /**
   * A FrameLayout child found by id, separate from the root view.
   */
  @NonNull
  public final FrameLayout mainContent;

  @NonNull
  public final AppCompatImageView settingBack;

  @NonNull
  public final AppCompatTextView settingFloatingIconOff;

  @NonNull
  public final AppCompatTextView settingFloatingIconOn;

  @NonNull
  public final AppCompatImageView settingHome;

  @NonNull
  public final AppCompatTextView settingLanEn;

  @NonNull
  public final AppCompatTextView settingLanSc;

  @NonNull
  public final AppCompatTextView settingLanTc;

  /**
   * A ScrollView found by id below the root; views nested inside it are still found, because the
   * lookup searches descendants.
   */
  @NonNull
  public final ScrollView settingMain;

  @NonNull
  public final MenuListItem settingMygroupLayout;

  @NonNull
  public final MenuListItem settingNoticeLayout;

  @NonNull
  public final MenuListItem settingStepBtnLayout;

  @NonNull
  public final View settingThemeColorDivider;

  @NonNull
  public final MenuListItem settingThemeColorLayout;

  @NonNull
  public final ConstraintLayout settingTitle;

  @NonNull
  public final MenuListItem settingUpdownColorLayout;

  /**
   * Typed as RadioGroup, so a plain LinearLayout under this id would throw ClassCastException at
   * the lookup rather than fail the null check.
   */
  @NonNull
  public final RadioGroup tcpDomainRadioGroup;

  @NonNull
  public final AppCompatTextView titleTop;

  @NonNull
  public final AppCompatTextView tvSettingFloatingIcon;

  @NonNull
  public final AppCompatTextView tvSettingLan;

  /**
   * Takes thirty-two views in a fixed order, with the root first, and stores each one unchanged;
   * argument order must match field order, since many parameters share a type and a swap still
   * compiles.
   */
  public SettingMainBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout backTitle,
      @NonNull Barrier barrier, @NonNull RadioButton btnRadioSettingTcpDomainPrd,
      @NonNull RadioButton btnRadioSettingTcpDomainUat,
      @NonNull View dividerSettingTcpDomain, @NonNull View dividerTestNotification,
      @NonNull View dividerTitle, @NonNull MenuListItem layoutClearCache,
      @NonNull LinearLayout layoutDebug, @NonNull ConstraintLayout layoutSettingTcpDomain,
      @NonNull MenuListItem layoutTestNotification, @NonNull FrameLayout mainContent,
      @NonNull AppCompatImageView settingBack,
      @NonNull AppCompatTextView settingFloatingIconOff,
      @NonNull AppCompatTextView settingFloatingIconOn, @NonNull AppCompatImageView settingHome,
      @NonNull AppCompatTextView settingLanEn, @NonNull AppCompatTextView settingLanSc,
      @NonNull AppCompatTextView settingLanTc, @NonNull ScrollView settingMain,
      @NonNull MenuListItem settingMygroupLayout, @NonNull MenuListItem settingNoticeLayout,
      @NonNull MenuListItem settingStepBtnLayout, @NonNull View settingThemeColorDivider,
      @NonNull MenuListItem settingThemeColorLayout, @NonNull ConstraintLayout settingTitle,
      @NonNull MenuListItem settingUpdownColorLayout, @NonNull RadioGroup tcpDomainRadioGroup,
      @NonNull AppCompatTextView titleTop, @NonNull AppCompatTextView tvSettingFloatingIcon,
      @NonNull AppCompatTextView tvSettingLan) {
    this.root = root;
    this.backTitle = backTitle;
    this.barrier = barrier;
    this.btnRadioSettingTcpDomainPrd = btnRadioSettingTcpDomainPrd;
    this.btnRadioSettingTcpDomainUat = btnRadioSettingTcpDomainUat;
    this.dividerSettingTcpDomain = dividerSettingTcpDomain;
    this.dividerTestNotification = dividerTestNotification;
    this.dividerTitle = dividerTitle;
    this.layoutClearCache = layoutClearCache;
    this.layoutDebug = layoutDebug;
    this.layoutSettingTcpDomain = layoutSettingTcpDomain;
    this.layoutTestNotification = layoutTestNotification;
    this.mainContent = mainContent;
    this.settingBack = settingBack;
    this.settingFloatingIconOff = settingFloatingIconOff;
    this.settingFloatingIconOn = settingFloatingIconOn;
    this.settingHome = settingHome;
    this.settingLanEn = settingLanEn;
    this.settingLanSc = settingLanSc;
    this.settingLanTc = settingLanTc;
    this.settingMain = settingMain;
    this.settingMygroupLayout = settingMygroupLayout;
    this.settingNoticeLayout = settingNoticeLayout;
    this.settingStepBtnLayout = settingStepBtnLayout;
    this.settingThemeColorDivider = settingThemeColorDivider;
    this.settingThemeColorLayout = settingThemeColorLayout;
    this.settingTitle = settingTitle;
    this.settingUpdownColorLayout = settingUpdownColorLayout;
    this.tcpDomainRadioGroup = tcpDomainRadioGroup;
    this.titleTop = titleTop;
    this.tvSettingFloatingIcon = tvSettingFloatingIcon;
    this.tvSettingLan = tvSettingLan;
  }

  /**
   * Returns the root field itself, the same object a caller would read directly.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SettingMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the value returned is the settings root and not parent;
    // parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.com_talrotia_settting_main_cn, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      // Each step assigns id before its lookup, so after a break, id holds the first absent view;
      // lookups run alphabetically by id name.
      id = R.id.back_title;
      ConstraintLayout backTitle = ViewBindings.findChildViewById(rootView, id);
      if (backTitle == null) {
        break missingId;
      }

      // Second of thirty-one checks; a layout lacking only the barrier fails here after back_title
      // succeeds.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // The two radio button ids are checked one after the other, so if both are absent, the _prd
      // one is reported.
      id = R.id.btn_radio_setting_tcp_domain_prd;
      RadioButton btnRadioSettingTcpDomainPrd = ViewBindings.findChildViewById(rootView, id);
      if (btnRadioSettingTcpDomainPrd == null) {
        break missingId;
      }

      id = R.id.btn_radio_setting_tcp_domain_uat;
      RadioButton btnRadioSettingTcpDomainUat = ViewBindings.findChildViewById(rootView, id);
      if (btnRadioSettingTcpDomainUat == null) {
        break missingId;
      }

      // The three divider lookups come back to back; a plain View type means only a null result
      // can stop them.
      id = R.id.divider_setting_tcp_domain;
      View dividerSettingTcpDomain = ViewBindings.findChildViewById(rootView, id);
      if (dividerSettingTcpDomain == null) {
        break missingId;
      }

      id = R.id.divider_test_notification;
      View dividerTestNotification = ViewBindings.findChildViewById(rootView, id);
      if (dividerTestNotification == null) {
        break missingId;
      }

      id = R.id.divider_title;
      View dividerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dividerTitle == null) {
        break missingId;
      }

      // Eighth lookup, the first of the MenuListItem children in id order.
      id = R.id.layout_clear_cache;
      MenuListItem layoutClearCache = ViewBindings.findChildViewById(rootView, id);
      if (layoutClearCache == null) {
        break missingId;
      }

      id = R.id.layout_debug;
      LinearLayout layoutDebug = ViewBindings.findChildViewById(rootView, id);
      if (layoutDebug == null) {
        break missingId;
      }

      id = R.id.layout_setting_tcp_domain;
      ConstraintLayout layoutSettingTcpDomain = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingTcpDomain == null) {
        break missingId;
      }

      id = R.id.layout_test_notification;
      MenuListItem layoutTestNotification = ViewBindings.findChildViewById(rootView, id);
      if (layoutTestNotification == null) {
        break missingId;
      }

      // Twelfth lookup; if it fails, the eleven views found before it are discarded along with the
      // rest of the attempt.
      id = R.id.main_content;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.setting_back;
      AppCompatImageView settingBack = ViewBindings.findChildViewById(rootView, id);
      if (settingBack == null) {
        break missingId;
      }

      id = R.id.setting_floating_icon_off;
      AppCompatTextView settingFloatingIconOff = ViewBindings.findChildViewById(rootView, id);
      if (settingFloatingIconOff == null) {
        break missingId;
      }

      id = R.id.setting_floating_icon_on;
      AppCompatTextView settingFloatingIconOn = ViewBindings.findChildViewById(rootView, id);
      if (settingFloatingIconOn == null) {
        break missingId;
      }

      id = R.id.setting_home;
      AppCompatImageView settingHome = ViewBindings.findChildViewById(rootView, id);
      if (settingHome == null) {
        break missingId;
      }

      id = R.id.setting_lan_en;
      AppCompatTextView settingLanEn = ViewBindings.findChildViewById(rootView, id);
      if (settingLanEn == null) {
        break missingId;
      }

      id = R.id.setting_lan_sc;
      AppCompatTextView settingLanSc = ViewBindings.findChildViewById(rootView, id);
      if (settingLanSc == null) {
        break missingId;
      }

      id = R.id.setting_lan_tc;
      AppCompatTextView settingLanTc = ViewBindings.findChildViewById(rootView, id);
      if (settingLanTc == null) {
        break missingId;
      }

      // Twentieth lookup; with only setting_main absent, nineteen lookups succeed before the
      // break, and the message names setting_main.
      id = R.id.setting_main;
      ScrollView settingMain = ViewBindings.findChildViewById(rootView, id);
      if (settingMain == null) {
        break missingId;
      }

      id = R.id.setting_mygroup_layout;
      MenuListItem settingMygroupLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingMygroupLayout == null) {
        break missingId;
      }

      id = R.id.setting_notice_layout;
      MenuListItem settingNoticeLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingNoticeLayout == null) {
        break missingId;
      }

      id = R.id.setting_step_btn_layout;
      MenuListItem settingStepBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingStepBtnLayout == null) {
        break missingId;
      }

      id = R.id.setting_theme_color_divider;
      View settingThemeColorDivider = ViewBindings.findChildViewById(rootView, id);
      if (settingThemeColorDivider == null) {
        break missingId;
      }

      id = R.id.setting_theme_color_layout;
      MenuListItem settingThemeColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingThemeColorLayout == null) {
        break missingId;
      }

      id = R.id.setting_title;
      ConstraintLayout settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      id = R.id.setting_updown_color_layout;
      MenuListItem settingUpdownColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingUpdownColorLayout == null) {
        break missingId;
      }

      // Twenty-eighth lookup, placed after every setting_ id because tcp sorts after setting.
      id = R.id.tcp_domain_radio_group;
      RadioGroup tcpDomainRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (tcpDomainRadioGroup == null) {
        break missingId;
      }

      id = R.id.title_top;
      AppCompatTextView titleTop = ViewBindings.findChildViewById(rootView, id);
      if (titleTop == null) {
        break missingId;
      }

      id = R.id.tv_setting_floating_icon;
      AppCompatTextView tvSettingFloatingIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingFloatingIcon == null) {
        break missingId;
      }

      // Thirty-first and last check; if it passes, no lookup failed and the block falls through to
      // the return.
      id = R.id.tv_setting_lan;
      AppCompatTextView tvSettingLan = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingLan == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, not the lookup order, and the root is cast to
      // ConstraintLayout, which throws ClassCastException for any other root class.
      return new SettingMainBinding((ConstraintLayout) rootView, backTitle, barrier,
          btnRadioSettingTcpDomainPrd, btnRadioSettingTcpDomainUat, dividerSettingTcpDomain,
          dividerTestNotification, dividerTitle, layoutClearCache, layoutDebug,
          layoutSettingTcpDomain, layoutTestNotification, mainContent, settingBack,
          settingFloatingIconOff, settingFloatingIconOn, settingHome, settingLanEn, settingLanSc,
          settingLanTc, settingMain, settingMygroupLayout, settingNoticeLayout, settingStepBtnLayout,
          settingThemeColorDivider, settingThemeColorLayout, settingTitle,
          settingUpdownColorLayout, tcpDomainRadioGroup, titleTop, tvSettingFloatingIcon,
          tvSettingLan);
    }
    // Runs only after a break, converting the stored integer id into its package:type/entry name
    // for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
