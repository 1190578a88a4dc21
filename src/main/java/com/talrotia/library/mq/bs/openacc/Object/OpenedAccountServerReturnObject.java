/*
 * Receives the server's reply after an account is opened: the client's account code and name plus
 * a list of accounts, each an account type entry extended with a type name. The constructors are
 * package-private, so Gson or code in the same package creates instances.
 */
package com.talrotia.library.mq.bs.openacc.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OpenedAccountServerReturnObject {
    @Expose
    @SerializedName("all_accounts")
    List<Account> allAccounts;
    @Expose
    @SerializedName("client_acc_code")
    String clientAccCode;
    @Expose
    @SerializedName("client_name")
    String clientName;

    OpenedAccountServerReturnObject() {

    }

    public List<Account> getAllAccounts() {
        return allAccounts;
    }

    public String getClientAccCode() {
        return clientAccCode;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * Inherits code, selected and assigned account number with their Parcel and equality
     * behaviour; the added type name plays no part in equals, hashCode, Parcel or clone.
     */
    public static class Account extends AccRegAccountType {
        @Expose
        @SerializedName("acc_type_name")
        String accTypeName;

        Account() {
            super();
        }


    }
}
