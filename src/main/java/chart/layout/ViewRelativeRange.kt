/*
 * Records a view's local and global visible rectangles once, when the object is built, and turns
 * screen y positions into distances inside the view. The init block picks a Mode by comparing the
 * local visible height with the full height, and getRelativeValue uses that mode to measure from
 * the visible top or from an inferred top. It returns null when either rectangle was not visible.
 */
package chart.layout

import android.graphics.Rect
import android.view.View
import kotlin.math.abs

class ViewRelativeRange(view: View) {
    // How the visible part of the view relates to its full height
    sealed interface Mode {
        object Invalid : Mode
    }
    private val localRect: Rect = Rect()
    private val globalRect: Rect = Rect()
    private val height: Int
    private val mode: Mode

    val globalRange get() = globalRect.top.toFloat()..globalRect.bottom.toFloat()

    init {
        val forceHeight = view.measuredHeight
        val localVisible = view.getLocalVisibleRect(localRect)
        val globalVisible = view.getGlobalVisibleRect(globalRect)
        // When measuredHeight is -1, this falls back to the larger of the two visible heights.
        height = if (forceHeight == -1) {
            maxOf(localRect.height(), globalRect.height())
        } else {
            forceHeight
        }
        mode = if (localVisible && globalVisible) {
            if (localRect.height() == height) {
                ExactHeightMode
            } else if (localRect.top == 0) {
                TopMode
            } else {
                BottomMode
            }
        } else {
            Mode.Invalid
        }
    }

    fun getRelativeValue(y: Float) = when(mode) {
        ExactHeightMode, BottomMode -> getBottomRelative(y)
        TopMode -> getTopRelative(y)
        Mode.Invalid -> null
    }

    private fun getTopRelative(y: Float) = abs(y - globalRect.top)
    /**
     * The value globalRect.bottom minus height is where the view's full top would sit on screen
     * when its top is clipped; for example, bottom 800 and height 500 give 300.
     */
    private fun getBottomRelative(y: Float) = abs(y - (globalRect.bottom - height))
}
