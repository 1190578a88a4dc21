/*
 * Collects typed references to the children of one screen layout whose root is a ConstraintLayout.
 * inflate builds the tree and passes it to bind. bind resolves each id in declaration order and
 * stops at the first one absent; otherwise it passes every view, with the root cast to
 * ConstraintLayout, to the private constructor in one call. The resulting object only stores
 * references and reads or changes no view state, so callers own each field's text, visibility and
 * listeners. getRoot gives back the same root view that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.MenuListItem;

/**
 * Views of com_talrotia_personal_base_main: title bar, menu items, server spinner, region and IP row,
 * access-right labels and version text. All 31 children are required. bind returns only when every
 * one is found, so no field is ever null.
 */
public final class ComTalrotiaPersonalBaseMainBinding {

    /** Top level root view */
    private final ConstraintLayout root;

    /**
     * This is the same class as buttonExport's type: the fully qualified name and the import
     * resolve to one AppCompatImageView, so both lookups behave alike.
     */
    public final androidx.appcompat.widget.AppCompatImageView btnBack;

    public final AppCompatImageView buttonExport;

    /**
     * Typed as plain View, so any view class carrying divider_title satisfies the lookup without a
     * cast failure.
     */
    public final View dividerTitle;

    /**
     * Each MenuListItem field needs a view of that class or a subclass in the layout. A different
     * class under the same id makes bind throw ClassCastException at the assignment instead of
     * taking the missing-view path.
     */
    public final MenuListItem itemAppSetting;

    public final MenuListItem itemBindOtherDevices;

    public final MenuListItem itemSettingBsStatement;

    public final MenuListItem itemSettingConnectionStatus;

    public final MenuListItem itemSettingDataUsage;

    public final MenuListItem itemSettingTimeout;

    public final MenuListItem itemWebAuthentication;

    public final MenuListItem itemWebTradeApproval;

    public final AppCompatImageView ivSpinnerServer;

    public final LinearLayout layoutAccessRight;

    /**
     * A ConstraintLayout like the root, but it is found among the root's children, so it is a
     * separate view from the one getRoot returns.
     */
    public final ConstraintLayout layoutMain;

    public final FrameLayout layoutOption;

    public final ConstraintLayout layoutSpinnerServer;

    public final ConstraintLayout layoutSsRegionIp;

    public final ConstraintLayout layoutTitle;

    /**
     * The three tvAccessRight labels and the tvAshare, tvHk and tvUs labels are independent views.
     * bind sets each from its own id, and nothing in this class links one to another.
     */
    public final AppCompatTextView tvAccessRightAshare;

    public final AppCompatTextView tvAccessRightHk;

    public final AppCompatTextView tvAccessRightUs;

    public final AppCompatTextView tvAshare;

    public final AppCompatTextView tvTalrotiaDisclaimer;

    public final AppCompatTextView tvHk;

    public final AppCompatTextView tvIp;

    public final AppCompatTextView tvServerTitle;

    public final AppCompatTextView tvSpinnerServer;

    public final AppCompatTextView tvSsRegionIp;

    public final AppCompatTextView tvTitle;

    public final AppCompatTextView tvUs;

    public final AppCompatTextView tvVersion;

    /**
     * Private, so bind is the sole way to build an instance. The argument order must match the
     * call at the end of bind. Many parameters share a type, so a swapped pair would compile and
     * cross-wire two fields.
     */
    private ComTalrotiaPersonalBaseMainBinding(
            ConstraintLayout rootGroup,
            AppCompatImageView btnBack,
            AppCompatImageView buttonExport,
            View dividerTitle,
            MenuListItem itemAppSetting,
            MenuListItem itemBindOtherDevices,
            MenuListItem itemSettingBsStatement,
            MenuListItem itemSettingConnectionStatus,
            MenuListItem itemSettingDataUsage,
            MenuListItem itemSettingTimeout,
            MenuListItem itemWebAuthentication,
            MenuListItem itemWebTradeApproval,
            AppCompatImageView ivSpinnerServer,
            LinearLayout layoutAccessRight,
            ConstraintLayout layoutMain,
            FrameLayout layoutOption,
            ConstraintLayout layoutSpinnerServer,
            ConstraintLayout layoutSsRegionIp,
            ConstraintLayout layoutTitle,
            AppCompatTextView tvAccessRightAshare,
            AppCompatTextView tvAccessRightHk,
            AppCompatTextView tvAccessRightUs,
            AppCompatTextView tvAshare,
            AppCompatTextView tvTalrotiaDisclaimer,
            AppCompatTextView tvHk,
            AppCompatTextView tvIp,
            AppCompatTextView tvServerTitle,
            AppCompatTextView tvSpinnerServer,
            AppCompatTextView tvSsRegionIp,
            AppCompatTextView tvTitle,
            AppCompatTextView tvUs,
            AppCompatTextView tvVersion
    ) {
        this.root = rootGroup;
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

    @NonNull
    public static ComTalrotiaPersonalBaseMainBinding bind(
            @NonNull View rootView
    ) {

        // id is assigned before every lookup, so when a break leaves the block it still names the
        // view that was not found. For example, if the first seven lookups succeed and
        // item_setting_data_usage is absent, the message names item_setting_data_usage and no
        // later id is checked.
        int id;
        // The labeled block gives all 31 failure checks a single exit. Any break skips the
        // constructor call and falls through to the error code after the block.
        missingId:
        {

            id = R.id.btn_back;
            // findChildViewById searches below rootView and returns null when no child has the id.
            // The result is cast to the declared local type, so a view of another class throws
            // ClassCastException here.
            androidx.appcompat.widget.AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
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

            // Containers such as layout_access_right are looked up after views they may hold. Each
            // lookup is independent, so the order only decides which missing id gets reported
            // first.
            id = R.id.layout_access_right;
            LinearLayout layoutAccessRight = ViewBindings.findChildViewById(rootView, id);
            if (layoutAccessRight == null) {
                break missingId;
            }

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

            // The tv_access_right ids come before tv_ashare, tv_hk and tv_us, so when both kinds
            // are missing an access-right id is named first.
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

            // This is the last of 31 checks. Reaching the return means every lookup gave a
            // non-null view, which is what keeps all public fields non-null.
            id = R.id.tv_version;
            AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvVersion == null) {
                break missingId;
            }

            // The root cast happens only here, after all children are found, so a root of the
            // wrong type is reported as ClassCastException, not as a missing view. Arguments
            // follow the constructor's parameter order exactly.
            return new ComTalrotiaPersonalBaseMainBinding((ConstraintLayout) rootView, btnBack, buttonExport, dividerTitle, itemAppSetting, itemBindOtherDevices, itemSettingBsStatement, itemSettingConnectionStatus, itemSettingDataUsage, itemSettingTimeout, itemWebAuthentication, itemWebTradeApproval, ivSpinnerServer, layoutAccessRight, layoutMain, layoutOption, layoutSpinnerServer, layoutSsRegionIp, layoutTitle, tvAccessRightAshare, tvAccessRightHk, tvAccessRightUs, tvAshare, tvTalrotiaDisclaimer, tvHk, tvIp, tvServerTitle, tvSpinnerServer, tvSsRegionIp, tvTitle, tvUs, tvVersion);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // names the resource rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers see this NullPointerException for a missing view; nothing in this class catches
        // it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ComTalrotiaPersonalBaseMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        // root is passed even though attachToRoot is forced false, so the inflater can build
        // layout params for the new view from the parent; attaching is left to addView.
        View view = inflater.inflate(R.layout.com_talrotia_personal_base_main, root, false);
        // With attachToRoot true, root must be non-null or addView throws. The view is added
        // before bind, so if bind then throws, the view stays attached to root.
        if (attachToRoot) {
            root.addView(view);
        }
        return ComTalrotiaPersonalBaseMainBinding.bind(view);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the rootView that bind received, already cast. It is non-null because bind
        // builds the object only after a successful cast.
        return root;
    }

}
