/*
 * Holds one stock product's descriptive fields as strings, with a hand-written text form that
 * lists every field.
 */
package app.fennelix

/**
 * Every field defaults to an empty string, so an instance can be built from any subset of named
 * arguments; equals, hashCode and copy still cover all nine.
 */
data class BsStockObject(
    val product_id: String = "",
    val product_name: String = "",
    val exchange_code: String = "",
    val product_code: String = "",
    val product_name_gb: String = "",
    val product_name_big5: String = "",
    val product_name_eng: String = "",
    val margin_ratio: String = "",
    val deposit_ratio: String = "",
    ) {

    /**
     * Prints the fields in declaration order under the label BSStockObject.
     */
    override fun toString(): String {
        return "BSStockObject(" +
                "product_id=${product_id}, " +
                "product_name=${product_name}, " +
                "exchange_code=${exchange_code}, " +
                "product_code=${product_code}, " +
                "product_name_gb=${product_name_gb}, " +
                "product_name_big5=${product_name_big5}, " +
                "product_name_eng=${product_name_eng}, " +
                "margin_ratio=${margin_ratio}, " +
                "deposit_ratio=${deposit_ratio}" +
                ")"
    }
}
