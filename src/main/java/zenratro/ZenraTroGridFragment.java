package zenratro;

/**
 * The HK watchlist page when HK quotes stream (the market home before login with enterprise
 * streaming, and the first tab of WatchlistLv2Fragment): the HK watchlist subscribed and sorted over
 * TCP.
 */
public class ZenraTroGridFragment extends ZenraTroFragment {
    public ZenraTroGridFragment() {
        streaming = true;
    }

    @Override
    protected int listType() {
        return 10001;
    }
}
