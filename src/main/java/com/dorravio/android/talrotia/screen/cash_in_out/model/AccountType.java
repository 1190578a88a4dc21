/*
 * Gson model for one client account entry. Each field is bound to a snake_case JSON key by
 * @SerializedName and @Expose. The getters and setters read and write the fields directly, with no
 * checks or conversion, so an absent key leaves its field null.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountType {
    @SerializedName("client_acc_id")
    @Expose
    private String clientAccId;

    @SerializedName("acc_type")
    @Expose
    private String accType;

    @SerializedName("client_type")
    @Expose
    private String clientType;

    /**
     * The combined account-and-type value is taken as sent in the JSON; nothing here builds it
     * from clientAccId and accType.
     */
    @SerializedName("acc_and_type")
    @Expose
    private String accAndType;

    @SerializedName("acc_and_typename")
    @Expose
    private String accAndTypename;

    public String getClientAccId() {
        return clientAccId;
    }

    public void setClientAccId(String clientAccId) {
        this.clientAccId = clientAccId;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getAccAndType() {
        return accAndType;
    }

    public void setAccAndType(String accAndType) {
        this.accAndType = accAndType;
    }

    public String getAccAndTypename() {
        return accAndTypename;
    }

    public void setAccAndTypename(String accAndTypename) {
        this.accAndTypename = accAndTypename;
    }
}
