package com.dorrotro.android.client.asm.sdk;

import com.dorrotro.android.client.asm.api.MatcherProtection;
import com.dorrotro.android.client.asm.api.UserVerification;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes one ASM authenticator: its AAIDs (one per key store label), the matcher and kernel
 * selector classes it runs with, its title, description and icon resources, and its user
 * verification and matcher protection.
 */
public abstract class IAuthenticatorDescriptor {

    /** One AAID of the authenticator and the key store label it is used with. */
    public static class AAIDInfo {
        public String aaid;
        public String label;
    }

    /** Who shows the transaction text: the ASM's own screen, or the matcher itself. */
    public enum TransactionUI {
        Default,
        Custom
    }

    /** The AAIDs, keyed by label. Subclasses fill it in their constructors. */
    protected final Map<String, AAIDInfo> mAAIDInfoList = new LinkedHashMap<>();

    public abstract Class<? extends IMatcher> getMatcherClass();

    public abstract Class<? extends IAKSelector> getAuthenticatorSelectorClass();

    /** @return drawable id of the authenticator icon */
    public abstract int getIcon();

    /** @return string id of the authenticator title */
    public abstract int getTitle();

    /** @return string id of the authenticator description */
    public abstract int getDescription();

    public abstract EnumSet<UserVerification> getUserVerification();

    public Map<String, AAIDInfo> getAAIDInfo() {
        return mAAIDInfoList;
    }

    public MatcherProtection getMatcherProtection() {
        return MatcherProtection.MATCHER_PROTECTION_SOFTWARE;
    }

    public TransactionUI getTransactionUIType() {
        return TransactionUI.Default;
    }

    /** True when the kernel runs the matcher itself rather than the ASM. */
    public boolean isAKManagedMatcher() {
        return false;
    }

    public boolean hasSettings() {
        return false;
    }
}
