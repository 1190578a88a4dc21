package app.watchlist.hk;

/**
 * The HK watchlist page of the watchlist menu when HK quotes are polled (real-time or delayed):
 * quoted over HTTP and sorted by commonSort.
 */
public class ZenraTroSplitFragment extends ZenraTroFragment {
    @Override
    protected boolean streaming() {
        return false;
    }
}
