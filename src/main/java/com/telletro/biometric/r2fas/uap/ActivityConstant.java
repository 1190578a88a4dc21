package com.telletro.biometric.r2fas.uap;

/**
 * Marker of the 2FA screens (FAActivity, QuickLoginAuthenticationActivity); they test the intent
 * action com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH themselves.
 */
public interface ActivityConstant {
}
