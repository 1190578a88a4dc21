package com.dorravio.android.talrotia;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import com.google.firebase.FirebaseApp;
import com.talrotia.library.android.util.CommonUtils;
import org.robolectric.Robolectric;

/**
 * The application under Robolectric, which takes a Test-prefixed subclass of the manifest's application when there
 * is one. It does the two things a device does for the application and Robolectric does not: the manifest's
 * FirebaseInitProvider starts Firebase before onCreate, and binding one of the app's own services creates that
 * service after the start and connects to its binder. Each test's application is a new start of the app, which on
 * a device is a new process: it begins logged out, whatever an earlier test's login left in the static field.
 */
public class TestBsApplication extends BsApplication {
  @Override
  public void onCreate() {
    CommonUtils.loginOn = false;
    // the tests' user has chosen English (Settings, Language); a fresh install on an English device starts in
    // Traditional Chinese (SettingHelper.initFirstRun), from which SettingLanguageTest chooses
    getSharedPreferences("prefSetting", MODE_PRIVATE).edit().putInt("language", 2).putBoolean("first", false).commit();
    FirebaseApp.initializeApp(this);
    super.onCreate();
  }

  @Override
  public boolean bindService(Intent service, ServiceConnection conn, int flags) {
    ComponentName name = service.getComponent();
    if (name == null || !name.getPackageName().equals(getPackageName())) {
      return super.bindService(service, conn, flags);
    }
    new Handler(Looper.getMainLooper()).post(() -> {
      try {
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Service> cls =
            (Class<? extends android.app.Service>) Class.forName(name.getClassName());
        conn.onServiceConnected(name, Robolectric.buildService(cls, service).create().get().onBind(service));
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    });
    return true;
  }
}
