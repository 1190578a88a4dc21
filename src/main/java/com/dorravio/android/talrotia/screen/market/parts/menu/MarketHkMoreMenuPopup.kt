/*
 * Builds the Hong Kong market shortcut menu and its full-screen "more" dialog, both as five-column
 * grids of MarketHkMenuItemType entries. initView adds the short grid to a caller's LinearLayout
 * and wires its more button to showDialog. showDialog builds a new Dialog each time and chooses
 * the longer list from ConfigurationUtils.isHkQuoteTypeSs(). Every grid cell reports taps through
 * the shared itemTypeClickListener to launchMenuItem, which starts the landing screen for that
 * entry. The dialog field is the only state, shared by showDialog, dismiss and the close button.
 */
package com.dorravio.android.talrotia.screen.market.parts.menu

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseIndexFragment
import app.binding.HkMarketMenuBinding
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.NavigationUtil
import kotlin.math.roundToInt
import app.core.StatusBarUtil

class MarketHkMoreMenuPopup : BaseIndexFragment() {
	var dialog: Dialog? = null

	private fun onMoreClick(view: View) {
		showDialog()
	}

	private fun onCloseClick(view: View) {
		dialog?.dismiss()
	}

	/**
	 * One listener instance is handed to every adapter this class creates, so the short grid and
	 * the dialog grid launch items the same way.
	 */
	val itemTypeClickListener = MenuItemAdapter.OnItemTypeClickListener { itemType ->
		launchMenuItem(itemType)
	}

	private fun launchMenuItem(itemType: MarketHkMenuItemType) {
		when (itemType) {
			MarketHkMenuItemType.WARRANT_CBBC -> {
				NavigationUtil.selectedCode = "HSIS.HSI"
			}
			else -> Unit
		}
		// landingStringRes is used here rather than stringRes, so QUABETEC_STOCK opens with its
		// own title.
		NavigationUtil.startCommonActWithTitle(itemType.landingStringRes, itemType.landing)
	}

	fun dismiss() {
		if (dialog?.isShowing == true) {
			dialog?.dismiss()
		}
	}

	fun showDialog() {
		// Dismissing the showing dialog before the field is overwritten keeps a second dialog from
		// stacking over it with no reference left to close it.
		if (dialog?.isShowing == true) {
			dialog?.dismiss()
		}
		val activity = CommonUtils.currentActivity
		dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)

		val view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_more_pop, null).apply {
			findViewById<View>(R.id.close).setOnClickListener {
				onCloseClick(it)
			}

			val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
			recyclerView.layoutManager = GridLayoutManager(CommonUtils.currentActivity, 5, GridLayoutManager.VERTICAL, false)
			val enabledType = if (ConfigurationUtils.isHkQuoteTypeSs()) {
				MarketHkMenuItemType.moreTypesForStreaming
			} else {
				MarketHkMenuItemType.defaultMoreTypes
			}
			recyclerView.adapter = MenuItemAdapter(
				context = CommonUtils.currentActivity,
				enabledType = enabledType,
				onItemTypeClickListener = itemTypeClickListener
			)
			val dp4 = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4f,
				CommonUtils.currentActivity.resources.displayMetrics
			)
			recyclerView.addItemDecoration(SpacingItemDecoration(dp4))
		}
		dialog?.setContentView(view)
		// Window attributes are read, widened to MATCH_PARENT in both directions and written back,
		// so the translucent dialog covers the whole screen.
		dialog?.window?.attributes = dialog?.window?.attributes?.apply {
			width = ViewGroup.LayoutParams.MATCH_PARENT
			height = ViewGroup.LayoutParams.MATCH_PARENT
		}
		dialog?.show()
		//固定diaslog状态栏颜色
		StatusBarUtil.setDialogColor(dialog)
	}

	class MenuItemAdapter(
		val context: Context,
		enabledType: List<MarketHkMenuItemType>,
		val onItemTypeClickListener: OnItemTypeClickListener
	) : RecyclerView.Adapter<MenuItemAdapter.MenuItemViewHolder>() {

		val items = enabledType

		fun interface OnItemTypeClickListener {
			fun onItemTypeClick(itemType: MarketHkMenuItemType)
		}

		/**
		 * Returns null for positions outside items rather than throwing; onBindViewHolder then
		 * leaves the holder as it was.
		 */
		fun getItem(position: Int): MarketHkMenuItemType? {
			return items.getOrNull(position)
		}

		override fun getItemCount(): Int {
			return items.size
		}

		override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
			getItem(position)?.let { itemType ->
				holder.setText(itemType.stringRes)
				holder.setImageResource(itemType.resId)
				// The listener is set on every bind, so a recycled holder reports the entry at its
				// current position.
				holder.setOnClickListener {
					dispatchItemClick(itemType)
				}
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
			val binding = HkMarketMenuBinding.inflate(LayoutInflater.from(parent.context), parent, false)
			return MenuItemViewHolder(binding)
		}

		private fun dispatchItemClick(type: MarketHkMenuItemType) {
			onItemTypeClickListener.onItemTypeClick(type)
		}

		class MenuItemViewHolder(
			val binding: HkMarketMenuBinding
		) : RecyclerView.ViewHolder(binding.root) {
			fun setText(@StringRes stringRes: Int) {
				binding.menuTitle.setText(stringRes)
			}

			fun setOnClickListener(callback: () -> Unit) {
				binding.root.setOnClickListener {
					invokeCallback(callback, it)
				}
			}

			private fun invokeCallback(callback: () -> Unit, view: View) {
				callback()
			}

			fun setImageResource(@DrawableRes resId: Int) {
				binding.menuIcon.setImageResource(resId)
			}
		}
	}

	class SpacingItemDecoration(val spacesInPx: Float) : RecyclerView.ItemDecoration() {
		/**
		 * Only top and bottom are set, so each row gets the spacing above and below it and
		 * adjacent rows sit twice that apart; at density 2, 4dp is 8px, giving 16px between rows.
		 */
		override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
			outRect.apply {
				top = spacesInPx.roundToInt()
				bottom = spacesInPx.roundToInt()
			}
		}
	}

	/**
	 * This fragment sends no requests, so the base-class request hooks are left empty.
	 */
	override fun removeRequest() {
	}

	override fun sendRequest(what: Int, mHandler: Handler?, commandType: String?, isManualRefresh: Boolean) {
	}

	@SuppressLint("InflateParams")
	fun initView(layout: LinearLayout) {
		isStreaming = ConfigurationUtils.isHkQuoteTypeSs()
		// Inflated with a null root, so the layout's own root layout params are dropped and
		// addView below gives it the LinearLayout defaults.
		val view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_index_menu, null)

		view.findViewById<View>(R.id.layout_more).setOnClickListener {
			onMoreClick(it)
		}

		val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
		recyclerView.layoutManager = GridLayoutManager(CommonUtils.currentActivity, 5, GridLayoutManager.VERTICAL, false)
		recyclerView.adapter = MenuItemAdapter(
			context = CommonUtils.currentActivity,
			enabledType = MarketHkMenuItemType.defaultTypes.take(5),
			onItemTypeClickListener = itemTypeClickListener
		)
		val dp4 = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 4f,
			CommonUtils.currentActivity.resources.displayMetrics
		)
		recyclerView.addItemDecoration(SpacingItemDecoration(dp4))

		layout.addView(view)
	}
}
