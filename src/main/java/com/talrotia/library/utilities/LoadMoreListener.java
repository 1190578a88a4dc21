package com.talrotia.library.utilities;

/**
 * There are more list to be loaded
 *
 */
public interface LoadMoreListener {
	
	/**
	 * it is loading appending list
	 */
	void onLoadingMore();
}
