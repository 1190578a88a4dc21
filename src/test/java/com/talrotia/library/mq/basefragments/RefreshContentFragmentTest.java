package com.talrotia.library.mq.basefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A content page requests when shown, again on its refresh timer, and stops when it is hidden. */
@RunWith(RobolectricTestRunner.class)
public class RefreshContentFragmentTest {

  public static class CountingPage extends RefreshContentFragment {
    int requests;

    public CountingPage() {
      refreshInterval = 200;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return createView(new FrameLayout(inflater.getContext()));
    }

    @Override
    public void sendRequest(boolean isLoadCacheOnly) {
      requests++;
    }

    @Override
    public void _refreshUI(Message msg) {
    }
  }

  @Test
  public void refreshesOnItsTimerAndStopsWhenHidden() throws Exception {
    try (ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup()) {
      CountingPage page = new CountingPage();
      c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, page.requests);

      Thread.sleep(700);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue("timer requests: " + page.requests, page.requests >= 3);

      c.get().getSupportFragmentManager().beginTransaction().hide(page).commitNow();
      int afterHide = page.requests;
      Thread.sleep(500);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(afterHide, page.requests);
    }
  }
}
