/*
 * Maps account codes to an account type and a display-name string resource. Several codes share
 * one type and name, such as A, C and W for cash. getAccountByCode finds the constant for a code,
 * falling back to UNKNOWN, and getName turns the resource into text, with UNKNOWN's -1 giving an
 * empty string.
 */
package com.talrotia.library.mq.bs.openacc.Type;

import android.content.Context;

import com.dorravio.android.talrotia.R;

public enum BSAccount {

    UNKNOWN(BSAccountType.UNKNOWN, -1, ""),

    // Cash account
    ACC_A(BSAccountType.CASH, R.string.cash_account, "A"),
    ACC_C(BSAccountType.CASH, R.string.cash_account, "C"),
    ACC_W(BSAccountType.CASH, R.string.cash_account, "W"),

    // Margin account
    ACC_M(BSAccountType.MARGIN, R.string.margin_account, "M"),
    ACC_F1(BSAccountType.MARGIN, R.string.margin_account, "F1"),
    ACC_H(BSAccountType.MARGIN, R.string.margin_account, "H"),
    ACC_L(BSAccountType.MARGIN, R.string.margin_account, "L"),

    // Future account
    ACC_T(BSAccountType.FUTURE, R.string.future_account, "T"),
    ACC_R(BSAccountType.FUTURE, R.string.future_account, "R"),
    ACC_S(BSAccountType.FUTURE, R.string.future_account, "S"),
    ACC_F2(BSAccountType.FUTURE, R.string.future_account, "F2"),

    // Stock option account
    ACC_K(BSAccountType.STOCK_OPTION, R.string.option_account, "K"),

    // Bullion account
    ACC_81(BSAccountType.BULLION, R.string.bullion_account_hkd, "81"),
    ACC_82(BSAccountType.BULLION, R.string.bullion_account_usd, "82"),

    // Forex
    ACC_61(BSAccountType.FOREX, R.string.forex_account_hkd, "61"),
    ACC_62(BSAccountType.FOREX, R.string.forex_account_usd, "62");

    private BSAccountType bsAccountType;
    private int name;
    private String code;

    BSAccount(BSAccountType accountType, int name, String code) {
        this.bsAccountType = accountType;
        this.name = name;
        this.code = code;
    }

    /**
     * Matching ignores case. Example: "f1" returns ACC_F1, while null or an unmatched code returns
     * UNKNOWN; "" matches UNKNOWN itself because it is checked first.
     */
    public static BSAccount getAccountByCode(String code) {
        for (BSAccount account : values()) {
            if (account.code.equalsIgnoreCase(code)) {
                return account;
            }
        }
        return UNKNOWN;
    }

    public BSAccountType getBsAccountType() {
        return bsAccountType;
    }

    public String getCode() {
        return code;
    }

    public String getName(Context context) {
        String accountName = "";
        // Android resource ids are positive, so -1 marks no name; a failed lookup also leaves the
        // empty string.
        if (name > 0) {
            try {
                accountName = context.getString(name);
            } catch (Exception ignored) {
                // Do nothing
            }
        }
        return accountName == null ? "" : accountName;
    }
}
