/*
 * Maps one account entry from JSON through Gson into five string fields and gives it value
 * equality over all five. It also decides, from the prefix of the account id, whether a maximum
 * value should be shown. equals and hashCode both read the id through getClientAccId, so they see
 * the same normalised id and stay consistent with each other.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.transfer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Account {

    @SerializedName("client_acc_id")
    @Expose
    private String clientAccId;
    @SerializedName("client_type")
    @Expose
    private String clientType;
    @SerializedName("acc_type")
    @Expose
    private String accType;
    @SerializedName("acc_and_type")
    @Expose
    private String accAndType;
    @SerializedName("acc_and_typename")
    @Expose
    private String accAndTypename;

    /**
     * Two accounts are equal only when all five fields match pairwise, with null matching only
     * null; because the id goes through getClientAccId, a null id and an empty id count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Account)) return false;

        Account account = (Account) o;

        if (getClientAccId() != null ? !getClientAccId().equals(account.getClientAccId()) : account.getClientAccId() != null)
            return false;
        if (getClientType() != null ? !getClientType().equals(account.getClientType()) : account.getClientType() != null)
            return false;
        if (getAccType() != null ? !getAccType().equals(account.getAccType()) : account.getAccType() != null)
            return false;
        if (getAccAndType() != null ? !getAccAndType().equals(account.getAccAndType()) : account.getAccAndType() != null)
            return false;
        return getAccAndTypename() != null ? getAccAndTypename().equals(account.getAccAndTypename()) : account.getAccAndTypename() == null;

    }

    @Override
    public int hashCode() {
        // Folds the five fields with the usual multiplier of 31, nulls hashing as 0; a null id is
        // read as "", whose hash is also 0, so objects that equals treats as equal get equal
        // hashes.
        int result = getClientAccId() != null ? getClientAccId().hashCode() : 0;
        result = 31 * result + (getClientType() != null ? getClientType().hashCode() : 0);
        result = 31 * result + (getAccType() != null ? getAccType().hashCode() : 0);
        result = 31 * result + (getAccAndType() != null ? getAccAndType().hashCode() : 0);
        result = 31 * result + (getAccAndTypename() != null ? getAccAndTypename().hashCode() : 0);
        return result;
    }

    public String getClientAccId() {
        // Returns "" in place of null, so isDisplayMaxValue and other callers can call String
        // methods on the result without a null check.
        return clientAccId == null ? "" : clientAccId;
    }

    public void setClientAccId(String clientAccId) {
        this.clientAccId = clientAccId;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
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


    /**
     * Returns false when the id starts with T, K, 61, 62, 81 or 82, and true otherwise: "6205"
     * gives false, "6305" gives true, and a null or empty id gives true. An exception thrown
     * inside the check also ends in true.
     */
    public boolean isDisplayMaxValue() {
        try {
            String clientAccId = getClientAccId();
            return !clientAccId.startsWith("T") && !clientAccId.startsWith("K") && !clientAccId.startsWith("61")
                    && !clientAccId.startsWith("62") && !clientAccId.startsWith("81") && !clientAccId.startsWith("82");
        }catch (Exception e) {

        }
        return true;
    }
}
