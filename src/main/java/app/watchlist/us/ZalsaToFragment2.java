package app.watchlist.us;

/**
 * The US watchlist tab of the level-two watchlist (WatchlistLv2Fragment) when US quotes stream:
 * the US watchlist subscribed and sorted over TCP.
 */
public class ZalsaToFragment2 extends ZalsaToFragment {
    public ZalsaToFragment2() {
        streaming = true;
    }

    @Override
    protected int listType() {
        return 10007;
    }
}
