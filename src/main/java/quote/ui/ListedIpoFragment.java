package quote.ui;

import app.bottombar.QuoteBottomBar;

public class ListedIpoFragment {

    static class ShareScrollListener extends QuoteBottomBar.ActionHandler {
        final ListedIpoFragment owner;

        ShareScrollListener(ListedIpoFragment owner, QuoteBottomBar bottomBar) {
            // Binds this ActionHandler to the given bottom bar.
            bottomBar.super();
            this.owner = owner;
        }

        @Override
        public void onShare() {
            // Scrolls to the top before sharing.
            owner.getScrollView().scrollTo(0, 0);
            super.onShare();
        }
    }
}
