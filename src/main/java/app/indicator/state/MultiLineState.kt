package app.indicator.state

/**
 * The settings are open properties; hashCode reads through them, so a subclass that overrides
 * them supplies the hashed values.
 */
sealed class MultiLineState(
    override var isActive: Boolean,
    open var timePeriod1: Int,
    open var timePeriod2: Int,
    open var timePeriod3: Int,
    open var timePeriod4: Int,
    open var isShowLine1: Boolean,
    open var isShowLine2: Boolean,
    open var isShowLine3: Boolean,
    open var isShowLine4: Boolean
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
        return this.createHashCode(timePeriod1, timePeriod2, timePeriod3, timePeriod4,
            isShowLine1, isShowLine2, isShowLine3, isShowLine4
        )
    }
}
