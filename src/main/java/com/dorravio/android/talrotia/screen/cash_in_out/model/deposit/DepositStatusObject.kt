/*
 * Models a deposit status response that Gson parses: an error code, client details, lists of
 * currency bank accounts, transaction types, channels, accounts and currencies, and a description.
 * Each getter turns a null field into an empty string or an empty list. The two derived views
 * build on those getters, and the HKD lookup depends on the sorted currency order.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.deposit

import com.dorravio.android.talrotia.screen.cash_in_out.model.AccountType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import currency.CurrencyInfo

class DepositStatusObject(
    @SerializedName("err_code")
    @Expose
    private val _errorCode: String? = null,
    @SerializedName("client_acc_code")
    @Expose
    private val _clientAccCode: String? = null,
    @SerializedName("client_name")
    @Expose
    private val _clientName: String? = null,
    @SerializedName("ccy_bank_acc")
    @Expose
    private val _depositCurrencyBankAccount: List<DepositCurrencyBankAccount>? = null,
    @SerializedName("tran_type")
    @Expose
    private val _tranType: List<TranType>? = null,
    @SerializedName("deposit_channel")
    @Expose
    private val _depositChannel: List<DepositChannel>? = null,
    @SerializedName("all_accounts")
    @Expose
    private val _allAccounts: List<AccountType>? = null,
    @SerializedName("ccy")
    @Expose
    private val _currencies: List<CurrencyInfo>? = null,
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

    val depositCurrencyBankAccount: List<DepositCurrencyBankAccount>
        get() = _depositCurrencyBankAccount.orEmpty()

    /**
     * Filtering runs before grouping, so non-"SEC" accounts never create keys, and groupBy keeps
     * response order inside each list; for example [SEC/USD, CASH/USD, SEC/HKD, SEC/USD] gives
     * {USD: [1st, 4th], HKD: [3rd]}.
     */
    fun getGroupedCurrencyBankAccount(): Map<String, List<DepositCurrencyBankAccount>> {
        return depositCurrencyBankAccount
            .filter { it.clientType == "SEC" }
            .groupBy { it.ccy }
    }

    val tranType: List<TranType>
        get() = _tranType.orEmpty()

    val depositChannel: List<DepositChannel>
        get() = _depositChannel.orEmpty()

    val allAccounts: List<AccountType>
        get() = _allAccounts.orEmpty()

    /**
     * Sorts a new list on every read, and the stable sort keeps response order for currencies with
     * equal ordering.
     */
    val currencies: List<CurrencyInfo>
        get() = _currencies?.sortedWith(OrderingComparator()).orEmpty()

    /**
     * The index points into the sorted currencies, not the raw response order, and is -1 when no
     * code equals "HKD".
     */
    fun getIndexForHkdCurrency(): Int {
        return currencies.indexOfFirst { it.code == "HKD" }
    }

    val description: String
        get() = _description.orEmpty()

}
