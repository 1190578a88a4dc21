package app.pooling

class PoolingContainerListenerHolder {

    val listeners = ArrayList<PoolingContainerListener>()

    // Notifies listeners in reverse order of registration
    fun onRelease() {
        for (i in listeners.lastIndex downTo 0) {
            listeners[i].onRelease()
        }
    }
}
