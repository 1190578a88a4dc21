/*
 * Shows a dropdown popup under an anchor view that lists strings in a RecyclerView, and reports
 * the tapped value to the caller before closing. The constructor inflates the popup layout and
 * gives the adapter an ItemClickListener that wraps both the caller's callback and this popup, so
 * selecting a row also dismisses the popup. The popup's width is taken from the anchor in show, so
 * the anchor must already be measured.
 */
package app.passcode

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.binding.PasscodeUsernameSpinnerPopupBinding
import app.binding.PasscodeUsernameSpinnerPopupBinding2
import app.decoration.DrawableItemDecoration

class UserPickerPopup(
    onItemSelected: (DataWrapper) -> Unit,
    context: Context,
    dataList: List<DataWrapper>
) : PopupWindow(context) {
    @JvmInline
    value class DataWrapper(val value: String)

    class ItemClickListener(
        private val onItemSelected: (DataWrapper) -> Unit,
        private val popup: UserPickerPopup
    ) : (DataWrapper) -> Unit {
        /**
         * The caller's callback runs first and dismiss runs after it, so the callback runs while
         * the popup is still showing.
         */
        override fun invoke(item: DataWrapper) {
            onItemSelected.invoke(item)
            popup.dismiss()
        }
    }

    class ItemAdapter(
        private val onItemSelected: (DataWrapper) -> Unit,
        private val dataList: List<DataWrapper>
    ) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
        class ItemViewHolder(private val binding: PasscodeUsernameSpinnerPopupBinding2) :
            RecyclerView.ViewHolder(binding.root) {
            fun setOnClickListener(onClickListener: View.OnClickListener) =
                itemView.setOnClickListener(onClickListener)

            fun setTitle(title: String) {
                binding.title.text = title
            }
        }

        override fun getItemCount() = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PasscodeUsernameSpinnerPopupBinding2.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).run {
                ItemViewHolder(this)
            }

        /**
         * getOrNull returns null for a position outside dataList, so the holder is left unbound
         * instead of throwing. The trailing run turns the let result into Unit to match the
         * override's return type.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) =
            dataList.getOrNull(position)
                ?.value
                ?.let { title ->
                    holder.setTitle(title)
                    // Builds a new DataWrapper from the title. Because DataWrapper is a value
                    // class over a String, it equals the list entry holding the same string.
                    holder.setOnClickListener { onItemSelected(DataWrapper(title)) }
                }.run { Unit }
    }

    private val binding: PasscodeUsernameSpinnerPopupBinding = PasscodeUsernameSpinnerPopupBinding.inflate(
        LayoutInflater.from(context)
    )

    init {
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = false
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = binding.root
        binding.recyclerView.addItemDecoration(DrawableItemDecoration(context))
        binding.recyclerView.adapter = ItemAdapter(
            ItemClickListener(onItemSelected, this), dataList
        )
    }

    fun show(anchor: View) {
        // The width follows the anchor's last measured width. An anchor that has not been measured
        // yet reports 0.
        width = anchor.measuredWidth
        showAsDropDown(anchor)
    }
}
