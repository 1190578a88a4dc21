/*
 * Holds a withdrawal status response that Gson fills from JSON keys, each of which is mapped to a
 * private nullable backing field. The constructor sets those same fields, so tests or callers can
 * also build the object directly, with every value defaulting to null. Public getters expose
 * null-free views: a null string becomes "" and a null list becomes empty. Screens can therefore
 * read every value without null checks.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw

import com.dorravio.android.talrotia.screen.cash_in_out.model.AccountType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Each underscored parameter starts the private field of the same name. This lets code-built
 * objects and Gson-parsed objects share one storage path.
 */
class WithdrawStatusObject constructor(
    _errorCode: String? = null,
    _clientAccCode: String? = null,
    _clientName: String? = null,
    _allCashBal: List<CashBal>? = null,
    _allAccounts: List<AccountType>? = null,
    _bankCodes: List<Any>? = null,
    _message: String? = null,
    _payeeName: String? = null,
    _description: String? = null,
    _bankAddBtnDesc: String? = null,
    _bankAddBtnText: String? = null,
    _bankAddBtnUrl: String? = null,
    _bankAddBtnHide: String? = null,
) {
    @Expose
    @SerializedName("err_code")
    private val _errorCode: String? = _errorCode

    @Expose
    @SerializedName("client_acc_code")
    private val _clientAccCode: String? = _clientAccCode

    @Expose
    @SerializedName("client_name")
    private val _clientName: String? = _clientName

    @Expose
    @SerializedName("all_cash_bal")
    private val _allCashBal: List<CashBal>? = _allCashBal

    @Expose
    @SerializedName("all_accounts")
    private val _allAccounts: List<AccountType>? = _allAccounts

    /**
     * The element type is Any, so Gson decides each element's runtime type from the JSON value
     * itself.
     */
    @Expose
    @SerializedName("bankcodes")
    private val _bankCodes: List<Any>? = _bankCodes

    @Expose
    @SerializedName("message")
    private val _message: String? = _message

    @Expose
    @SerializedName("payee_name")
    private val _payeeName: String? = _payeeName

    @Expose
    @SerializedName("description")
    private val _description: String? = _description

    @Expose
    @SerializedName("bank_add_btn_desc")
    private val _bankAddBtnDesc: String? = _bankAddBtnDesc

    @Expose
    @SerializedName("bank_add_btn_text")
    private val _bankAddBtnText: String? = _bankAddBtnText

    @Expose
    @SerializedName("bank_add_btn_url")
    private val _bankAddBtnUrl: String? = _bankAddBtnUrl

    @Expose
    @SerializedName("bank_add_btn_hide")
    private val _bankAddBtnHide: String? = _bankAddBtnHide

    /**
     * Every getter from here on converts null to an empty value on each read, so a missing JSON
     * key and an empty one look the same to callers.
     */
    val errorCode: String get() = _errorCode.orEmpty()
    val clientAccCode: String get() = _clientAccCode.orEmpty()
    val clientName: String get() = _clientName.orEmpty()
    val allCashBal: List<CashBal> get() = _allCashBal.orEmpty()
    val allAccounts: List<AccountType> get() = _allAccounts.orEmpty()
    val bankCodes: List<Any> get() = _bankCodes.orEmpty()
    val message: String get() = _message.orEmpty()
    val payeeName: String get() = _payeeName.orEmpty()
    val description: String get() = _description.orEmpty()
    val bankAddBtnDesc: String get() = _bankAddBtnDesc.orEmpty()
    val bankAddBtnText: String get() = _bankAddBtnText.orEmpty()
    val bankAddBtnUrl: String get() = _bankAddBtnUrl.orEmpty()
    /**
     * This is true only for the exact string "Y". A null, "", "y" or "N" all give false, so the
     * add-bank button is shown unless the server asks to hide it.
     */
    val isHideBankAddBtn get() = _bankAddBtnHide == "Y"
}
