package com.telletro.biometric.r2fas.uap;

import com.google.gson.annotations.Expose;

/**
 * Reply of the 2FA error report: an action for the app ("erase_&lt;userId&gt;" removes that
 * binding) and a message to show the user.
 */
public class DaonError {
    @Expose
    private String action;
    @Expose
    private String popUpMsg;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPopUpMsg() {
        return popUpMsg;
    }

    public void setPopUpMsg(String popUpMsg) {
        this.popUpMsg = popUpMsg;
    }
}
