/*
 * Hosts one capture fragment full screen, choosing the fragment class from the launching intent's
 * extras and closing itself once that fragment reports completion or failure. onCreate reads the
 * authenticator id, the handler id and the fragment class, builds the fragment through
 * onCreateFragment, and hands it the same extras. It then registers an event receiver that turns a
 * "CancelAuthUI" message into a failure notice for the handler followed by finish, and onDestroy
 * unregisters that receiver. Touch events go to the registered listeners before normal dispatch,
 * and the back button is routed to the fragment's cancel rather than closing the activity.
 */
package com.qualevik.sdk.authenticator.capture;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.GlobalSettings;
import com.qualevik.sdk.authenticator.common.R;
import com.qualevik.sdk.authenticator.util.BusyIndicator;
import com.qualevik.sdk.authenticator.util.EventHandler;
import com.qualevik.sdk.authenticator.util.EventReceiver;

import java.util.ArrayList;

public class CaptureActivity extends AppCompatActivity implements CaptureFragment.CaptureCallback {

    private CaptureFragment fragment = null;
    private String authenticatorId = null;
    private String handlerId = null;
    private EventReceiver eventReceiver;

    /**
     * Listeners see every touch before the view hierarchy does, but their return values are
     * ignored, so they cannot consume an event.
     */
    private ArrayList<MyOnTouchListener> touchListeners = new ArrayList<MyOnTouchListener>();

    public interface MyOnTouchListener {
        public boolean onTouch(MotionEvent ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each listener is called in registration order and null entries are skipped; the event
        // always continues on to super.dispatchTouchEvent afterwards.
        for (MyOnTouchListener listener : touchListeners) {
            if (listener != null) {
                listener.onTouch(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected String getAuthenticatorID() {
        return authenticatorId;
    }

    protected CaptureFragment getFragment() {
        return this.fragment;
    }

    protected String getHandlerID() {
        return handlerId;
    }

    @Override
    public void onBackPressed() {
        // Back never calls super here, so closing the screen is left to the fragment's cancel
        // path.
        if (fragment != null) {
            fragment.cancel();
        }
    }

    @Override
    public void onCaptureComplete(Bundle result) {
        // Clearing the reference before finishing makes a later back press do nothing, instead of
        // cancelling a fragment that has already reported.
        this.fragment = null;
        finish();
    }

    @Override
    public void onCaptureFailed(Bundle result, int faultCode, String faultDetail) {
        this.fragment = null;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and screen recording of the capture screen unless the
        // global settings allow screen capture.
        if (!GlobalSettings.getInstance().isScreenCaptureEnabled()) {
            getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_capture);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        final Bundle args = getIntent().getExtras();

        authenticatorId = args.getString("extra.id");
        handlerId = args.getString("extra.handler.id");

        // The fragment class arrives as a serialized Class object. When it is null,
        // onCreateFragment returns null and a NotSupportedFragment is shown instead.
        Class<?> cls = (Class<?>)args.getSerializable("extra.fragment");

        try {
            fragment = onCreateFragment(cls);
            if (fragment != null) {
                fragment.setArguments(args);
                replaceFragment(fragment);
                // The receiver is created only after a real fragment is in place; in the
                // unsupported branch eventReceiver is still null when it is registered below.
                eventReceiver = onCreateEventReceiver();
            } else {
                replaceFragment(new NotSupportedFragment());
            }
            EventHandler.getInstance(this).register(eventReceiver);

            String version = "";
            Log.i("DAON", "Daon Authenticator " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses can override this to react to other messages. The default handles only
     * "CancelAuthUI": it clears the busy indicator, reports failure code 5 for the handler id with
     * a null detail and 0L, then finishes.
     */
    protected EventReceiver onCreateEventReceiver() {
        return new EventReceiver() {
            @Override
            public void onEventReceived(String message, Bundle params) {
                if (message.equals("CancelAuthUI")) {
                    setBusy(false);

                    AbstractAuthenticator.notifyFailed(
                            getHandlerID(),
                            5,
                            null, 0L);

                    finish();
                }
            }
        };
    }

    protected CaptureFragment onCreateFragment(Class<?> fragmentClass) throws Exception {
        if (fragmentClass != null) {
            // newInstance needs an accessible no-argument constructor, and the cast throws if the
            // class is not a CaptureFragment; onCreate catches both cases.
            return (CaptureFragment) fragmentClass.newInstance();
        } else {
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration made in onCreate, so the receiver does not outlive the
        // activity.
        EventHandler.getInstance(this).unregister(eventReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == 0) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        touchListeners.add(listener);
    }

    /**
     * Replaces whatever occupies the R.id.fragment container. commit is asynchronous, so the new
     * fragment is attached later on the main thread.
     */
    public void replaceFragment(Fragment frag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, frag);
        transaction.commit();
    }

    /**
     * Shows or hides the shared busy indicator on this activity; no message is passed when showing
     * it.
     */
    protected void setBusy(boolean state) {
        if (state) {
            BusyIndicator.setBusy(this, null);

        } else {
            BusyIndicator.setNotBusy(this);
        }
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        touchListeners.remove(listener);
    }
}
