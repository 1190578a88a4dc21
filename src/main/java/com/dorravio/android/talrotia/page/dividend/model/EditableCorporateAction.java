/*
 * Adds the apply_status JSON value to the inherited read-only fields, which Gson also fills.
 */
package com.dorravio.android.talrotia.page.dividend.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditableCorporateAction extends ReadOnlyCorporateAction {

    @Expose
    @SerializedName("apply_status")
    private String applyStatus;

    public String getApplyStatus() {
        return applyStatus;
    }

}
