package com.talrotia.library.android.interfaces;

/**
 * Callback interface to tell host that some Layout change request
 */
public interface MenuChangeCallBack {

	void dismissMorePop();//dismiss the top more pop

	/**
	 * The fragment adapter passes 3 after a failed fragment commit.
	 */
	void changeMainMenu(int index);

	void changeLan();

	void jumpToAccount();

	void updateAD(String url);
}
