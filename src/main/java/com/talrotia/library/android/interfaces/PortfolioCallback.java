package com.talrotia.library.android.interfaces;

/**
 * Result of a portfolio call (sync, add, update, delete, reorder, add check). 0 is success; the
 * other codes are the caller's: the add check answers 1 (can add), 2 (full) or 3 (already held).
 */
public interface PortfolioCallback {
    void showMessage(int status);
}
