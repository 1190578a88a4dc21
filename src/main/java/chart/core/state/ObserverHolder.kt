package chart.core.state

abstract class ObserverHolder<T : MarketBaseFragment> {

    abstract val observers: ArrayList<T>

    // Adds the observer unless one of the same class and hash code is already registered.
    internal fun add(observer: MarketBaseFragment) {
        this.observers.find { it.javaClass == observer.javaClass && it.hashCode() == observer.hashCode() }
            ?: run {
                this.observers.add(observer as T)
            }
    }

    /**
     * Removes by equals, unlike add, which matches on class and hash code.
     */
    internal fun remove(observer: MarketBaseFragment) {
        observers.remove(observer)
    }

}
