/*
 * Gson data holder for one branch code-table entry, with its key, type and description mapped from
 * snake_case JSON names. The getters and setters only read and write the fields.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Branch {

    /**
     * These fields have no initial value, so each one stays null when the JSON omits its key.
     */
    @SerializedName("code_table_key")
    @Expose
    private String codeTableKey;
    @SerializedName("code_table_type")
    @Expose
    private String codeTableType;
    @SerializedName("description")
    @Expose
    private String description;

    public String getCodeTableKey() {
        return codeTableKey;
    }

    public String getCodeTableType() {
        return codeTableType;
    }

    public String getDescription() {
        return description;
    }

    public void setCodeTableKey(String codeTableKey) {
        this.codeTableKey = codeTableKey;
    }

    public void setCodeTableType(String codeTableType) {
        this.codeTableType = codeTableType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
