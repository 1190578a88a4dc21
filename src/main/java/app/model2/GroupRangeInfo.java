/*
 * Holds a group's range array, a total and a bull flag, all set once in the constructor and read
 * through getters.
 */
package app.model2;

public class GroupRangeInfo {

    private Double[] groupRange;
    private double total;
    private boolean bull;

    public Double[] getGroupRange() {
        return groupRange;
    }

    public double getTotal() {
        return total;
    }

    public boolean isBull() {
        return bull;
    }

    public GroupRangeInfo(Double[] groupRange, Double total, boolean bull) {
        this.groupRange = groupRange;
        // A null total is stored as 0, so getTotal never needs unboxing checks.
        this.total = total == null ? 0 : total;
        this.bull = bull;
    }
}
