/*
 * Shows a full-screen confirmation of an order before it is sent, and passes the user's choice to
 * a listener supplied by the caller. Callers fill a Builder, and build() packs every value into an
 * immutable PlaceOrderConfirmationData that goes to the private constructor. The init block
 * renders the display strings and wires the three buttons to the companion handlers. Back and
 * cancel both report onBack. Confirm calls the modify or the new-order callback, depending on
 * isModify, and sends the raw values rather than the display strings. None of the button handlers
 * here dismisses the dialog itself.
 */
package trade.ticket

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import app.binding.DialogPlaceOrderConfirmBinding
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.setInsetForView

@SuppressLint("SetTextI18n")
class PlaceOrderConfirmDialog private constructor(
    context: Context,
    data: PlaceOrderConfirmationData
) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    /**
     * Inflated without a parent, so the root's window-level layout params come from setContentView
     * below.
     */
    private val binding = DialogPlaceOrderConfirmBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        // The lambda's receiver is margin layout params, so the companion's setMargins extension
        // can be called bare here. It sets a margin on all four sides of the root equal to the
        // insets, which keeps content clear of the system bars.
        binding.root.setInsetForView() { insets ->
            setMargins(insets)
        }
        setCancelable(true)
        // Without MATCH_PARENT the dialog window would wrap its content. Together with the
        // translucent theme, the layout supplies whatever backdrop is drawn.
        window?.let {
            it.attributes = it.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        binding.backButton.setOnClickListener {
            onBackButtonClick(data, it)
        }
        binding.cancelButton.setOnClickListener {
            onCancelButtonClick(data, it)
        }
        binding.confirmButton.setOnClickListener {
            onConfirmClick(data, it)
        }
        binding.exchangeCodeText.text = data.exchangeCode
        binding.orderTypeText.text = data.displayOrderType
        // The comparison ignores case, so "b" and "B" both give the bid label and colour. Any
        // other value, including the Builder's empty default, yields null, and bidAskText keeps
        // whatever the layout set.
        when (data.bidAsk.uppercase()) {
            "B" -> Pair(
                context.getString(R.string.OrdTicket_Bid),
                ContextCompat.getColor(context, R.color.com_talrotia_trade_bid)
            )

            "S" -> Pair(
                context.getString(R.string.OrdTicket_Ask),
                ContextCompat.getColor(context, R.color.com_talrotia_trade_ask)
            )

            else -> null
        }?.let { (text, color) ->
            binding.bidAskText.text = text
            binding.bidAskText.setTextColor(color)
        }
        // A null or empty currency gives no prefix. "USD" gives "USD ", so a price display of
        // "12.5" renders as "USD 12.5".
        val currencyPrefix =
            data.currency?.ifEmpty { null }?.let { "$it " } ?: ""
        binding.codeText.text = "${data.displayCode} ${data.name}"
        binding.priceText.text = "$currencyPrefix${data.displayPrice}"
        binding.quantityText.text = data.displayQuantity
        binding.conditionText.text = data.displayCondition
        // A missing amount shows "--" and gets no currency prefix. An amount of "1,000" with
        // currency "USD" shows "USD 1,000".
        binding.amountText.text = data.displayAmount?.let { "$currencyPrefix$it" } ?: "--"
        // Empty remarks are treated like null, so the remark group is hidden rather than shown
        // blank.
        data.remark?.ifEmpty { null }?.let { remark ->
            binding.groupRemarkTt.visibility = View.VISIBLE
            binding.remarkText.text = remark
        } ?: run {
            binding.groupRemarkTt.visibility = View.GONE
        }
        // Only the label changes with isModify. The choice of callback is made separately in
        // onConfirmClick.
        binding.confirmButton.setText(
            if (data.isModify) {
                R.string.com_talrotia_confirm_modify
            } else {
                R.string.com_talrotia_confirm_trade
            }
        )
    }

    /**
     * Each setter returns the builder for chaining, and none validates its input. build() can run
     * with nothing set: strings stay empty, price stays NaN, quantity stays 0, and the listener
     * stays null.
     */
    class Builder(private val context: Context) {

        private var modify = false
        private var exchangeCode: String = ""
        private var modifyRefNumber: String? = null
        private var orderType: String = ""
        private var displayOrderType: String = ""
        private var bidAsk: String = ""
        private var code: String? = null
        private var displayCode: String? = null
        private var name: String? = null
        private var currency: String? = null
        /**
         * NaN marks a price that was never set. If it is left unset, it reaches the submit
         * callbacks unchanged.
         */
        private var price: Double = Double.NaN
        private var displayPrice = ""
        private var quantity = 0
        private var displayQuantity: String = ""
        private var condition = ""
        private var triggerPrice = ""
        private var displayCondition: String = ""
        private var goodTilDate = ""
        private var displayAmount: String? = null
        private var remark: String? = null

        private var actionListener: OrderActionListener? = null

        /**
         * Each call takes a fresh snapshot into a new data object and dialog, so setter calls made
         * afterwards don't change a dialog that was already built.
         */
        fun build(): PlaceOrderConfirmDialog {
            return PlaceOrderConfirmDialog(
                context,
                data = PlaceOrderConfirmationData(
                    actionListener = actionListener,
                    isModify = modify,
                    exchangeCode = exchangeCode,
                    modifyRefNumber = modifyRefNumber,
                    orderType = orderType,
                    displayOrderType = displayOrderType,
                    bidAsk = bidAsk,
                    code = code,
                    displayCode = displayCode,
                    name = name,
                    currency = currency,
                    price = price,
                    displayPrice = displayPrice,
                    quantity = quantity,
                    displayQuantity = displayQuantity,
                    condition = condition,
                    triggerPrice = triggerPrice,
                    displayCondition = displayCondition,
                    goodTilDate = goodTilDate,
                    displayAmount = displayAmount,
                    remark = remark,
                ),
            )
        }

        fun setModify(isModify: Boolean) = apply {
            this.modify = isModify
        }

        fun setExchangeCode(exchangeCode: String) = apply {
            this.exchangeCode = exchangeCode
        }

        fun setModifyRefNumber(modifyRefNumber: String?) = apply {
            this.modifyRefNumber = modifyRefNumber
        }

        fun setOrderType(orderType: String) = apply {
            this.orderType = orderType
        }

        fun setDisplayOrderType(displayOrderType: String) = apply {
            this.displayOrderType = displayOrderType
        }

        fun setBidAsk(bidAsk: String) = apply {
            this.bidAsk = bidAsk
        }

        fun setCode(code: String?) = apply {
            this.code = code
        }

        fun setDisplayCode(displayCode: String?) = apply {
            this.displayCode = displayCode
        }

        fun setName(name: String?) = apply {
            this.name = name
        }

        fun setCurrency(currency: String?) = apply {
            this.currency = currency
        }

        fun setPrice(price: Double) = apply {
            this.price = price
        }

        fun setDisplayPrice(displayPrice: String) = apply {
            this.displayPrice = displayPrice
        }

        fun setQuantity(quantity: Int) = apply {
            this.quantity = quantity
        }

        fun setDisplayQuantity(displayQuantity: String) = apply {
            this.displayQuantity = displayQuantity
        }

        fun setCondition(condition: String) = apply {
            this.condition = condition
        }

        fun setTriggerPrice(triggerPrice: String) = apply {
            this.triggerPrice = triggerPrice
        }

        fun setDisplayCondition(displayCondition: String) = apply {
            this.displayCondition = displayCondition
        }

        fun setGoodTilDate(goodTilDate: String) = apply {
            this.goodTilDate = goodTilDate
        }

        fun setDisplayAmount(displayAmount: String?) = apply {
            this.displayAmount = displayAmount
        }

        fun setRemark(remark: String?) = apply {
            this.remark = remark
        }

        fun setActionListener(actionListener: OrderActionListener?) = apply {
            this.actionListener = actionListener
        }
    }

    /**
     * Holds both kinds of value. The display strings are used only for rendering, and the raw
     * fields are used only for the listener callbacks.
     */
    data class PlaceOrderConfirmationData(
        val actionListener: OrderActionListener?,
        val isModify: Boolean,
        val exchangeCode: String,
        val modifyRefNumber: String?,
        val orderType: String,
        val displayOrderType: String,
        val bidAsk: String,
        val code: String?,
        val displayCode: String?,
        val name: String?,
        val currency: String?,
        val price: Double,
        val displayPrice: String,
        val quantity: Int,
        val displayQuantity: String,
        val condition: String,
        val triggerPrice: String,
        val displayCondition: String,
        val goodTilDate: String,
        val displayAmount: String?,
        val remark: String?,
    )

    /**
     * Receives the outcome of the dialog. The implementer decides whether to dismiss the dialog
     * after any callback.
     */
    interface OrderActionListener {

        fun onBack()

        /**
         * Called from confirm when isModify is false. It receives the bid/ask marker and the order
         * details exactly as they were given to the Builder.
         */
        fun onSubmitNewOrder(
            bidAsk: String?,
            code: String?,
            orderType: String,
            price: Double,
            quantity: Int,
            goodTilDate: String,
            exchangeCode: String,
            condition: String,
            triggerPrice: String,
        )

        /**
         * The modify path carries only the reference, code, price and quantity. Exchange, order
         * type, condition, trigger price and expiry are not sent.
         */
        fun onSubmitModifyOrder(
            refNumber: String?,
            code: String?,
            price: Double,
            quantity: Int,
        )

    }

    companion object {

        private fun onBackButtonClick(data: PlaceOrderConfirmationData, view: View) {
            data.actionListener?.onBack()
        }

        /**
         * Cancel is reported the same way as back, so the listener can't tell the two apart.
         */
        private fun onCancelButtonClick(data: PlaceOrderConfirmationData, view: View) {
            data.actionListener?.onBack()
        }

        /**
         * If no listener was set, confirming does nothing.
         */
        private fun onConfirmClick(data: PlaceOrderConfirmationData, view: View) {
            data.actionListener?.let {
                if (data.isModify) {
                    it.onSubmitModifyOrder(
                        refNumber = data.modifyRefNumber,
                        code = data.code,
                        price = data.price,
                        quantity = data.quantity,
                    )
                } else {
                    it.onSubmitNewOrder(
                        bidAsk = data.bidAsk,
                        code = data.code,
                        orderType = data.orderType,
                        price = data.price,
                        quantity = data.quantity,
                        goodTilDate = data.goodTilDate,
                        exchangeCode = data.exchangeCode,
                        condition = data.condition,
                        triggerPrice = data.triggerPrice,
                    )
                }
            }
        }

        /**
         * Copies each inset edge into the matching margin of the params it extends.
         */
        private fun ViewGroup.MarginLayoutParams.setMargins(insets: Insets) {
            topMargin = insets.top
            leftMargin = insets.left
            bottomMargin = insets.bottom
            rightMargin = insets.right
        }

    }

}
