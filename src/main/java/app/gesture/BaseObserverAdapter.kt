/*
 * Holds an observer list that subclasses supply: add ignores an observer matching a listed one by
 * runtime class and hash code, and remove drops it by equality.
 */
package app.gesture

abstract class BaseObserverAdapter<T : ChartObserver> {

    protected abstract val observers: ArrayList<T>

    internal fun add(observer: ChartObserver) {
        val old = observers.find {
            it.javaClass == observer.javaClass && it.hashCode() == observer.hashCode()
        }
        if (old == null) {
            observers.add(observer as T)
        }
    }

    internal fun remove(observer: ChartObserver) {
        observers.remove(observer)
    }
}
