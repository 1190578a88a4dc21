/*
 * Draws a drawable under each RecyclerView child except the last, as a divider spanning the list's
 * width inside its padding.
 */
package app.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorravio.android.talrotia.R

class DrawableItemDecoration(private val drawable: Drawable?) : RecyclerView.ItemDecoration() {

    constructor(context: Context, @DrawableRes drawableRes : Int = R.drawable.background_item_decoration) : this(ContextCompat.getDrawable(context, drawableRes))

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingStart
        val right = parent.width - parent.paddingEnd

        // The range stops at childCount - 2, so the last visible child gets no divider, and with
        // zero or one child nothing is drawn.
        for (i in 0..(parent.childCount - 2)) { // skip last
            val child = parent.getChildAt(i)
            val params = child.layoutParams as? RecyclerView.LayoutParams
            params?.let {
                val top = child.bottom + it.bottomMargin
                // The divider starts at the child's bottom margin edge and is as tall as the
                // drawable, and a null drawable draws nothing.
                val bottom = top + (drawable?.intrinsicHeight ?: 0)
                drawable?.setBounds(left, top, right, bottom)
                drawable?.draw(canvas)
            }
        }
    }
}
