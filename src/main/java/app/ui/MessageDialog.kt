/*
 * Builds and shows a message-style dialog with an optional title, message, list of tappable items
 * and row of text buttons. Builder, or the companion build helper, gathers the settings and hands
 * its lists to the private constructor. onCreate then sets the content, sizes the window and fills
 * the views. Item rows are bound by ItemAdapter, and buttons are created in code by
 * createButtonView. Both close the dialog first when dismissOnClick is set, then run the caller's
 * callback. ListItem and ButtonItem always keep the default dismissOnClick of true, since the
 * builder never passes it.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DialogBsActionBinding
import app.databinding.ItemBsActionDialogBinding
import com.dorravio.android.talrotia.R
import com.google.android.material.textview.MaterialTextView
import kotlin.math.roundToInt

class MessageDialog private constructor(
    private val context: Context,
    private val title: String?,
    private val message: String?,
    private val items: ArrayList<ListItem>,
    private val buttonItems: ArrayList<ButtonItem>,
    private val cancelable: Boolean,
    private val canceledOnTouchOutside: Boolean
) : Dialog(context, R.style.MessageDialog) {
    /**
     * Inflated without a parent; onCreate attaches its root as the content view.
     */
    private val binding = DialogBsActionBinding.inflate(LayoutInflater.from(context))

    private fun createButtonView(context: Context, buttonItem: ButtonItem): View {
        return MaterialTextView(context).apply {
            // Padding is 4dp horizontally and 2dp vertically, converted to pixels; at a density of
            // 2.0 that gives 8px and 4px.
            val paddingHorizontal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, context.resources.displayMetrics).roundToInt()
            val paddingVertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, context.resources.displayMetrics).roundToInt()
            setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            text = buttonItem.buttonText
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            setTextColor(ContextCompat.getColor(context, R.color.orangeYellow))
            setTypeface(null, Typeface.BOLD)
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_button_bs_action_dialog))
            setOnClickListener {
                onButtonClicked(buttonItem, this@MessageDialog, it)
            }
        }
    }

    private fun dismissAction(dialog: MessageDialog) {
        dialog.dismiss()
    }

    private fun onButtonClicked(item: ButtonItem, dialog: MessageDialog, view: View) {
        // Dismiss is called before the callback, so a callback that opens another dialog runs
        // after this one has been dismissed.
        if (item.dismissOnClick) {
            dialog.dismiss()
        }
        item.callback.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // With no buttons, the dialog can always be cancelled by back press and by an outside
        // touch, whatever the builder set, so a dialog with only a list or a message can still be
        // closed.
        setCancelable(if (buttonItems.isEmpty()) true else cancelable)
        setCanceledOnTouchOutside(if (buttonItems.isEmpty()) true else canceledOnTouchOutside)
        // Window setup errors are printed and skipped, so the views below are still filled in.
        try {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes.apply {
                    // Width is 65% of the screen width in pixels, truncated; a 1080px screen gives
                    // 702px.
                    width = (this@MessageDialog.context.resources.displayMetrics.widthPixels * 0.65F).toInt()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    dimAmount = 0.6F
                }
            }
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
        binding.run {
            // Each section is hidden when it has nothing to show: a null or empty title or
            // message, an empty item list, or no buttons.
            this.tvTitle.isVisible = !title.isNullOrEmpty()
            this.tvTitle.text = title
            this.tvMessage.isVisible = !message.isNullOrEmpty()
            this.tvMessage.text = message
            this.groupList.isVisible = items.isNotEmpty()
            this.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The adapter's dismiss callback closes this dialog, and items with dismissOnClick
            // close it before their own callback runs.
            this.recyclerView.adapter = ItemAdapter({
                dismissAction(this@MessageDialog)
            }, items)
            this.groupButton.isVisible = buttonItems.isNotEmpty()
            // Buttons are added in the order addButton was called.
            for (buttonItem in buttonItems) {
                this.layoutButton.addView(createButtonView(context, buttonItem))
            }
        }
    }

    /**
     * Collects dialog settings through chained calls, and each setter returns the builder.
     * cancelable and canceledOnTouchOutside start false, but onCreate overrides them when no
     * button was added.
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private val items: ArrayList<ListItem> = ArrayList()
        private val buttonItems: ArrayList<ButtonItem> = ArrayList()
        private var cancelable = false
        private var canceledOnTouchOutside = false

        fun setTitle(@StringRes resId: Int) = apply {
            // Resource strings are resolved at once with the builder's context.
            this.title = context.getString(resId)
        }

        fun addItem(text: String, callback: () -> Unit) = apply {
            this.items.add(ListItem(text, callback))
        }

        fun addItem(@StringRes resId: Int, callback: () -> Unit) = apply {
            this.items.add(ListItem(context.getString(resId), callback))
        }

        fun addButton(@StringRes resId: Int, callback: () -> Unit) = apply {
            this.buttonItems.add(ButtonItem(context.getString(resId), callback))
        }

        fun setCancelable(cancelable: Boolean) = apply {
            this.cancelable = cancelable
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) = apply {
            this.canceledOnTouchOutside = canceledOnTouchOutside
        }

        fun build() = MessageDialog(
            context,
            title,
            message,
            items,
            buttonItems,
            cancelable,
            canceledOnTouchOutside
        )
    }

    private class ButtonItem(val buttonText: String, val callback: () -> Unit, val dismissOnClick: Boolean = true)

    private class ItemAdapter(
        private val onDismissClick: () -> Unit,
        private val dataList: List<ListItem>
    ) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // getOrNull leaves a row unbound if the position falls outside the list.
            dataList.getOrNull(position)?.let {
                // The click lambda captures both the item and the adapter as this, so
                // invokeItemClick can reach onDismissClick.
                holder.update(it.text) {
                    invokeItemClick(it, this)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = ItemBsActionDialogBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(binding)
        }

        private fun invokeItemClick(item: ListItem, adapter: ItemAdapter) {
            if (item.dismissOnClick) {
                adapter.onDismissClick.invoke()
            }
            item.callback.invoke()
        }

        class ItemViewHolder(private val binding: ItemBsActionDialogBinding) : RecyclerView.ViewHolder(binding.root) {

            fun update(text: String, callback: () -> Unit) {
                binding.textView.text = text
                // The listener is replaced on every bind, so a recycled row triggers only its
                // current item's callback.
                this.itemView.setOnClickListener {
                    onItemClicked(callback, it)
                }
            }

            private fun onItemClicked(action: () -> Unit, view: View) {
                action()
            }
        }
    }

    private class ListItem(val text: String, val callback: () -> Unit, val dismissOnClick: Boolean = true)

    companion object {

        /**
         * Runs the block against a fresh Builder and returns the built dialog, which is not yet
         * shown.
         */
        fun build(context: Context, block: Builder.() -> Unit): MessageDialog {
            val b = Builder(context)
            block(b)
            return b.build()
        }
    }
}
