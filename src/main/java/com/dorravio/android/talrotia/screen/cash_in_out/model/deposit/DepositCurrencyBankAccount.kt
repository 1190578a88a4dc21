/*
 * Holds one deposit bank account entry that Gson reads from JSON, with each field tied to a
 * snake_case key. A backing field is null when its key is absent or null, and every public
 * property returns its value or an empty string, so callers never handle null.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.deposit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DepositCurrencyBankAccount(
    @SerializedName("client_type")
    @Expose
    private val _clientType: String? = null,
    @SerializedName("ccy")
    @Expose
    private val _ccy: String? = null,
    @SerializedName("ccy_display_name")
    @Expose
    private val _ccyDisplayName: String? = null,
    @SerializedName("display_name")
    @Expose
    private val _displayName: String? = null,
    @SerializedName("bank_acc_id")
    @Expose
    private val _bankAccId: String? = null,
    @SerializedName("bank_code")
    @Expose
    private val _bankCode: String? = null,
    @SerializedName("bank_acc")
    @Expose
    private val _bankAcc: String? = null
) {

    val clientType: String
        get() = _clientType.orEmpty()

    /**
     * The deposit status grouping keys on this value, so accounts with no currency all fall under
     * the empty-string key.
     */
    val ccy: String
        get() = _ccy.orEmpty()

    val ccyDisplayName: String
        get() = _ccyDisplayName.orEmpty()

    val bankAcc: String
        get() = _bankAcc.orEmpty()

    val bankAccId: String
        get() = _bankAccId.orEmpty()

    val bankCode: String
        get() = _bankCode.orEmpty()

    val displayName: String
        get() = _displayName.orEmpty()
}
