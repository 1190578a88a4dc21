/*
 * Receives horizontal scroll offsets that ScrollSynchronizer relays from another view.
 */
package com.talrotia.library.components;

interface ScrollListener {

	void onScrollChangedOther(int scrollX);
}
