package chart.callback;

public final class OffsetChecker {
    /**
     * Checks whether any vertical offset is set.
     *
     * @param chartOffsets the offset to be checked
     * @return true if the vertical offset or its percentage is not zero
     */
    public static boolean hasOffset(ChartOffsets chartOffsets) {
        // Either non-zero value is enough. A null argument throws NullPointerException.
        return chartOffsets.getVerticalOffset() != 0 ||
                chartOffsets.getVerticalOffsetPercentage() != 0;
    }
}
