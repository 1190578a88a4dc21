/*
 * Models a foreign exchange status response that Gson parses: an error code, client account code
 * and name, an enable flag, the currencies that can be exchanged from and to, cash balances, and a
 * description. Each getter returns an empty string or list in place of a missing value, except the
 * enable flag, which becomes a Boolean.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.forex

import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.CashBal
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FxStatusObject(
    @SerializedName("err_code")
    @Expose
    private val _errorCode: String? = null,
    @SerializedName("client_acc_code")
    @Expose
    private val _clientAccCode: String? = null,
    @SerializedName("enable")
    @Expose
    private val _enable: String? = null,
    @SerializedName("client_name")
    @Expose
    private val _clientName: String? = null,
    @SerializedName("from_fx_ccy")
    @Expose
    private val _fromFxCcy: List<FXCurrency>? = null,
    @SerializedName("to_fx_ccy")
    @Expose
    private val _toFxCcy: List<FXCurrency>? = null,
    @SerializedName("cash_bal")
    @Expose
    private val _cashBal: List<CashBal>? = null,
    @SerializedName("description")
    @Expose
    private val _description: String? = null
) {

    val errorCode: String
        get() = _errorCode.orEmpty()

    val clientAccCode: String
        get() = _clientAccCode.orEmpty()

    /**
     * Only "Y" in either case gives true, so null, an empty string, "N" or "YES" all give false.
     */
    val isEnabled: Boolean
        get() = "Y".equals(_enable, ignoreCase = true)

    val clientName: String
        get() = _clientName.orEmpty()

    val fromFxCcy: List<FXCurrency>
        get() = _fromFxCcy.orEmpty()

    val toFxCcy: List<FXCurrency>
        get() = _toFxCcy.orEmpty()

    val cashBal: List<CashBal>
        get() = _cashBal.orEmpty()

    val description: String
        get() = _description.orEmpty()

}
