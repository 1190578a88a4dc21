/*
 * Shows a drop-down list of display names under an anchor view. Tapping a row reports its label to
 * the caller and then closes the popup. The owner passes labels in as DataWrapper values, and a
 * private RecyclerView adapter binds each one to a row. show must run after the anchor is
 * measured, because the popup takes the anchor's width.
 */
package app.passcode

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.binding.PasscodeSpinnerItemBinding
import app.binding.PasscodeUsernameSpinnerBinding
import app.decoration.DrawableItemDecoration

/**
 * The owner's onItemSelected gets the tapped label. The popup dismisses itself right after that
 * callback returns.
 */
class UserSelectPopup(
    onItemSelected: (DataWrapper) -> Unit,
    context: Context,
    dataList: List<DataWrapper>
) : PopupWindow(context) {

    //-----inner class

    @JvmInline
    value class DataWrapper(val value: String)

    //-----binding

    private val binding = PasscodeUsernameSpinnerBinding.inflate(LayoutInflater.from(context))

    //-----init

    init {
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = false
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = binding.root
        binding.recyclerView.addItemDecoration(DrawableItemDecoration(context))
        /**
         * Wraps the caller's callback so every row tap also closes the popup.
         */
        binding.recyclerView.adapter = UserAdapter({
            onItemSelected(it)
            dismiss()
        }, dataList)
    }

    //-----functions
    fun show(anchor: View) {
        // Copies the anchor's measured width before showing. An anchor not yet measured gives a
        // width of 0.
        width = anchor.measuredWidth
        showAsDropDown(anchor)
    }


    //-----worker part
    private class UserAdapter(
        private val onItemSelected: (DataWrapper) -> Unit,
        private val dataList: List<DataWrapper>
    ) : RecyclerView.Adapter<UserAdapter.ViewHolder>() {
        //-----inner class
        class ViewHolder(val binding: PasscodeSpinnerItemBinding) : RecyclerView.ViewHolder(binding.root) {
            fun setTitle(title: String) {
                binding.tvTitle.text = title
            }

            fun setOnClickListener(onClickListener: View.OnClickListener) {
                itemView.setOnClickListener(onClickListener)
            }
        }

        //-----functions
        private fun onItemClicked(item: String, view: View) {
            // Wraps the row's text back into a DataWrapper for the owner's callback.
            onItemSelected(DataWrapper(item))
        }

        //-----abstract functions
        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A position past the end of the list leaves the row untouched.
            dataList.getOrNull(position)?.value?.let { text ->
                holder.setTitle(text)
                holder.setOnClickListener { view ->
                    onItemClicked(text, view)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflated against the parent with attachToRoot false, so the RecyclerView adds the
            // row itself.
            return ViewHolder(PasscodeSpinnerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

    }
}
