package com.dorravio.android.talrotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * Starts the app: resolves the LAUNCHER activity from the manifest (Welcome), launches it under Robolectric and
 * prints the view tree with its texts; then answers the notification permission prompt as a user does (allow), runs
 * the main looper until the app's own start sequence opens its next screen, and prints that screen's name and view
 * tree. The stand-in server (stubs/server) runs meanwhile; the build's test settings point the app's hosts at it.
 * Not a *Test class, so `mvn test` skips it; run it with
 *   mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
  @Test
  public void launch() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    String name = found.isEmpty() ? "com.dorravio.android.talrotia.Welcome" : found.get(0).activityInfo.name;
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    StubServer server = StubServer.start(Path.of("stubs/server/data"));
    try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main).setup()) {
      System.out.println("Launched " + name);
      dump(c.get().getWindow().getDecorView(), "");
      allowPermissions(c.get());
      Intent next = null;
      long end = System.currentTimeMillis() + 60_000;
      while (next == null && System.currentTimeMillis() < end) {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        next = shadowOf(c.get()).getNextStartedActivity();
      }
      if (next == null || next.getComponent() == null) {
        System.out.println("The start opened no next screen");
        return;
      }
      String nextName = next.getComponent().getClassName();
      System.out.println("Started next: " + nextName);
      @SuppressWarnings("unchecked")
      Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(nextName);
      try (ActivityController<? extends Activity> n = Robolectric.buildActivity(nextCls, next).setup()) {
        dump(n.get().getWindow().getDecorView(), "");
      }
    } finally {
      server.stop();
    }
  }

  /** Answers the permission prompt the screen opened, if any, as a user does: allow. */
  private static void allowPermissions(Activity activity) {
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    if (asked == null) return;
    shadowOf(activity).getNextStartedActivity(); // the system's prompt, answered here
    System.out.println("Allowed: " + String.join(", ", asked.requestedPermissions));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
    int[] granted = new int[asked.requestedPermissions.length];
    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
  }

  private static void dump(View v, String indent) {
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    String id = v.getId() != View.NO_ID ? " #" + safeName(v) : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }

  private static String safeName(View v) {
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return Integer.toHexString(v.getId());
    }
  }
}
