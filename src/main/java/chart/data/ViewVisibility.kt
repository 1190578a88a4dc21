package chart.data

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.max

class ViewVisibility( view: View) {
    sealed interface VisibilityState {
        data object Invisible : VisibilityState

    }
    val localRect: Rect = Rect()
    val globalRect: Rect = Rect()
    private val viewHeight: Int
    val visibilityState: VisibilityState


    init {
        val specifyHeight = view.measuredHeight

        val isLocalRectVisibleRect = view.getLocalVisibleRect(localRect)
        val isGlobalRectVisibleRect = view.getGlobalVisibleRect(globalRect)

        viewHeight =
            if(specifyHeight == ViewGroup.LayoutParams.MATCH_PARENT){
                // No concrete height: fall back to the larger visible rect height.
                max(localRect.height(), globalRect.height())
            }else{
                specifyHeight
            }
        // Both visible-rect calls must report true; otherwise the view counts as Invisible.
        visibilityState = if (isLocalRectVisibleRect && isGlobalRectVisibleRect){
            when{
                // Checked in order: a full-height local rect wins; otherwise a local top of 0
                // gives TopClipped, any other top BottomClipped.
                localRect.height() == viewHeight -> FullyVisible
                localRect.top == 0 -> TopClipped
                else -> BottomClipped
            }
        }else{
            ViewVisibility.VisibilityState.Invisible
        }
    }

    /**
     * Span of the visible rect in screen coordinates.
     */
    val globalRange: ClosedFloatingPointRange<Float>
        get() = globalRect.top.toFloat()..globalRect.bottom.toFloat()
    fun getRelativeValue(value: Float): Float? {
        /*
            	relative value is the one that maps the global detection line coordinates to the local coordinates.
		        for instance:
			        _____________								|screen height
			        |: : : : : : : : :|							|
			        |: : : : : : : : :|							---------
			        |: : : : : : : : :|							|global top
			        |:_:_:_:_:_:_:_:_:|_________________________|___ value =  local top
			   _____|:|:::::::::::::|:|:::::::::::::::|___		|		|			_
			   |global top          |:|:::::::::::::::|  |		---------	---		|
			   |_______________________________________|___			|  localHeight	|EditText Height
			   |outside of visible area				   |				|				|
			   |_______________________________________|__________	---			   _|

			   relativeValue is  the value of the top ':' - line.

         */

        return when(visibilityState){
            // Measures from where the view's top would sit: bottom 800, viewHeight 500 puts it at
            // 300, so value 350 gives 50.
            FullyVisible, BottomClipped ->abs(value - (globalRect.bottom - viewHeight))
            // Measured from the top of the visible global rect.
            TopClipped ->abs(value - globalRect.top)
            VisibilityState.Invisible -> null
        }
    }
}
