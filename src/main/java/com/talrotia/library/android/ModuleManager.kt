/*
 * Maps integer menu ids to lazily created, cached BaseFragment instances and forwards menu-switch
 * requests to the menu-changed callback. getFragment is the entry point: it picks one of two id
 * tables, default or streaming, from the streaming right and the HK quote type. Both tables fill
 * the same basesLists cache, so a fragment first built through one table is returned later through
 * the other. Ids that a table does not handle yield null and leave the cache untouched.
 * changeMainMenuByChild and goToMarketPage set state first, on the fragment or in AppFacade, and
 * only then ask for the menu switch.
 */
package com.talrotia.library.android

import android.util.SparseArray

import androidx.annotation.Keep

import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.mq.basefragments.QuoteContainerFragment
import com.talrotia.library.mq.basefragments.BaseFragment
import app.ipo2.IpoMergeFragment
import logging.AppLogger
import app.core.AppFacade
import com.talrotia.library.mq.basefragments.MarketViewPagerFragment
import app.market.global.QuoteHomeFragment
import app.news8.NewsFragment
import app.sort.TradeMainFragment
import app.watchlist3.MainWatchlistFragment

object ModuleManager {
	@Keep
	const val IPO = 5
	@Keep
	const val MARKET = 10
	@Keep
	const val CASH_INOUT = 2 // Cash In Out
	@Keep
	const val NEWS = 4
	@Keep
	const val OPEN_ACC = 1
	@Keep
	const val WATCHLIST = 30
	@Keep
	const val QUOTE = 40
	@Keep
	const val BROKER = 50
	@Keep
	const val FUTURE = 60
	@Keep
	const val TRADE = 6
	@Keep
	const val MERGER_QUOTE = 3
	@Keep
	const val MARKET_CALENDAR = 90
	@Keep
	const val PRICE_ALERT = 95
	@Keep
	const val NOTIFICATION_CENTER = 100
	@Keep
	const val SETTING = 99

	@Keep
	const val A_SHARE = 92

	/**
	 * Starts at MERGER_QUOTE.
	 */
	@Keep
	@JvmField
	var curMenuId = MERGER_QUOTE
	/**
	 * -1 matches none of the menu id constants above, all of which are positive.
	 */
	@Keep
	@JvmField
	var lastMenuId = -1
	/**
	 * Holds at most one fragment per menu id; nothing in this object ever removes an entry, so
	 * each fragment lives for the life of the process once created.
	 */
	@Keep
	@JvmField
	val basesLists = SparseArray<BaseFragment>()

	/**
	 * Creates the fragment on the first request for an id and returns the same instance
	 * afterwards, so two calls with NEWS give one NewsFragment. Ids outside this table, such as
	 * FUTURE (60) or SETTING (99), return null.
	 */
	@JvmStatic
	fun getDefaultFragment(menuId: Int): BaseFragment? {
		return when (menuId) {
			WATCHLIST -> {
				// The apply block only stores the new instance; the lookup after the if supplies
				// the return value on both the first and later calls.
				if (basesLists[WATCHLIST] == null) {
					MainWatchlistFragment().apply {
						basesLists.put(WATCHLIST, this)
					}
				}
				basesLists[WATCHLIST]
			}
			OPEN_ACC -> {
				if (basesLists[OPEN_ACC] == null) {
					// OPEN_ACC and CASH_INOUT are both QuoteContainerFragment instances configured through
					// setParam; their separate cache keys keep them apart.
					QuoteContainerFragment().apply {
						setParam(10138, CommonUtils.getString(R.string.com_talrotia_menu_openacc))
						basesLists.put(OPEN_ACC, this)
					}
				}
				basesLists[OPEN_ACC]
			}
			CASH_INOUT -> {
				if (basesLists[CASH_INOUT] == null) {
					QuoteContainerFragment().apply {
						setParam(1006, CommonUtils.getString(R.string.com_talrotia_cash_in_out))
						basesLists.put(CASH_INOUT, this)
					}
				}
				basesLists[CASH_INOUT]
			}
			NEWS -> {
				if (basesLists[NEWS] == null) {
					NewsFragment().apply {
						basesLists.put(NEWS, this)
					}
				}
				basesLists[NEWS]
			}
			MERGER_QUOTE -> {
				if (basesLists[MERGER_QUOTE] == null) {
					QuoteHomeFragment().apply {
						basesLists.put(MERGER_QUOTE, this)
					}
				}
				basesLists[MERGER_QUOTE]
			}
			MARKET -> {
				if (basesLists[MARKET] == null) {
					MarketViewPagerFragment().apply {
						basesLists.put(MARKET, this)
					}
				}
				basesLists[MARKET]
			}
			IPO -> {
				if (basesLists[IPO] == null) {
					IpoMergeFragment().apply {
						basesLists.put(IPO, this)
					}
				}
				basesLists[IPO]
			}
			TRADE -> {
				if (basesLists[TRADE] == null) {
					TradeMainFragment().apply {
						basesLists.put(TRADE, this)
					}
				}
				basesLists[TRADE]
			}
			else -> null
		}

	}

	/**
	 * Handles the same ids as getDefaultFragment except OPEN_ACC, which returns null here. Because
	 * it shares the cache, it will still return an OPEN_ACC fragment that the default table cached
	 * earlier.
	 */
	@JvmStatic
	fun getStreamingFragment(menuId: Int): BaseFragment? {
		return when (menuId) {
			WATCHLIST -> {
				if (basesLists[WATCHLIST] == null) {
					MainWatchlistFragment().apply {
						basesLists.put(WATCHLIST, this)
					}
				}
				basesLists[WATCHLIST]
			}
			CASH_INOUT -> {
				if (basesLists[CASH_INOUT] == null) {
					QuoteContainerFragment().apply {
						setParam(1006, CommonUtils.getString(R.string.com_talrotia_cash_in_out))
						basesLists.put(CASH_INOUT, this)
					}
				}
				basesLists[CASH_INOUT]
			}
			MERGER_QUOTE -> {
				if (basesLists[MERGER_QUOTE] == null) {
					QuoteHomeFragment().apply {
						basesLists.put(MERGER_QUOTE, this)
					}
				}
				basesLists[MERGER_QUOTE]
			}
			MARKET -> {
				if (basesLists[MARKET] == null) {
					MarketViewPagerFragment().apply {
						basesLists.put(MARKET, this)
					}
				}
				basesLists[MARKET]
			}
			NEWS -> {
				if (basesLists[NEWS] == null) {
					NewsFragment().apply {
						basesLists.put(NEWS, this)
					}
				}
				basesLists[NEWS]
			}
			IPO -> {
				if (basesLists[IPO] == null) {
					IpoMergeFragment().apply {
						basesLists.put(IPO, this)
					}
				}
				basesLists[IPO]
			}
			TRADE -> {
				if (basesLists[TRADE] == null) {
					TradeMainFragment().apply {
						basesLists.put(TRADE, this)
					}
				}
				basesLists[TRADE]
			}
			else -> null
		}

	}

	/**
	 * Does nothing when no menu-changed callback is registered.
	 */
	@Keep
	@JvmStatic
	fun changeMainMenu(menuId: Int){
		CommonUtils.getMenuChangedCallback()?.changeMainMenu(menuId)
	}

	@Keep
	@JvmStatic
	fun changeMainMenuByChild(menuId: Int, childIndex: Int) {
		AppLogger.i("changeChildMenu menuId=$menuId|childIndex=$childIndex")
		// This lookup can create and cache the fragment as a side effect. For an id with no
		// fragment in the active table, for example OPEN_ACC under the streaming table, only the
		// warning is logged and the menu does not change.
		val curParentFM = getFragment(menuId)
		if (curParentFM != null) {
			curParentFM.setChildIndex(childIndex)
			changeMainMenu(menuId)
		} else {
			AppLogger.w("curParentFM is null, please check")
		}
	}

	@Keep
	@JvmStatic
	fun getFragment(menuId: Int): BaseFragment? {
		AppLogger.i("Library getFragment menuId = $menuId")
		// Streaming users with the SS quote type get the streaming module set
		return if(!CommonUtils.isStreamingRightAvailable() || !ConfigurationUtils.isHkQuoteTypeSs()) {
			getDefaultFragment(menuId)
		} else {
			getStreamingFragment(menuId)
		}

	}

	@Keep
	@JvmStatic
	fun goToMarketPage(marketIndex: Int) {
		// Both jump values are stored in AppFacade before the switch, so they are already set when
		// the MERGER_QUOTE menu change is requested.
		AppFacade.setmJumpPosition(1)
		AppFacade.setJumpMarketPosition(marketIndex)
		changeMainMenu(MERGER_QUOTE)
	}
}
