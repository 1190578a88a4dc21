package com.dorravio.android.talrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import com.talrotia.library.mq.bs.BSWebAPI;
import java.nio.file.Path;
import java.util.List;
import login2.LoginSteps;
import org.junit.After;
import org.junit.Before;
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
 * sources, so this build's start ends on the blank page, as the app does for any package that fails the check; the
 * start's steps behind the check run from StartSteps, up to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  private StubServer server;
  private String webHost;
  private boolean welcomeFinished;

  @Before
  public void start() throws Exception {
    server = StubServer.start(Path.of("stubs/server/data"));
    webHost = BSWebAPI.getBsImgServer();
    welcomeFinished = Welcome.welcomeFinished;
  }

  @After
  public void stop() {
    // the enterprise check holds its lock for a while after it ends; GetDomain's answer moves the web API's host
    LoginSteps.INSTANCE.letEnterpriseLockExpire();
    LoginSteps.backOnMainRoute();
    BSWebAPI.setBsImgServer(webHost);
    BSWebAPI.setBsServer(webHost + "/api");
    Welcome.welcomeFinished = welcomeFinished;
    server.stop();
  }

  /** Runs the main looper until [welcome] opens its next screen. */
  private static Intent nextScreen(Welcome welcome) throws InterruptedException {
    Intent next = null;
    for (int i = 0; i < 400 && next == null; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
      next = shadowOf(welcome).getNextStartedActivity();
    }
    assertNotNull("the start opened nothing", next);
    return next;
  }

  @Test
  public void welcomeRunsThePackageCheckAndStopsOnTheBlankPage() throws Exception {
    // the user has allowed notifications, so the start does not wait on the permission dialog
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    try (ActivityController<Welcome> c = Robolectric.buildActivity(Welcome.class).setup()) {
      assertEquals(BlankActivity.class.getName(), nextScreen(c.get()).getComponent().getClassName());
    }
  }

  @Test
  public void behindThePackageCheckTheStartSendsItsRequestsAndOpensTheMainScreen() throws Exception {
    try (ActivityController<Welcome> c = Robolectric.buildActivity(Welcome.class).setup()) {
      // the screen's own sequence waits on the notification prompt (left unanswered), before the check
      assertEquals(Manifest.permission.POST_NOTIFICATIONS,
          shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
      shadowOf(c.get()).getNextStartedActivity(); // the prompt
      int before = server.requests().size();
      StartSteps.behindPackageCheckToMain(c.get());
      assertEquals(MainActivity.class.getName(), nextScreen(c.get()).getComponent().getClassName());
      List<String> sent = server.requests().subList(before, server.requests().size());
      // GetDomain, the listed IPOs, the bond list, the enterprise check's side-bar settings; the UUID check and the
      // colour default send nothing, the topic migration goes to Firebase, the root check only on a rooted device
      for (String request : new String[] {"GetMobileServerList_Talrotia_APP.aspx", "upcomingipo.php",
          "GetBondNominalList.aspx", "GetSideBarSetting"}) {
        assertTrue(request + " not sent: " + sent, sent.stream().anyMatch(r -> r.contains(request)));
      }
    }
  }
}
