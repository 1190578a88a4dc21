package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.dorrotro.android.client.metrics.Tabulator;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Runs commands in the context of an Activity from other threads. Live instances are registered by
 * hashCode, which travels as the "AP_HASHCODE" extra or in saved state.
 */
public class ActivityProxy {
    public static final HashMap<Integer, ActivityProxy> pendingProxies = new HashMap<>();

    public final boolean fromActivity;
    public final boolean ownsWorkerActivity;
    public final Context appContext;

    public final String callingPackage;
    public final ComponentName callingActivity;
    public Intent intent;
    public final Uri referrer;
    public final String refAppPackage;

    public final MutableLiveData<IActivityCommand> commandLiveData = new MutableLiveData<>();
    public final Semaphore resultSignal = new Semaphore(0, true);
    public final Object executeLock = new Object();
    public final Object asyncLock = new Object();

    public Object result;
    public boolean finished = false;

    public ActivityLifeCycleListener lifeCycleListener;

    public ActivityProxy(Context context, boolean hasActivity) {
        this.fromActivity = hasActivity;
        this.ownsWorkerActivity = hasActivity;
        this.appContext = context.getApplicationContext();
        this.callingPackage = null;
        this.callingActivity = null;
        this.intent = null;

        if (hasActivity) {
            Uri.Builder b = new Uri.Builder();
            b.scheme("android-app").authority(context.getPackageName());
            this.referrer = b.build();
            this.refAppPackage = context.getPackageName();
            register();
        } else {
            this.referrer = null;
            this.refAppPackage = null;
        }
    }

    public ActivityProxy(Activity activity, boolean ownsWorkerActivity) {
        this.fromActivity = true;
        this.ownsWorkerActivity = ownsWorkerActivity;
        this.appContext = activity.getApplicationContext();
        this.callingPackage = activity.getCallingPackage();
        this.callingActivity = activity.getCallingActivity();
        this.intent = activity.getIntent();
        this.referrer = activity.getReferrer();

        String refAppPackage;
        try {
            // Reads the private Activity field by reflection. If the field is missing or
            // inaccessible, refAppPackage stays null.
            Field f = Activity.class.getDeclaredField("mReferrer");
            f.setAccessible(true);
            refAppPackage = (String) f.get(activity);
        } catch (NoSuchFieldException | IllegalAccessException x) {
            Logger.i("ActivityProxy", "Failed to get refAppPackage");
            refAppPackage = null;
        }
        this.refAppPackage = refAppPackage;
        register();
    }


    /**
     * Register proxy in the list of pending proxies.
     */
    public final void register() {
        synchronized (ActivityProxy.class) {
            pendingProxies.put(this.hashCode(), this);
        }
    }

    /**
     * Find the proxy that belongs to the given Worker Activity.
     *
     * @param activity Activity which is going to be converted to the Activity Proxy
     * @return Activity Proxy or null if the Activity is not a Worker Activity.
     */
    public static ActivityProxy find(Activity activity) {
        try {
            // Any Activity that isn't a WorkerActivity yields null.
            return ((WorkerActivity) activity).getActivityProxy();
        } catch (ClassCastException ex) {
            return null;
        }
    }

    /**
     * Create Activity Proxy from the regular Activity.
     *
     * @param activity Activity which caller provided
     * @return An instance of the Activity Proxy.
     */
    public static ActivityProxy createFromActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is required");
        }
        Logger.i("ActivityProxy", "ActivityProxy starts new Worker Activity. Was created from: " + activity.getClass().getName());
        ActivityProxy proxy = new ActivityProxy(activity, true);
        Intent intent = new Intent(activity, WorkerActivity.class);
        // Lets the new WorkerActivity find this proxy in onActivityCreate.
        intent.putExtra("AP_HASHCODE", proxy.hashCode());
        activity.startActivity(intent);
        return proxy;
    }

    /**
     * Create Activity Proxy from application context.
     * Will create new Worker Activity if needed.
     *
     * @param context Application context
     * @return An instance of the Activity Proxy.
     */
    public static ActivityProxy createFromAppContext(Context context, boolean addFlagTask) {
        if (context == null) {
            throw new IllegalArgumentException("Context is required");
        }
        ActivityProxy proxy = new ActivityProxy(context, addFlagTask);
        if (addFlagTask) {
            Intent intent = new Intent(context, WorkerActivity.class);
            // Starting an Activity from a non-Activity context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("AP_HASHCODE", proxy.hashCode());
            context.startActivity(intent);
            // Kept so getIntent returns the intent that started the Worker Activity.
            proxy.intent = intent;
            Logger.i("ActivityProxy", "ActivityProxy starts new Worker Activity. Was created from the context");
        }
        return proxy;
    }

    /**
     * Executed as a part of the Worker Activity's onCreate() method.
     * Finds the existing Proxy instance by the hash code from the intent or the saved state,
     * or creates a new one, and starts observing commands.
     *
     * @param activity Worker Activity.
     * @return The Activity Proxy, or null if the referenced instance no longer exists.
     */
    public static ActivityProxy onActivityCreate(AppCompatActivity activity, Bundle savedInstanceState) {
        ActivityProxy ap;
        // 0 means the intent carries no proxy reference.
        int hashCode = activity.getIntent().getIntExtra("AP_HASHCODE", 0);
        if (hashCode != 0) {
            ap = findProxy(hashCode);
            if (ap == null) {
                Logger.i("ActivityProxy", "Activity Proxy is not present in the hashmap. Finish Worker Activity.");
                // The referenced proxy is gone, so the Worker Activity has nothing to serve and
                // closes.
                activity.finish();
                return null;
            }
        } else if (savedInstanceState != null) {
            ap = findProxy(savedInstanceState.getInt("AP_HASHCODE", 0));
            if (ap == null) {
                Logger.i("ActivityProxy", "Activity Proxy is not present in the hashmap.");
                return null;
            }
        } else {
            ap = null;
        }
        if (ap == null) {
            // An Activity started without a proxy reference gets a fresh proxy that doesn't own
            // it, so finish() and finishAsync() leave it open.
            ap = new ActivityProxy(activity, false);
        }
        Logger.i("ActivityProxy", "ActivityProxy will use Activity: " + activity.getClass().getName());
        // LiveData keeps its last value and hands it to a new observer. A command left set would
        // run again in a recreated Activity, which is why commands are cleared after use.
        ap.getLiveData().observe(activity, (cmd) -> executeCommand(activity, cmd));
        return ap;
    }

    /**
     * Find Activity Proxy by the hashCode.
     *
     * @param hashCode Hashcode of the Activity Proxy.
     * @return Activity Proxy if found, null otherwise.
     */
    public static ActivityProxy findProxy(int hashCode) {
        synchronized (ActivityProxy.class) {
            return pendingProxies.get(hashCode);
        }
    }


    public static void executeCommand(AppCompatActivity activity, IActivityCommand cmd) {
        // null is the cleared state and is ignored.
        if (cmd != null) {
            try {
                cmd.executeInActivity(activity);
            } catch (Throwable ex) {
                Logger.e("ActivityProxy", "ActivityCommand execution failed", ex);
            }
        }
    }

    /**
     * Set Life Cycle listener which will receive notification on the onDestroy() method being called.
     *
     * @param listener A reference to the listener
     */
    public void setListener(ActivityLifeCycleListener listener) {
        this.lifeCycleListener = listener;
    }

    /**
     * Called by the Worker Activity as a part of onDestroy() method execution.
     *
     * @param activity Worker Activity.
     */
    public void onActivityDestroy(AppCompatActivity activity) {
        // Only a real finish, not a configuration change, unregisters the proxy and wakes a
        // blocked caller.
        if (activity.isFinishing() && !activity.isChangingConfigurations()) {
            this.finished = true;
            synchronized (ActivityProxy.class) {
                pendingProxies.remove(this.hashCode());
            }
            // if there is some thread blocked waiting for Activity -- we want to kill it.
            onResult(new InterruptedException("Activity destroyed"));
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onActivityDestroy(activity);
        }
    }

    /**
     * Lets a recreated Worker Activity find this proxy when its intent has no extra.
     */
    public void onActivitySaveSate(Bundle outState) {
        outState.putInt("AP_HASHCODE", this.hashCode());
    }

    /**
     * Tells Proxy to clear the Live Data instance and release the waiting thread.
     *
     * @param result Optional result which will be passed to the waiting thread.
     */
    @Deprecated
    public void onResult(Object result) {
        // The result is stored before release() so the woken thread reads it. postValue(null)
        // keeps the command from being replayed.
        this.result = result;
        this.commandLiveData.postValue(null);
        this.resultSignal.release();
    }

    public void onResultAsync(Object result, ICompletionCallback<Object> callback) {
        // Clearing is posted, while the callback runs at once on the current thread.
        new Handler(Looper.getMainLooper()).post(this::clearCommand);
        callback.onComplete(result, null);
    }

    /*
    Used by caller to execute code in the current Activity context.
     */

    /**
     * Called by the thread which is not owner of the current Activity.
     * This thread need to be re-used for multiple consecutive executions,
     * and it will be blocked until the Activity completes it's execution.
     * This method can not be called by the Activity Proxy owner thread or the Main thread.
     * Behind the scene it will do the following:
     * 1. Post IActivityCommand instance in the Live Data. This will trigger block in the current Activity which will execute this command.
     * 2. Wait for the result or for an exception which will be generated in the Activity.onDestroy() method if it's finished.
     *
     * @param cmd IActivityCommand instance - will be executed in context of the current Activity
     * @return Result from the execution of the cmd commanad.
     */
    @Deprecated
    public Object executeInActivity(IActivityCommand cmd) {
        // The command runs on the main thread, so blocking here would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Would block the Main thread");
        }
        // we are going to wait for result
        synchronized (executeLock) {
            if (finished) {
                throw new IllegalStateException("Activity is finished");
            }
            if (fromActivity == false) {
                throw new IllegalStateException("Activity Proxy was not converted from Activity");
            }
            commandLiveData.postValue(cmd);
            Object result;
            try {
                resultSignal.acquire();
                result = this.result;
                // onActivityDestroy delivers an InterruptedException as the result. It is rethrown
                // here and wrapped.
                if (result instanceof InterruptedException) {
                    throw (InterruptedException) result;
                }
            } catch (InterruptedException ex) {
                throw new IllegalStateException("ActivityProxy waiting thread interrupted", ex);
            }
            // Reset so the next command can't see this result.
            this.result = null;
            return result;
        }
    }

    /**
     * Execute callback asynchronously in the context of the Activity proxy wraps.
     * Callback will be executed in the main thread
     *
     * @param command Callback to execute
     */
    public void executeInActivityAsync(IActivityCommand command) {
        synchronized (asyncLock) {
            if (finished) {
                throw new IllegalStateException("Activity is finished");
            }
            if (fromActivity == false) {
                throw new IllegalStateException("Activity Proxy was not converted from Activity");
            }
            // postCommand calls setValue, which must run on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> postCommand(command));
        }
    }

    /**
     * Asynchronously creates intent instance.
     *
     * @param activityClass An Activity subclass
     * @param callback      callback which will be notified.
     */
    public void createIntentAsync(Class<?> activityClass, ICompletionCallback<Intent> callback) {
        final Tabulator tb = Tabulator.getInstance();

        executeInActivityAsync((activity) -> createIntentAndNotify(activityClass, tb, callback, activity));
    }

    /**
     * Get Worker Activity instance.
     *
     * @return a reference to the Activity instance
     */
    @Deprecated
    public Activity getWorkerActivity() {
        // The command hands the Activity itself to onResult as the result.
        return (Activity) executeInActivity(this::onResult);
    }

    public void getWorkerActivityAsync(ICompletionCallback<Activity> callback) {
        final Tabulator tb = Tabulator.getInstance();

        executeInActivityAsync((activity) -> notifyWorkerActivity(tb, callback, activity));
    }

    /**
     * Instruct the Worker Activity to finish its work immediately.
     */
    @Deprecated
    public void finish() {
        // executeInActivity takes the same monitor again, which is allowed because Java monitors
        // are reentrant.
        synchronized (executeLock) {
            if (finished || !fromActivity || !ownsWorkerActivity) {
                // Looks like Worker Activity already gone, or there isn't any,
                // probably this Proxy was created from caller application Activity,
                // no need to finish.
                return;
            }
            executeInActivity((activity) -> finishAndResult(activity));
        }
    }

    public void finishAsync() {
        synchronized (asyncLock) {
            if (finished || !fromActivity || !ownsWorkerActivity) {
                // Looks like Worker Activity already gone, or there isn't any,
                // probably this Proxy was created from caller application Activity,
                // no need to finish.
                return;
            }
            final Tabulator tb = Tabulator.getInstance();
            executeInActivityAsync((activity) -> finishWorker(tb, activity));
        }
    }

    /**
     * @return True if this Proxy is bound to an Activity (the caller's one or its own Worker Activity),
     * false otherwise.
     */
    public boolean hasActivity() {
        return fromActivity;
    }

    /*
    The following methods are used by the caller of Activity Proxy when he wants to start new activity.
     */

    /**
     * Instruct Worker Activity to start new activity.
     *
     * @param intent Intent that need to be started
     */
    @Deprecated
    public void startActivity(Intent intent) {
        if (!fromActivity) {
            // Without an Activity, the application context can only start Activities in a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent);
        } else {
            executeInActivity((activity) -> startAndResult(intent, activity));
        }
    }

    public void startActivityAsync(final Intent intent) {
        if (!fromActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent);
        } else {
            final Tabulator tb = Tabulator.getInstance();
            executeInActivityAsync((activity) -> {
                try {
                    startWorker(tb, intent, activity);
                } finally {
                    clearCommand();
                }
            });
        }
    }

    /**
     * Wraps startActivityForResult() flow for the Worker Activity.
     *
     * @param intent Intent that need to be started
     * @param input  Input data which will be passed to the target Activity
     * @param <OUT>  Output data that target Activity will return.
     * @return Returned object.
     */
    @Deprecated
    public <IN, OUT> OUT startActivityForResult(Intent intent, IN input) {
        // The timer spans the whole round trip to the target Activity.
        Tabulator.getInstance().startTimer("fidoUiTime");
        try {
            ActivityInOutParams aoParams = ActivityInOutParams.publish(input, intent);
            startActivity(intent);
            return aoParams.waitForResult();
        } finally {
            Tabulator.getInstance().updateMetricTime("fidoUiTime");
        }
    }

    public <IN, OUT> void startActivityForResultAsync(Intent intent, IN input, ICompletionCallback<OUT> callback) {
        final Tabulator tb = Tabulator.getInstance();
        tb.startTimer("fidoUiTime");
        // Published before starting, so the extra is already in the intent the target Activity
        // receives.
        ActivityInOutParams aioParams = ActivityInOutParams.publish(input, intent);
        startActivityAsync(intent);
        // Attaching the callback also starts the 2000 ms start timeout.
        aioParams.setCallback((output, err) -> notifyInOutCallback(tb, callback, output, err));
    }

    public Uri getReferrer() {
        return referrer;
    }

    public String getCallingPackage() {
        return callingPackage;
    }

    public Context getApplicationContext() {
        return this.appContext;
    }


    public MutableLiveData<IActivityCommand> getLiveData() {
        return commandLiveData;
    }

    /**
     * Clear LiveData content, when command execution is done.
     */
    public final void clearCommand() {
        // setValue is only legal on the main thread.
        commandLiveData.setValue(null);
    }


    public ComponentName getCallingActivity() {
        return this.callingActivity;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public String getRefAppPackage() {
        return refAppPackage;
    }

    /*
    Methods executed in the context of the Activity
     */

    public final void postCommand(IActivityCommand cmd) {
        // Until the Worker Activity observes, LiveData keeps only the last value: a command still
        // waiting then runs before this one instead of being replaced by it.
        IActivityCommand waiting = commandLiveData.hasObservers() ? null : commandLiveData.getValue();
        commandLiveData.setValue(waiting == null ? cmd : activity -> {
            waiting.executeInActivity(activity);
            cmd.executeInActivity(activity);
        });
    }

    public final void createIntentAndNotify(Class activityClass, final Tabulator tabulator, final ICompletionCallback<Intent> callback, Activity activity) {
        Intent intent = new Intent(activity, activityClass);
        onResultAsync(intent, (output, err) -> notifyIntentResult(tabulator, callback, output, err));
    }

    public final void finishAndResult(Activity activity) {
        activity.finish();
        // 0, 0 suppresses the exit animation.
        activity.overridePendingTransition(0, 0);
        onResult(null);
    }

    public final void startAndResult(Intent intent, Activity activity) {
        try {
            activity.startActivity(intent);
        } finally {
            onResult(null);
        }
    }

    public final void setClassAndNotify(Intent intent, Class activityClass, final Tabulator tabulator, final ICompletionCallback<Intent> callback, Activity activity) {
        intent.setClass(activity, activityClass);
        onResultAsync(intent, (output, err) -> notifyIntentCallback(tabulator, callback, output, err));
    }

    public void setIntentClassAsync(Intent intent, Class<?> activityClass, ICompletionCallback<Intent> callback) {
        final Tabulator tb = Tabulator.getInstance();
        executeInActivityAsync((activity) -> setClassAndNotify(intent, activityClass, tb, callback, activity));
    }

    public final void notifyWorkerActivity(Tabulator parent, ICompletionCallback callback, Activity activity) {
        // Re-installs the Tabulator the caller captured before running code on this thread.
        Tabulator.setInstance(parent);
        onResultAsync(activity, (output, err) -> notifyActivityCallback(parent, callback, output, err));
    }

    /*
     * Executed outside of the Activity Context, generates events and callbacks.
     */

    public static void notifyIntentResult(Tabulator parent, ICompletionCallback<Intent> callback, Object result, Throwable err) {
        Tabulator.setInstance(parent);
        callback.onComplete((Intent) result, err);
    }

    public static void notifyIntentCallback(Tabulator parent, ICompletionCallback<Intent> callback, Object result, Throwable err) {
        Tabulator.setInstance(parent);
        callback.onComplete((Intent) result, err);
    }

    public static void startWorker(Tabulator parent, Intent intent, Activity activity) {
        Tabulator.setInstance(parent);
        activity.startActivity(intent);
    }

    public static void notifyInOutCallback(Tabulator parent, ICompletionCallback callback, Object result, Throwable err) {
        Tabulator.setInstance(parent);
        // Ends the "fidoUiTime" timer started in startActivityForResultAsync, on success or error.
        parent.updateMetricTime("fidoUiTime");
        callback.onComplete(result, err);
    }

    public static void notifyActivityCallback(Tabulator parent, ICompletionCallback<Activity> callback, Object result, Throwable err) {
        Tabulator.setInstance(parent);
        callback.onComplete((Activity) result, err);
    }

    public static void finishWorker(Tabulator parent, Activity activity) {
        Tabulator.setInstance(parent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public interface ActivityLifeCycleListener {
        void onActivityDestroy(AppCompatActivity worker);
    }

    public interface IActivityCommand {
        void executeInActivity(Activity activity);
    }

}
