/*
 * Account categories, each with a one-letter code and a localized remark message chosen per
 * category.
 */
package com.talrotia.library.mq.bs.openacc.Type;

import android.content.Context;

import com.dorravio.android.talrotia.R;

public enum BSAccountType {
    UNKNOWN(""),
    CASH("C"),
    MARGIN("M"),
    STOCK_OPTION("S"),
    FUTURE("F"),
    BULLION("B"),
    FOREX("X");

    private String code;

    BSAccountType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * UNKNOWN has no case and returns an empty string; each other constant maps to exactly one
     * string resource, for example FUTURE to accreg_trade_messageT.
     */
    public String getRemark(Context context) {
        String remark = "";
        switch (this) {
            case CASH:
                remark = context.getString(R.string.accreg_trade_messageA);
                break;
            case MARGIN:
                remark = context.getString(R.string.accreg_trade_messageM);
                break;
            case STOCK_OPTION:
                remark = context.getString(R.string.accreg_trade_messageK);
                break;
            case FUTURE:
                remark = context.getString(R.string.accreg_trade_messageT);
                break;
            case BULLION:
                remark = context.getString(R.string.accreg_trade_message6x);
                break;
            case FOREX:
                remark = context.getString(R.string.accreg_trade_message8x);
                break;
        }
        return remark;
    }
}
