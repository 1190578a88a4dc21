/*
 * Shows a full-screen confirmation for placing or modifying a trade order and reports the user's
 * choice to a listener that the caller supplies. Callers fill a Builder through chained setters,
 * and build() copies those values into an immutable PlaceOrderConfirmationData. The private
 * constructor uses that data to fill the layout, and the click handlers pass it on to the
 * listener. Display fields only feed the views, while raw fields such as price, quantity and code
 * only reach the listener. The isModify flag picks both the confirm button label and which submit
 * method of the listener runs.
 */
package app.trade.order

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.dorravio.android.talrotia.R
import app.binding.TradePlaceOrderConfirmationBinding

/**
 * Instances come only from Builder.build(), since the constructor is private; the translucent
 * no-title theme plus MATCH_PARENT window attributes make the layout cover the whole screen.
 */
@SuppressLint("SetTextI18n")
class OrderDialog private constructor(context: Context, d: PlaceOrderConfirmationData) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
    /**
     * The binding is inflated from the dialog's context before init runs, so init can set it as
     * the content view and reach every view through it.
     */
    private val b: TradePlaceOrderConfirmationBinding = TradePlaceOrderConfirmationBinding.inflate(LayoutInflater.from(context))
    init {
        setContentView(b.root)
        setCancelable(true)
        // window can be null, in which case the size change is skipped and the dialog keeps the
        // theme's default size.
        window?.apply {
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        // Back and cancel both end up calling onBack on the listener; none of the three handlers
        // dismisses the dialog itself.
        b.btnBack.setOnClickListener { onCancelClicked(d, it) }
        b.btnCancel.setOnClickListener { onBackClicked(d, it) }
        b.btnConfirm.setOnClickListener { onConfirmClicked(d, it) }

        b.valueExchangeCode.text = d.exchangeCode
        b.valueAction.text = d.displayOrderType
        // Matching ignores case: "b" becomes "B" and yields the bid label with the bid color, and
        // "s" gives the ask label and color; any other value such as "X" gives null, so
        // valueBidAsk keeps its layout text and color.
        val bsColor = when (d.bidAsk.uppercase()) {
            "B" -> com.dorravio.android.talrotia.R.string.OrdTicket_Bid.run { context.getString(this) } to
                    ContextCompat.getColor(context, com.dorravio.android.talrotia.R.color.com_talrotia_trade_bid)

            "S" -> com.dorravio.android.talrotia.R.string.OrdTicket_Ask.run { context.getString(this) } to
                    ContextCompat.getColor(context, com.dorravio.android.talrotia.R.color.com_talrotia_trade_ask)

            else -> null
        }
        bsColor?.let { (bs, color) ->
            b.valueBidAsk.text = bs
            b.valueBidAsk.setTextColor(color)
        }
        // The currency becomes a prefix with a trailing space, so currency "HKD" and display price
        // "12.50" show as "HKD 12.50"; a null or empty currency leaves just "12.50".
        val cy = when (d.currency) {
            null -> ""
            "" -> ""
            else -> "${d.currency} "
        }
        // A null displayCode or name is written out as the text "null" by the string template.
        b.valueCode.text = "${d.displayCode} ${d.name}"
        b.valuePrice.text = "$cy${d.displayPrice}"
        b.valueQuantity.text = d.displayQuantity
        b.valueCondition.text = d.displayCondition
        // A null displayAmount shows "--" instead of a currency prefix with nothing after it.
        val amountText = d.displayAmount?.let { "$cy${it}" } ?: "--"
        b.valueAmount.text = amountText

        // The elvis branch runs only when remark is null or empty, because the let block ends in
        // an assignment and so returns Unit, which is non-null; that branch hides the remark
        // group.
        d.remark?.takeIf { it.isNotEmpty() }?.let { r ->
            b.groupRemarkTt.visibility = View.VISIBLE
            b.valueRemarkTt.text = r
        } ?: {
            b.groupRemarkTt.visibility = View.GONE
        }()
        b.btnConfirm.setText(if (d.isModify) R.string.com_talrotia_confirm_modify else R.string.com_talrotia_confirm_trade)
    }

    private fun onCancelClicked(data: PlaceOrderConfirmationData, v: View) {
        data.actionListener?.onBack()
    }

    private fun onBackClicked(data: PlaceOrderConfirmationData, v: View) {
        data.actionListener?.onBack()
    }

    /**
     * With no listener set, confirming does nothing; a modify submits only reference number, code,
     * price and quantity, while a new order passes every raw field except the remark.
     */
    private fun onConfirmClicked(data: PlaceOrderConfirmationData, v: View) {
        data.actionListener?.run {
            when (data.isModify) {
                true -> this.onSubmitModifyOrder(
                    refNumber = data.modifyRefNumber, code = data.code,
                    price = data.price, quantity = data.quantity
                )
                else -> this.onSubmitNewOrder(
                    bidAsk = data.bidAsk,
                    code = data.code,
                    orderType = data.orderType,
                    price = data.price,
                    quantity = data.quantity,
                    goodTilDate = data.goodTilDate,
                    exchangeCode = data.exchangeCode,
                    condition = data.condition,
                    triggerPrice = data.triggerPrice
                )
            }
        }
    }

    /**
     * Holds both the raw values sent to the listener and the preformatted display strings; being
     * private, it can only be created inside OrderDialog, which build() does.
     */
    private data class PlaceOrderConfirmationData(
        val actionListener: ActionListener?,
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
        val remark: String?
    )

    /**
     * Callers implement this to learn the user's decision; onSubmitModifyOrder runs when the
     * dialog was built with setModify(true), and onSubmitNewOrder runs otherwise.
     */
    interface ActionListener {
        fun onBack()

        fun onSubmitNewOrder(
            bidAsk: String, code: String?,
            orderType: String, price: Double,
            quantity: Int, goodTilDate: String,
            exchangeCode: String, condition: String,
            triggerPrice: String
        )

        fun onSubmitModifyOrder(refNumber: String?, code: String?, price: Double, quantity: Int)
    }

    /**
     * Each setter returns the same Builder through apply so calls can be chained; build() may be
     * called with no setter used and does no validation of the values.
     */
    class Builder(private val context: Context) {
        private var actionListener: ActionListener? = null

        private var modify: Boolean = false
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
         * If never set, price stays NaN and quantity stays 0, and those values reach the listener
         * unchanged on confirm.
         */
        private var price: Double = Double.NaN
        private var displayPrice: String = ""
        private var quantity: Int = 0
        private var displayQuantity: String = ""
        private var condition: String = ""
        private var triggerPrice: String = ""
        private var displayCondition: String = ""
        private var goodTilDate: String = ""
        private var displayAmount: String? = null
        private var remark: String? = null

        /**
         * Each call copies the current fields into a new data object, so later setter calls do not
         * change dialogs already built, though they all share the same listener instance.
         */
        fun build(): OrderDialog {
            val data = PlaceOrderConfirmationData(
                actionListener = this.actionListener,
                isModify = this.modify,
                exchangeCode = this.exchangeCode,
                modifyRefNumber = this.modifyRefNumber,
                orderType = this.orderType,
                displayOrderType = this.displayOrderType,
                bidAsk = this.bidAsk,
                code = this.code,
                displayCode = this.displayCode,
                name = this.name,
                currency = this.currency,
                price = this.price,
                displayPrice = this.displayPrice,
                quantity = this.quantity,
                displayQuantity = this.displayQuantity,
                condition = this.condition,
                triggerPrice = this.triggerPrice,
                displayCondition = this.displayCondition,
                goodTilDate = this.goodTilDate,
                displayAmount = this.displayAmount,
                remark = this.remark
            )
            return OrderDialog(context, data)
        }

        fun setActionListener(actionListener: ActionListener?) = apply {
            this.actionListener = actionListener
        }

        fun setBidAsk(bidAsk: String) = apply {
            this.bidAsk = bidAsk
        }

        fun setCode(code: String?) = apply {
            this.code = code
        }

        fun setCondition(condition: String) = apply {
            this.condition = condition
        }

        fun setCurrency(currency: String?) = apply {
            this.currency = currency
        }

        fun setDisplayAmount(displayAmount: String?) = apply {
            this.displayAmount = displayAmount
        }

        fun setDisplayCode(displayCode: String?) = apply {
            this.displayCode = displayCode
        }

        fun setDisplayCondition(displayCondition: String) = apply {
            this.displayCondition = displayCondition
        }

        fun setDisplayOrderType(displayOrderType: String) = apply {
            this.displayOrderType = displayOrderType
        }

        fun setDisplayPrice(displayPrice: String) = apply {
            this.displayPrice = displayPrice
        }

        fun setDisplayQuantity(displayQuantity: String) = apply {
            this.displayQuantity = displayQuantity
        }

        fun setExchangeCode(exchangeCode: String) = apply {
            this.exchangeCode = exchangeCode
        }

        fun setGoodTilDate(goodTilDate: String) = apply {
            this.goodTilDate = goodTilDate
        }

        fun setModify(modify: Boolean) = apply {
            this.modify = modify
        }

        fun setModifyRefNumber(modifyRefNumber: String?) = apply {
            this.modifyRefNumber = modifyRefNumber
        }

        fun setName(name: String?) = apply {
            this.name = name
        }

        fun setOrderType(orderType: String) = apply {
            this.orderType = orderType
        }

        fun setPrice(price: Double) = apply {
            this.price = price
        }

        fun setQuantity(quantity: Int) = apply {
            this.quantity = quantity
        }

        fun setRemark(remark: String?) = apply {
            this.remark = remark
        }

        fun setTriggerPrice(triggerPrice: String) = apply {
            this.triggerPrice = triggerPrice
        }
    }
}
