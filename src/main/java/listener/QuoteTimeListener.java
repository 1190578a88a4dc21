package listener;

import app.core.TimeResponseCallback;

/**
 * A TimeResponseCallback for requests whose caller only wants the quote time: errors are
 * dropped, and the caller overrides handleTime.
 */
public abstract class QuoteTimeListener implements TimeResponseCallback {

    @Override
    public void errorResponse() {
    }
}
