/*
 * Shows a column of tappable image icons inside a ConstraintLayout, built from a content object's
 * display items. updateContent clears the current icons, then starts a background coroutine that
 * hands the items to BsSideBarContentUtil.generateContent. Its callback then builds the icons on
 * the main thread and chains them together with a ConstraintSet. A shared generation counter,
 * which both updateContent and clearContent increase, lets a late callback see that newer content
 * has replaced it and skip its work. Taps, and one automatic expansion, are reported through
 * onHandleAction.
 */
package com.dorravio.android.talrotia.sidebar

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.dorravio.android.request.login.enterprise.model.BsSideBarContent
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayPage
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BsSideBarPlaygroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Converts dp to whole pixels using the display density, dropping any fraction; for example,
     * 60f at density 2.0 gives 120.
     */
    fun Float.toPx(context: Context) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).toInt()

    /**
     * Identifies the latest update request, so a background callback can compare it with the value
     * it captured.
     */
    private var contentGeneration = 0

    fun clearContent(context: Context) {
        // Bumping the counter makes any callback still pending from an earlier updateContent see a
        // mismatch and add nothing.
        contentGeneration++
        removeAllViews()
        postInvalidate()
    }

    fun updateContent(
        context: Context,
        page: BsSideBarDisplayPage,
        expandMap: Map<String, Boolean>,
        content: BsSideBarContent?,
        onHandleAction: ((Boolean, BsSideBarContentUtil.ActionData?) -> Unit)?,
    ) {
        val generation = ++contentGeneration
        // Old icons are removed at once rather than waiting for the new images to be built.
        removeAllViews()
        if (content != null && content.displayItems.isNotEmpty()) {
            val size = 60f.toPx(context)
            // When horizontalAlign is true the icons are pinned to the start edge, otherwise to
            // the end edge.
            val align = if (content.horizontalAlign) {
                ConstraintSet.START
            } else {
                ConstraintSet.END
            }
            // The bias is given as a percentage and turned into a fraction; null means 80, giving
            // 0.8, and 30 gives 0.3.
            val verticalBias = runCatching { (content.verticalBias ?: 80).toFloat() / 100f }.getOrNull() ?: 0.8f
            val margin = 8f.toPx(context)
            CoroutineScope(Dispatchers.IO).launch {
                BsSideBarContentUtil.generateContent(context, content.displayItems) {
                    // Views may only be created and changed on the main thread.
                    withContext(Dispatchers.Main) {
                        // If the host is not an Activity, both lifecycle checks pass and the icons
                        // are built.
                        if ((context as? Activity)?.isFinishing == true) {
                            return@withContext
                        }
                        if ((context as? Activity)?.isDestroyed == true) {
                            return@withContext
                        }
                        // A later update or clear has replaced this content.
                        if (generation != contentGeneration) {
                            return@withContext
                        }

                        // add views
                        val views = it.map { itemData ->
                            AppCompatImageView(context).apply {
                                // Each icon needs its own id before ConstraintSet can refer to it.
                                id = generateViewId()
                                layoutParams = LayoutParams(size, size)
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                setOnClickListener {
                                    onHandleAction?.invoke(false, itemData.actionData)
                                }
                                Glide.with(context).load(itemData.imageUrl).into(this)
                                // The icons are added before the clone so that the cloned set
                                // already contains their ids.
                                addView(this)
                            }
                        }

                        //adjust position
                        val set = ConstraintSet()
                        set.clone(this@BsSideBarPlaygroundView)
                        var prevView: View? = null
                        views.forEach { view ->
                            set.connect(view.id, align, ConstraintSet.PARENT_ID, align)
                            if (prevView == null) {
                                // Only the first icon is placed between the parent's top and
                                // bottom; with a bias of 0.8 it sits 80% of the way down the free
                                // space.
                                set.connect(view.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                                set.connect(view.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                                set.setVerticalBias(view.id, verticalBias)
                            } else {
                                // Every later icon hangs below the one before it, separated by the
                                // 8dp margin.
                                set.connect(view.id, ConstraintSet.TOP, prevView!!.id, ConstraintSet.BOTTOM, margin)
                            }
                            prevView = view
                        }

                        // This animates the change from the earlier layout to the constraints
                        // applied next.
                        TransitionManager.beginDelayedTransition(this@BsSideBarPlaygroundView)
                        set.applyTo(this@BsSideBarPlaygroundView)

                        //expand image
                        it.firstOrNull { item -> item.needExpand }?.let { item ->
                            if (expandMap[page.code] != true) {
                                // Only the first item that needs expanding is reported, and only
                                // if expandMap does not already mark this page's code as expanded.
                                onHandleAction?.invoke(true, item.actionData)
                            }
                        }
                    }
                }
            }
        } else {
            // When content is null or has no items, the layout is left empty.
            postInvalidate()
        }
    }

    companion object
}
