/*
 * Checks how side-bar content built from three items depends on the global login flag. content()
 * runs generateContent inside runBlocking and captures the list its callback hands back. Each test
 * sets CommonUtils.loginOn itself before building, because the flag is shared state that outlives
 * a test. The tests then check the image URLs in order and the action data each button carries.
 */
package com.dorravio.android.talrotia.sidebar

import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayAction
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayDialogType
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayItem
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayStatus
import com.talrotia.library.android.util.CommonUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sidebar.dialog.BsSideBarContentBothButtonDialogActionData

/** Side-bar buttons: the items shown for the login state, and the action each one carries. */
@RunWith(RobolectricTestRunner::class)
class BsSideBarContentUtilTest {

    /**
     * The first item sets no displayStatus and is shown in both login states, the second only
     * after login, and the third only before login and with no action.
     */
    private val items = listOf(
        BsSideBarDisplayItem(_img = "a.png", action = BsSideBarDisplayAction.InLanding, _actionDetail = "https://x.example/a"),
        BsSideBarDisplayItem(_img = "b.png", displayStatus = BsSideBarDisplayStatus.AfterLogin, action = BsSideBarDisplayAction.Dialog,
            _actionDetail = "Body", _dialogHeaderText = "Head", dialogType = BsSideBarDisplayDialogType.BOTH_BUTTON,
            _dialogCustomButtonText = "Open", _dialogCustomButtonUrl = "https://x.example/b"),
        BsSideBarDisplayItem(_img = "c.png", displayStatus = BsSideBarDisplayStatus.BeforeLogin),
    )

    private fun content(): List<BsSideBarContentUtil.BsSideBarContentButtonData> {
        // It stays empty if the callback is never called before runBlocking returns.
        var result: List<BsSideBarContentUtil.BsSideBarContentButtonData> = emptyList()
        // The callback assigns the list, so content() reads it only after runBlocking has finished
        // the generation.
        runBlocking { BsSideBarContentUtil.generateContent(RuntimeEnvironment.getApplication(), items) { result = it } }
        return result
    }

    @Test
    fun loggedOutShowsDefaultAndBeforeLoginItems() {
        CommonUtils.loginOn = false
        val buttons = content()
        assertEquals(listOf("a.png", "c.png"), buttons.map { it.imageUrl })
        // An InLanding item turns its actionDetail into the landing URL.
        assertEquals(BsSideBarContentUtil.BsSideBarContentInLandingActionData("https://x.example/a"), buttons[0].actionData)
        // An item with no action is still a button, with nothing to do on a tap.
        assertNull(buttons[1].actionData)
    }

    @Test
    fun loggedInShowsTheTwoButtonDialogItem() {
        CommonUtils.loginOn = true
        val buttons = content()
        assertEquals(listOf("a.png", "b.png"), buttons.map { it.imageUrl })
        // The dialog data takes, in order, the header text, the actionDetail as body, the custom
        // button text and its URL.
        assertEquals(BsSideBarContentBothButtonDialogActionData("Head", "Body", "Open", "https://x.example/b"), buttons[1].actionData)
    }
}
