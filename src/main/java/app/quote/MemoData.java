package app.quote;

/**
 * The parts of a memo field, split on '|'.
 */
public class MemoData {
    private String[] memo;

    public String[] getMemo() {
        return memo;
    }

    public void setMemo(String[] memo) {
        this.memo = memo;
    }
}
