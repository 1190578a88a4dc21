/*
 * Share callback bound to a ShareHost through the shareHost.super() inner-class constructor, which
 * resets its owner QuoteListFragment's scroll view before the base share runs.
 */
package app.quote4;

import app.quote.widget.ShareHost;

public class ShareHandler extends ShareHost.ShareCallback {
    public final QuoteListFragment owner;

    public ShareHandler(QuoteListFragment owner, ShareHost shareHost) {
        shareHost.super();
        this.owner = owner;
    }

    // Scrolls back to the top before sharing
    @Override
    public void onShare() {
        QuoteListFragment.getScrollView(owner).scrollTo(0, 0);
        super.onShare();
    }
}
