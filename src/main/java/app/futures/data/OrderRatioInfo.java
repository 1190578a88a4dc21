package app.futures.data;

/**
 * The order ratio of an A/H pair, the value of the quote field "OrderRatioAH".
 */
public class OrderRatioInfo {
    private final double orderRatio;

    public OrderRatioInfo(double orderRatio) {
        this.orderRatio = orderRatio;
    }

    public double getOrderRatio() {
        return orderRatio;
    }
}
