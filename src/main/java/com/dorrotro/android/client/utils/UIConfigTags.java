/*
 * Constants naming the configuration levels for each screen. Each list gives a path from a
 * top-level view name down to an optional sub-view, and all of them are built once when the class
 * loads.
 */
package com.dorrotro.android.client.utils;


import java.util.Collections;
import java.util.List;

import util.MethodListBuilder;

/**
 * UIConfigTags defines the levels used for the UI configuration.
 * It specifies the hierarchical structure and identifiers for various view elements.
 */
public class UIConfigTags {
    /**
     * Empty path for settings that apply outside any view; it is a raw empty list, so it carries
     * no element type.
     */
    public static final List<String> GLOBAL_LEVEL = Collections.EMPTY_LIST;
    /**
     * The sign-in screen and its two sub-views, username and methods, share "sign_in_view" as
     * their first level.
     */
    public static final List<String> LEVELS_SIGN_IN_VIEW = MethodListBuilder.listOf("sign_in_view");
    public static final List<String> LEVELS_USERNAME_VIEW = MethodListBuilder.listOf("sign_in_view", "user_name_view");
    public static final List<String> LEVELS_METHODS_VIEW = MethodListBuilder.listOf("sign_in_view", "methods_view");
    public static final List<String> LEVELS_SUGGEST_REG_VIEW = MethodListBuilder.listOf("suggest_reg_view");
    /**
     * Registration subtree: fido, adaptive, managed registrations and rename all sit under
     * "registration_view".
     */
    public static final List<String> LEVELS_REGISTRATION_VIEW = MethodListBuilder.listOf("registration_view");
    public static final List<String> LEVELS_FIDO_VIEW = MethodListBuilder.listOf("registration_view", "fido_view");
    public static final List<String> LEVELS_ADAPTIVE_VIEW = MethodListBuilder.listOf("registration_view", "adaptive_view");
    public static final List<String> LEVELS_MANAGE_REG_VIEW = MethodListBuilder.listOf("registration_view", "manage_regs_view");
    public static final List<String> LEVELS_RENAME_REGISTRATION_VIEW = MethodListBuilder.listOf("registration_view", "rename_registration_view");
    /**
     * A single-level path has no sub-view, so only the top-level name applies.
     */
    public static final List<String> LEVELS_PENDING_AUTHS_VIEW = MethodListBuilder.listOf("pending_auths_view");
    public static final List<String> LEVELS_SIGN_UP_VIEW = MethodListBuilder.listOf("sign_up_view");
    public static final List<String> LEVELS_SIGN_UP_METHOD_VIEW = MethodListBuilder.listOf("sign_up_view", "sign_up_method_view");
    /**
     * OTP subtree with input, confirm and provide steps, each a two-element path.
     */
    public static final List<String> LEVELS_OTP_VIEW = MethodListBuilder.listOf("otp_view");
    public static final List<String> LEVELS_INPUT_OTP_VIEW = MethodListBuilder.listOf("otp_view", "input_otp_view");
    public static final List<String> LEVELS_CONFIRM_OTP_VIEW = MethodListBuilder.listOf("otp_view", "confirm_otp_view");
    public static final List<String> LEVELS_PROVIDE_OTP_VIEW = MethodListBuilder.listOf("otp_view", "provide_otp_view");
    /**
     * Paths under "dc_view" for the start, polling and no-wallet states.
     */
    public static final List<String> LEVELS_DC_VIEW = MethodListBuilder.listOf("dc_view");
    public static final List<String> LEVELS_START_DC_VIEW = MethodListBuilder.listOf("dc_view", "start_dc_view");
    public static final List<String> LEVELS_POLLING_DC_VIEW = MethodListBuilder.listOf("dc_view", "polling_dc_view");
    public static final List<String> LEVELS_NO_WALLET_DC_VIEW = MethodListBuilder.listOf("dc_view", "no_wallet_dc_view");
    /**
     * The remaining screens are single-level.
     */
    public static final List<String> LEVELS_PIN_VIEW = MethodListBuilder.listOf("pin_view");
    public static final List<String> LEVELS_FINGERPRINT_VIEW = MethodListBuilder.listOf("fingerprint_view");
    public static final List<String> LEVELS_SELECT_FIDO_CLIENT_VIEW = MethodListBuilder.listOf("select_fido_client_view");
    public static final List<String> LEVELS_SELECT_ACCOUNT_VIEW = MethodListBuilder.listOf("select_account_view");
    public static final List<String> LEVELS_OOB_NOTIFICATION_VIEW = MethodListBuilder.listOf("oob_notification_view");
    public static final List<String> LEVELS_CONFIRMATION_VIEW = MethodListBuilder.listOf("confirmation_view");
    /**
     * The constant name says scanner while the level string is "scan_view"; the string is what the
     * list holds.
     */
    public static final List<String> LEVELS_SCANNER_VIEW = MethodListBuilder.listOf("scan_view");
}
