package com.qualevik.fido.client.sdk.ui;

/**
 * The paged authenticators of one operation, handed to onPagedUIAuthenticatorsReady.
 */
public class PagedUIAuthenticators {
    private final PagedUIAuthenticator[] authenticators;
    private final boolean singleChoice;
    private final boolean update;

    public PagedUIAuthenticators(PagedUIAuthenticator[] authenticators, boolean singleChoice) {
        this(authenticators, singleChoice, false);
    }

    /**
     * @param update true when this delivers one more page after the first set
     */
    public PagedUIAuthenticators(PagedUIAuthenticator[] authenticators, boolean singleChoice, boolean update) {
        this.authenticators = authenticators;
        this.singleChoice = singleChoice;
        this.update = update;
    }

    public PagedUIAuthenticator[] getAuthenticators() {
        return authenticators;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public boolean isUpdate() {
        return update;
    }
}
