/*
 * Tests how landing links from the broker's web pages are handled, using Robolectric. A real
 * detail activity's WebView client receives a tapped link and finishes with a landing result. The
 * remaining tests call the page-name lookup, the URL router with its three callbacks, and the tag
 * filler directly, with their outputs recorded.
 */
package com.talrotia.library.mq.bs

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.core.AppFacade
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Links that the broker's web pages hand to the app, and the pages the app opens for them. */
@RunWith(RobolectricTestRunner::class)
class BSWebAPILandingTest {

    /**
     * Fakes a main-frame GET with a gesture, as a user's tap would produce, so that only the URL
     * varies between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun webPageDepositLinkClosesDetailPageWithDepositLanding() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BSWebDetailActivity::class.java)
            .putExtra("url", "https://web.broker.example/portal.web/mobile/VendorRewards.aspx")
        // setup() runs create, start and resume, so the layout and its WebView client exist before
        // the link is fed in.
        val activity = Robolectric.buildActivity(BSWebDetailActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(com.dorravio.android.talrotia.R.id.web_view)

        // The user taps a link on the page that asks the app for its deposit screen.
        val link = "baobao://landing?page=deposit"
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(link))

        assertTrue(activity.isFinishing)
        // The result code is the landing's ordinal, and the result intent carries the whole link
        // back under "url".
        assertEquals(BSWebAPILanding.LANDING_DEPOSIT.ordinal, shadowOf(activity).resultCode)
        assertEquals(link, shadowOf(activity).resultIntent.getStringExtra("url"))
    }

    @Test
    fun pageNamesMatchIgnoringCaseAndUnknownPagesGiveNull() {
        assertEquals(BSWebAPILanding.LANDING_MONEY, BSWebAPILanding.getLandingPage("money"))
        // The lookup ignores case, so "PREIPOLOGIN" finds LANDING_PRE_IPO_LOGIN.
        assertEquals(BSWebAPILanding.LANDING_PRE_IPO_LOGIN, BSWebAPILanding.getLandingPage("PREIPOLOGIN"))
        assertNull(BSWebAPILanding.getLandingPage("nosuchpage"))
        assertNull(BSWebAPILanding.getLandingPage(null))
    }

    @Test
    fun externalValueDecidesBrowserAndOtherLinksLoadInPlace() {
        val context = RuntimeEnvironment.getApplication()
        val external = mutableListOf<Boolean>()
        val loaded = mutableListOf<String>()
        val landed = mutableListOf<BSWebAPILanding>()
        // Each callback appends its argument to its own list, so one test can see which path every
        // URL took.
        fun open(url: String) = BSWebAPILanding.landingHandlingForWebViews(
            context, url, { external += it }, { landed += it }, { loaded += it })

        open("https://web.broker.example/a.aspx?external=false")
        open("https://web.broker.example/a.aspx?external=0")
        open("https://web.broker.example/b.aspx")
        // A pre-IPO login link without its ipo_id/ipo_ccy is dropped.
        open("baobao://landing?page=preIPOLogin")

        // Expected: the external=false link reports false and the external=0 link reports true;
        // only the link without the parameter reaches the load callback.
        assertEquals(listOf(false, true), external)
        assertEquals(listOf("https://web.broker.example/b.aspx"), loaded)
        assertTrue(landed.isEmpty())
    }

    @Test
    fun landingTagsAreFilledFromTheLoggedInAccount() {
        AppFacade.setAccountId("A123")
        // Every occurrence of a tag is replaced, so both {client_acc_id} become A123.
        val url = BSWebAPILanding.replaceLandingTags("https://h/p?app={app}&acc={client_acc_id}&acc2={client_acc_id}")
        assertEquals("https://h/p?app=et&acc=A123&acc2=A123", url)
        // An empty input gives null, not an empty string.
        assertNull(BSWebAPILanding.replaceLandingTags(""))
    }
}
