package com.talrotia.library.android.request;

import static org.junit.Assert.assertTrue;

import app.url.UrlRequest2;
import app.url.UsEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sorted-codes URL the quote pages ask for, per quote type: real time, delayed (HK/A-share) and US. */
@RunWith(RobolectricTestRunner.class)
public class RequestCommandUrlTest {

  private static final String SORT = "reqID=1&category=17&sortFieldID=34&sort=D&from=0&size=20";

  @Test
  public void sortUrlPerQuoteType() {
    String realTime = RequestCommand.buildRequestUrl(
        UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey), SORT);
    String delayed = RequestCommand.buildRequestUrl(
        UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey), SORT);
    String us = RequestCommand.buildRequestUrl(
        UsEndpoint.CommonSortUs.INSTANCE.getReplacedDomain(RequestCommand.contentKey), "&" + SORT);

    assertTrue(realTime, realTime.startsWith("http") && realTime.endsWith("/content/examplefirm/commonSort.php?" + SORT));
    assertTrue(delayed, delayed.endsWith("/content_dl/examplefirm/commonSort.php?" + SORT));
    assertTrue(us, us.endsWith("/uscontent/dorravio/commonSort.php?" + SORT));
  }
}
