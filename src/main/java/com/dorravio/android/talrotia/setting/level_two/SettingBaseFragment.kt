/*
 * Gives the settings sub-pages one shared base: back presses go to the shared SettingFragment
 * instance's performBack, and batch requests and message-driven UI refreshes do nothing.
 */
package com.dorravio.android.talrotia.setting.level_two

import android.os.Message

import com.talrotia.library.mq.basefragments.RefreshContentFragment

/**
 * 設定子頁統一父類：
 * - 統一返回鍵行為：委派給 SettingFragment 的 performBack()
 */
abstract class SettingBaseFragment : RefreshContentFragment() {

    override fun onBackPressed(): Boolean = SettingFragment.getInstance().performBack()

    /** 子頁不需發送批次刷新 */
    override fun sendRequest(forceRefresh: Boolean) = Unit

    /** UI 更新交由子類自行處理 */
    override fun _refreshUI(msg: Message) = Unit
}
