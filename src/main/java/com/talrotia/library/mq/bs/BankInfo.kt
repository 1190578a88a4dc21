/*
 * A fixed table of deposit accounts, where each row holds a display name, a short bank code, a
 * currency code and an account number string. Rows are grouped by currency. The companion lookup
 * turns a code and currency pair into a row and falls back to the None row, so callers never get
 * null.
 */
package com.talrotia.library.mq.bs

@Suppress("unused")
enum class BankInfo(val bankName: String, val bankCode: String, val currency: String, val bankAccountNumber: String) {
    /**
     * Fallback row with every field empty; the lookup returns it when no other row matches.
     */
    None("", "", "", ""),
    匯豐銀行CNY("匯豐銀行", "HSBC", "CNY", "004-808-893630-209"),
    恒生銀行CNY("恒生銀行", "HANG SENG", "CNY", "024-388-467466-239"),
    中國銀行CNY("中國銀行", "BOC", "CNY", "012-875-0-601491-1"),
    華僑永亨銀行CNY("華僑永亨銀行", "WING HANG", "CNY", "035-805-898314-057"),
    工銀亞洲CNY("工銀亞洲", "ICBC", "CNY", "072-861-56000169-4"),
    東亞銀行CNY("東亞銀行", "BEA", "CNY", "015-514-40-403643-2"),
    /**
     * This row has the same account number as the first CNY row, so two rows point to one account;
     * the HKD block repeats this pattern.
     */
    轉數快CNY("轉數快", "FPS_CNY", "CNY", "004-808-893630-209"),

    匯豐銀行HKD("匯豐銀行", "HSBC", "HKD", "004-500-259957-001"),
    恒生銀行HKD("恒生銀行", "HANG SENG", "HKD", "024-388-467466-001"),
    中國銀行HKD("中國銀行", "BOC", "HKD", "012-745-0-001238-3"),
    華僑永亨銀行HKD("華僑永亨銀行", "WING HANG", "HKD", "035-805-286660-001"),
    工銀亞洲HKD("工銀亞洲", "ICBC", "HKD", "072-861-50201842-5"),
    東亞銀行HKD("東亞銀行", "BEA", "HKD", "015-514-40-403641-6"),
    轉數快HKD("轉數快", "FPS_HKD", "HKD", "004-500-259957-001"),

    匯豐銀行USD("匯豐銀行", "HSBC", "USD", "004-500-259957-201"),
    恒生銀行USD("恒生銀行", "HANG SENG", "USD", "024-388-467466-222"),
    中國銀行USD("中國銀行", "BOC", "USD", "012-745-0-801075-0"),
    華僑永亨銀行USD("華僑永亨銀行", "WING HANG", "USD", "035-805-286660-004"),
    工銀亞洲USD("工銀亞洲", "ICBC", "USD", "072-861-50701130-4"),
    東亞銀行USD("東亞銀行", "BEA", "USD", "015-514-40-403642-4"),

    /**
     * The AUD, GBP and JPY blocks reuse the same account number for each bank code, and the SGD
     * block reuses five of them, so an account number alone does not tell the currency.
     */
    匯豐銀行AUD("匯豐銀行", "HSBC", "AUD", "004-741-324818-838"),
    恒生銀行AUD("恒生銀行", "HANG SENG", "AUD", "024-395-679277-883"),
    中國銀行AUD("中國銀行", "BOC", "AUD", "012-745-9-208627-1"),
    華僑永亨銀行AUD("華僑永亨銀行", "WING HANG", "AUD", "035-805-854473-130"),
    工銀亞洲AUD("工銀亞洲", "ICBC", "AUD", "072-861-530-18842-4"),
    東亞銀行AUD("東亞銀行", "BEA", "AUD", "015-514-10-404197-2"),

    匯豐銀行GBP("匯豐銀行", "HSBC", "GBP", "004-741-324818-838"),
    恒生銀行GBP("恒生銀行", "HANG SENG", "GBP", "024-395-679277-883"),
    中國銀行GBP("中國銀行", "BOC", "GBP", "012-745-9-208627-1"),
    華僑永亨銀行GBP("華僑永亨銀行", "WING HANG", "GBP", "035-805-854473-130"),
    工銀亞洲GBP("工銀亞洲", "ICBC", "GBP", "072-861-530-18842-4"),
    東亞銀行GBP("東亞銀行", "BEA", "GBP", "015-514-10-404197-2"),

    匯豐銀行JPY("匯豐銀行", "HSBC", "JPY", "004-741-324818-838"),
    恒生銀行JPY("恒生銀行", "HANG SENG", "JPY", "024-395-679277-883"),
    中國銀行JPY("中國銀行", "BOC", "JPY", "012-745-9-208627-1"),
    華僑永亨銀行JPY("華僑永亨銀行", "WING HANG", "JPY", "035-805-854473-130"),
    工銀亞洲JPY("工銀亞洲", "ICBC", "JPY", "072-861-530-18842-4"),
    東亞銀行JPY("東亞銀行", "BEA", "JPY", "015-514-10-404197-2"),

    /**
     * The SGD block has five rows, one fewer than the AUD, GBP and JPY blocks, so one bank code
     * that works for those currencies returns None for SGD.
     */
    匯豐銀行SGD("匯豐銀行", "HSBC", "SGD", "004-741-324818-838"),
    中國銀行SGD("中國銀行", "BOC", "SGD", "012-745-9-208627-1"),
    華僑永亨銀行SGD("華僑永亨銀行", "WING HANG", "SGD", "035-805-854473-130"),
    工銀亞洲SGD("工銀亞洲", "ICBC", "SGD", "072-861-530-18842-4"),
    東亞銀行SGD("東亞銀行", "BEA", "SGD", "015-514-10-404197-2");

    companion object {
        @JvmStatic
        fun getBankInfoByBankCodeAndCurrency(bankCode: String, currency: String): BankInfo {
            return entries.firstOrNull {
                it.bankCode.equals(bankCode, true) && it.currency.equals(currency, true)
            } ?: None
        }
    }
}
