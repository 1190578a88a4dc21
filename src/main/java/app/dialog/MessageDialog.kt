/*
 * Builds a dialog with an optional title and message, a vertical list of tappable items, and a row
 * of text buttons. A Builder, or the companion build() with a lambda, collects these and passes
 * its own lists to the constructor. onCreate sets the inflated binding as content, applies the
 * cancel rules, and sizes the window to 65% of the screen width. It then shows only the sections
 * that have content, fills the RecyclerView and adds one view per button. Item and button clicks
 * go through companion handlers that dismiss first when dismissOnClick is true and then run the
 * callback.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import app.databinding.DialogBsActionBinding
import app.databinding.ItemBsActionDialogBinding
import com.dorravio.android.talrotia.R
import com.google.android.material.textview.MaterialTextView
import kotlin.math.roundToInt

class MessageDialog(
    context: Context,

    val title: String?,
    val message: String?,

    val items: ArrayList<ListItem>,
    val buttonItems: ArrayList<ButtonItem>,

    val isCancelable: Boolean,
    val isCanceledOnTouchOutside: Boolean,
) : Dialog(context, R.style.MessageDialog) {

    // The context the dialog was created with, used for sizing and button views
    val ownerContext: Context = context

    /**
     * Inflated during construction with the constructor's context; onCreate later sets its root as
     * the content view and fills its views.
     */
    val binding = DialogBsActionBinding.inflate(LayoutInflater.from(context))

    /**
     * Passed to the list adapter as onDismissClick, so rows can close this dialog without holding
     * a reference to it.
     */
    private fun dismissDialog() {
        dismiss()
    }

    fun createButtonView(context: Context, buttonItem: ButtonItem): View {
        val view = MaterialTextView(context)

        // The dp paddings are converted to pixels with the screen density. At density 2.0, px4 is
        // 8 and px2 is 4.
        val px4 = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.resources.displayMetrics)).roundToInt()
        val px2 = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.resources.displayMetrics)).roundToInt()
        view.setPadding(px4, px2, px4, px2)

        view.text = buttonItem.buttonText
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        view.setTextColor(ContextCompat.getColor(context, R.color.orangeYellow))
        view.setTypeface(null, Typeface.BOLD)

        view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_button_bs_action_dialog))

        view.setOnClickListener {
            // The click passes this dialog to onButtonClick, which decides from dismissOnClick
            // whether to dismiss before running the callback.
            onButtonClick(buttonItem, this, it)
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must happen before the binding's views are configured below, because they become
        // the dialog's layout here.
        super.setContentView(this.binding.root)

        // Without buttons the dialog is always cancelable; with buttons the configured flags apply.
        super.setCancelable(
            if (this.buttonItems.isEmpty())
                true
            else
                this.isCancelable
        )

        // Like the cancelable flag, touching outside always cancels a dialog with no buttons.
        // Otherwise the Builder's value applies, which defaults to false.
        super.setCanceledOnTouchOutside(
            if (this.buttonItems.isEmpty())
                true
            else
                this.isCanceledOnTouchOutside
        )

        // Window setup failures are printed rather than thrown, so the content is still populated
        // when they happen.
        runCatching {
            this.window?.let { window ->
                window.setBackgroundDrawableResource(android.R.color.transparent)

                window.attributes = window.attributes?.apply {
                    // The width is a fraction of the screen, not of the parent. For example, a
                    // 1080-pixel-wide display gives 702 pixels.
                    this.width = (this@MessageDialog.ownerContext.resources.displayMetrics.widthPixels * 0.65f).toInt()
                    this.height = WindowManager.LayoutParams.WRAP_CONTENT
                    this.dimAmount = 0.6f
                }
            }
        }.exceptionOrNull()?.printStackTrace()

        // Title
        this.binding.tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null or empty title hides the view, so no blank row takes up space.
        this.binding.tvTitle.text = this.title

        // Message text
        this.binding.tvMessage.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.binding.tvMessage.text = this.message

        // Message item list
        this.binding.groupList.visibility = if (this.items.isEmpty()) View.GONE else View.VISIBLE
        this.binding.recyclerView.layoutManager = LinearLayoutManager(ownerContext, LinearLayoutManager.VERTICAL, false)
        // The adapter receives the same items list object the Builder filled; the list is not
        // copied.
        this.binding.recyclerView.adapter = ListItemAdapter(onDismissClick = this::dismissDialog, items)

        // Buttons
        this.binding.groupButton.visibility = if (this.buttonItems.isEmpty()) View.GONE else View.VISIBLE

        // Buttons are added to layoutButton in the order they were added to the Builder.
        this.buttonItems.forEach { buttonItem ->
            this.binding.layoutButton.addView(createButtonView(ownerContext, buttonItem))
        }
    }

    /**
     * dismissOnClick defaults to true, and the Builder's addItem never overrides it, so items
     * added through the Builder always close the dialog when tapped.
     */
    class ListItem(
        val text: String,
        val callback: () -> Unit,
        val dismissOnClick: Boolean = true,
    )

    /**
     * As with ListItem, addButton leaves dismissOnClick at true, so every Builder-made button
     * dismisses before running its callback.
     */
    class ButtonItem(
        val buttonText: String,
        val callback: () -> Unit,
        val dismissOnClick: Boolean = true,
    )

    /**
     * Collects the dialog's settings and items before build(). The cancel flags default to false
     * but only take effect when at least one button is added.
     */
    class Builder(
        val context: Context,
    ) {

        /**
         * Can be set directly as a string or through setTitle with a resource id; message can only
         * be set directly.
         */
        var title: String? = null

        var message: String? = null

        private var cancelable = false

        private var canceledOnTouchOutside = false

        val items = ArrayList<ListItem>()

        val buttons = ArrayList<ButtonItem>()

        /**
         * The Builder's lists are passed without copying, so later additions to them also reach
         * the built dialog's data.
         */
        fun build(): MessageDialog {
            return MessageDialog(
                context = this.context,
                title = this.title,
                message = this.message,
                items = this.items,
                buttonItems = this.buttons,
                isCancelable = this.cancelable,
                isCanceledOnTouchOutside = this.canceledOnTouchOutside,
            )
        }

        fun setCancelable(isCancelable: Boolean): Builder {
            this.cancelable = isCancelable
            return this
        }

        fun setCanceledOnTouchOutside(isCanceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = isCanceledOnTouchOutside
            return this
        }

        fun setTitle(titleId: Int): Builder {
            // The resource is resolved right away with the Builder's context, so the title is
            // stored as a plain string.
            this.title = this.context.getString(titleId)
            return this
        }

        fun addItem(textId: Int, callback: () -> Unit): Builder {
            // The resource is resolved once here; the stored ListItem keeps only the resolved
            // text.
            val text = this.context.getString(textId)

            this.items.add(
                ListItem(
                    text = text,
                    callback = callback,
                )
            )
            return this
        }

        fun addItem(text: String, callback: () -> Unit): Builder {
            this.items.add(
                ListItem(
                    text = text,
                    callback = callback,
                )
            )
            return this
        }

        fun addButton(buttonTextId: Int, callback: () -> Unit): Builder {
            val buttonText = this.context.getString(buttonTextId)

            this.buttons.add(
                ButtonItem(
                    buttonText = buttonText,
                    callback = callback,
                )
            )
            return this
        }
    }

    class ListItemAdapter(
        val onDismissClick: () -> Unit,
        val dataList: List<ListItem>,
    ) : RecyclerView.Adapter<ListItemAdapter.ItemViewHolder>() {

        class ItemViewHolder(
            val binding: ItemBsActionDialogBinding,
        ) : RecyclerView.ViewHolder(binding.root) {
            /**
             * The click listener is replaced on every bind, so a recycled holder runs the callback
             * of the row it now shows.
             */
            fun update(text: String, callback: () -> Unit) {
                binding.textView.text = text

                itemView.setOnClickListener {
                    callback()
                }
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // getOrNull skips positions outside dataList, so the holder keeps whatever it showed
            // before.
            dataList.getOrNull(position)?.let { listItem ->
                holder.update(listItem.text) {
                    onItemClick(listItem, this@ListItemAdapter)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = ItemBsActionDialogBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(binding)
        }
    }

    companion object {

        /**
         * Applies the block to a new Builder, for example setting title and calling addButton,
         * then builds the dialog. The dialog is returned without being shown.
         */
        fun build(context: Context, block: Builder.() -> Unit): MessageDialog {
            return Builder(context).apply(block).build()
        }

        private fun onButtonClick(buttonItem: ButtonItem, dialog: MessageDialog, view: View) {
            // The dismiss is requested before the callback runs, so the callback executes after
            // the dialog has been asked to close.
            if (buttonItem.dismissOnClick) {
                dialog.dismiss()
            }

            buttonItem.callback()
        }

        private fun onItemClick(item: ListItem, adapter: ListItemAdapter) {
            if (item.dismissOnClick) {
                // onDismissClick is the dialog's dismissDialog, so list items close the dialog in
                // the same order as buttons do: first dismiss, then the callback.
                adapter.onDismissClick()
            }

            item.callback()
        }
    }
}
