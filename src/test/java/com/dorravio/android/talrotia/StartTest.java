package com.dorravio.android.talrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * The start: the launcher runs its start sequence. The package-name check stays in force and its key is not in the
 * sources, so this build's start ends on the blank page, as the app does for any package that fails the check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void welcomeRunsThePackageCheckAndStopsOnTheBlankPage() throws Exception {
    // the user has allowed notifications, so the start does not wait on the permission dialog
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    StubServer server = StubServer.start(Path.of("stubs/server/data"));
    try (ActivityController<Welcome> c = Robolectric.buildActivity(Welcome.class).setup()) {
      Intent next = null;
      for (int i = 0; i < 200 && next == null; i++) {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        next = shadowOf(c.get()).getNextStartedActivity();
      }
      assertNotNull("the start opened nothing", next);
      assertEquals(BlankActivity.class.getName(), next.getComponent().getClassName());
    } finally {
      login2.LoginSteps.backOnMainRoute();
      server.stop();
    }
  }
}
