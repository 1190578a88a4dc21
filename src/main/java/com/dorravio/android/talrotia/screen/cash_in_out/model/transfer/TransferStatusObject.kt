/*
 * Models a transfer status response that Gson parses: an error code, client account code and name,
 * all cash balances, all accounts, a message and a description. The nullable backing fields stay
 * null for absent JSON keys, and the public getters replace them with empty strings or lists.
 * Screens can read them without null checks, but an absent key then looks the same as an empty
 * value.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.transfer

import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.CashBal
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransferStatusObject(
    @SerializedName("err_code")
    @Expose
    private val _errorCode: String? = null,
    @SerializedName("client_acc_code")
    @Expose
    private val _clientAccCode: String? = null,
    @SerializedName("client_name")
    @Expose
    private val _clientName: String? = null,
    @SerializedName("all_cash_bal")
    @Expose
    private val _allCashBal: List<CashBal>? = null,
    @SerializedName("all_accounts")
    @Expose
    private val _allAccounts: List<Account>? = null,
    @SerializedName("message")
    @Expose
    private val _message: String? = null,
    @SerializedName("description")
    @Expose
    private val _description: String? = null
) {

    val errorCode: String
        get() = _errorCode.orEmpty()

    val clientAccCode: String
        get() = _clientAccCode.orEmpty()

    val clientName: String
        get() = _clientName.orEmpty()

    val allCashBal: List<CashBal>
        get() = _allCashBal.orEmpty()

    val allAccounts: List<Account>
        get() = _allAccounts.orEmpty()

    val message: String
        get() = _message.orEmpty()

    val description: String
        get() = _description.orEmpty()

}
