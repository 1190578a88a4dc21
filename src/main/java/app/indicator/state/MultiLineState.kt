package app.indicator.state

/**
 * Keeps its own copies of the settings; hashCode reads through the open getters, so a subclass
 * that overrides them supplies the hashed values.
 */
sealed class MultiLineState(
    private var active: Boolean,
    private var timePeriod1: Int,
    private var timePeriod2: Int,
    private var timePeriod3: Int,
    private var timePeriod4: Int,
    private var showLine1: Boolean,
    private var showLine2: Boolean,
    private var showLine3: Boolean,
    private var showLine4: Boolean
): IndicatorState
{
    // Equality follows hashCode(), which excludes the active flag.
    override fun equals(other: Any?): Boolean
    {
        return if (other == null)
            false
        else
            (this.javaClass == other.javaClass) && this.hashCode() == other.hashCode()
    }

    override fun hashCode(): Int
    {
        return this.createHashCode(getTimePeriod1(), getTimePeriod2(), getTimePeriod3(), getTimePeriod4(),
            isShowLine1(), isShowLine2(), isShowLine3(), isShowLine4()
        )
    }

    override fun isActive(): Boolean
    {
        return active
    }

    override fun setActive(active: Boolean)
    {
        this.active = active
    }


    // Open so a subclass can serve values from its own fields instead of these.
    open fun getTimePeriod1() =  timePeriod1

    open fun getTimePeriod2() =  timePeriod2

    open fun getTimePeriod3() =  timePeriod3

    open fun getTimePeriod4() =  timePeriod4

    open fun isShowLine1() =  showLine1

    open fun isShowLine2() =  showLine2

    open fun isShowLine3() =  showLine3

    open fun isShowLine4() =  showLine4

}
