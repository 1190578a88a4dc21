/*
 * Picks one color from a main chart palette by direction: the plain bar and candle methods return
 * red for an up flag and green for down, and each Inverse method swaps that pairing.
 */
package app.chart3;

/**
 * Chart color related methods
 */
public final class ChartColors {

    public static int pickBarColor(ChartStyles.MainChartColors chartColors, boolean barUp) {
        return barUp ? chartColors.getBarRed() : chartColors.getBarGreen();
    }

    public static int pickBarColorInverse(ChartStyles.MainChartColors chartColors, boolean barUp) {
        return barUp ? chartColors.getBarGreen() : chartColors.getBarRed();
    }


    public static int pickCandleColor(ChartStyles.MainChartColors chartColors, boolean candleUp) {
        return candleUp ? chartColors.getCandleRed() : chartColors.getCandleGreen();
    }

    public static int pickCandleColorInverse(ChartStyles.MainChartColors chartColors, boolean candleUp) {
        return candleUp ? chartColors.getCandleGreen() : chartColors.getCandleRed();
    }
}
