/*
 * Shows a centred dialog with a titled list in a RecyclerView taken from SpinnerPopupBinding. The
 * constructor sets up the list, the content view and the window size from the subclass's width and
 * height. Each setter returns the dialog, so calls can be chained. setData only switches between
 * the list and the empty-text view and leaves the adapter to subclasses. The click listener is
 * attached through adapter, so setSpinnerPopupItemClickedListener does nothing while adapter is
 * null and must be called after it is assigned.
 */
package app.ui.spinner

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.SpinnerPopupBinding
import app.decoration.DrawableItemDecoration

abstract class SpinnerDialog<T, VH : SpinnerViewHolder<T>>(context: Context) : Dialog(context) {
    abstract val width: Int

    abstract val height: Int

    protected val binding = SpinnerPopupBinding.inflate(LayoutInflater.from(context))

    protected var adapter: SpinnerAdapter<T, VH>? = null

    init {
        setupRecyclerView()
        setContentView(binding.root)
        setLayoutParams(width, height)

        setCancelable(false)
        // Touching outside the window closes the dialog; back is handled separately in
        // onBackPressed below.
        setCanceledOnTouchOutside(true)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is ignored; the dialog stays open.
    }

    private fun setupRecyclerView() {
        binding.recyclerView.run {
            addItemDecoration(DrawableItemDecoration(this@SpinnerDialog.context))
            this.layoutManager = LinearLayoutManager(this@SpinnerDialog.context, LinearLayoutManager.VERTICAL, false)
        }
    }

    open fun setData(dataModel: DataModel<T>): SpinnerDialog<T, VH> {
        // An empty list hides the RecyclerView and shows tvEmpty instead; any other list does the
        // reverse.
        if (dataModel.dataList.isEmpty()) {
            binding.recyclerView.isGone = true
            binding.tvEmpty.isVisible = true
        } else {
            binding.recyclerView.isVisible = true
            binding.tvEmpty.isGone = true
        }
        return this
    }

    protected fun setLayoutParams(width: Int, height: Int) {
        window?.run {
            val layoutParams = attributes.apply {
                gravity = Gravity.CENTER
                this.width = width
                this.height = height
            }
            attributes = layoutParams
            // A blank ColorDrawable replaces the window's default background.
            setBackgroundDrawable(ColorDrawable())
        }
    }

    fun setSpinnerPopupItemClickedListener(listener: SpinnerAdapter.OnItemClickListener?): SpinnerDialog<T, VH> {
        // The wrapper calls the caller's listener first and then dismisses, so a click still
        // closes the dialog when listener is null.
        adapter?.setListener {
            listener?.onItemClicked(it)
            dismiss()
        }
        return this
    }

    fun setTitle(title: String?): SpinnerDialog<T, VH> {
        binding.run {
            // A null title hides the whole title group and leaves tvTitle's earlier text in place.
            groupTitle.isVisible = title != null
            title?.let {
                tvTitle.text = it
            }
        }
        return this
    }
}
