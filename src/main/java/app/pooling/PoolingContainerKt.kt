/*
 * Keeps a per-view listener holder and a pooling-container flag in view tags, and fans release
 * notifications out across view trees.
 */
package app.pooling

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children
import com.dorravio.android.talrotia.R

@PublishedApi
internal val poolingContainerListenerHolderTag: Int = R.id.pooling_container_listener_holder_tag

@PublishedApi
internal val isPoolingContainerTag: Int = R.id.is_pooling_container_tag

/**
 * Creates the holder lazily and stores it under the tag, so later calls on the same view return
 * the same instance. Views without a holder get an empty one.
 */
fun View.getPoolingContainerListenerHolder(): PoolingContainerListenerHolder {
    return getTag(poolingContainerListenerHolderTag) as PoolingContainerListenerHolder?
        ?: PoolingContainerListenerHolder().also {
            setTag(poolingContainerListenerHolderTag, it)
        }
}

/**
 * allViews covers the view itself and every descendant, so each one's holder gets onRelease.
 */
fun View.callPoolingContainerOnRelease() {
    allViews.forEach { view ->
        view.getPoolingContainerListenerHolder().onRelease()
    }
}

/**
 * Releases every child subtree but not this group's own holder.
 */
fun ViewGroup.callPoolingContainerOnReleaseForChildren() {
    children.forEach { view ->
        view.callPoolingContainerOnRelease()
    }
}

fun View.setPoolingContainer(value: Boolean) {
    setTag(isPoolingContainerTag, value)
}
