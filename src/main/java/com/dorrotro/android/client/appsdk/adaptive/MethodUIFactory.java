package com.dorrotro.android.client.appsdk.adaptive;

import android.app.Activity;
import android.content.Context;

import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.util.HashMap;
import java.util.List;

/**
 * The factory to create IMethodUI implementations
 */

public abstract class MethodUIFactory {
  public static final String SMS_OTP = "SMS OTP";
  public static final String EMAIL_OTP = "Email OTP";
  /**
   * The combined type joins the email and SMS type names with "|".
   */
  public static final String EMAIL_OTP_SMS_OTP = "Email OTP|SMS OTP";
  public static final String FIDO_AUTH = "FIDO Auth";
  public static final String FIDO_OOB_AUTH = "FIDO OOB Auth";
  public static final String EXTERNAL_AUTH = "External Auth";
  public static final String DIGITAL_CREDENTIAL = "Digital Credential";
  public static final String PHOTO_ID = "Photo ID";

  /**
   * The field is public and can be assigned directly, bypassing getInstance.
   */
  public static MethodUIFactory instance;

  /**
   * A default factory is created lazily on first use unless setInstance ran earlier. Setting null
   * makes the next call create a new default.
   */
  public static synchronized MethodUIFactory getInstance() {
    if (instance == null) {
      setInstance(new DefaultMethodUIFactory());
    }
    return instance;
  }

  public static void setInstance(MethodUIFactory factory) {
    instance = factory;
  }

  /**
   * Create the method UI implementation instance according to the specified method type
   * @param activity The calling activity
   * @param methodType The method type name
   * @param options SDK Core options
   * @return The IMethodUI instance
   */
  @Deprecated
  public IMethodUI createMethodUI(Activity activity, String methodType,
                                  HashMap<String, String> options) {
    // This deprecated overload has no default behaviour. Unless a subclass overrides one of the
    // two overloads, the ActivityProxy overload also throws.
    throw new UnsupportedOperationException();
  }

  /**
   * Create the method UI implementation instance according to the specified method type
   *
   * @param activityProxy The Activity proxy
   * @param methodType    The method type name
   * @param options       SDK Core options
   * @param sessionData   The session data
   * @return The IMethodUI instance
   */
  public IMethodUI createMethodUI(ActivityProxy activityProxy, String methodType,
                                  HashMap<String, String> options, SessionData sessionData) {
    // The default bridges to the deprecated overload. sessionData is dropped here, and only the
    // proxy's worker activity is passed on.
    return createMethodUI(activityProxy.getWorkerActivity(), methodType, options);
  }

  /**
   * Checks if the specified method type is supported by the current implementation
   * @param methodType The method type name
   * @return
   *      true if the method is supported and can be created with this implementation;
   *      false otherwise.
   */
  public abstract boolean isSupported(String methodType);

  /**
   * Returns the icon for display in the Method selector
   * @param methodType The method type name
   * @param methodName The method name
   * @param context The Android application context
   * @return The icon
   */
  public abstract String getIcon(String methodType, String methodName, Context context);

  /**
   * Returns the instructions for display in the Method details
   * @param methodType The method type name
   * @param context The Android application context
   * @return The instructions
   */
  public abstract String getInstructions(String methodType, Context context);

  /**
   * Returns the list of Method groups.
   */
  public abstract List<List<AdaptiveMethod>> getGroups();

  /**
   * Returns the operation title string for the display in the user interface
   *
   * @param methodType the method type string
   * @param operation  the operation type
   * @param context    the Android application context
   * @return the localized operation title
   */
  @Deprecated
  public abstract String getTitle(String methodType, Operation operation, Context context);

  /**
   * Returns the Title of the Start screen.
   *
   * @param methodType the method type string
   * @param methodName the method name (e.g., Configured method name)
   * @param operation  the operation type
   * @param context    the Android application context
   * @return the localized operation title
   */
  public abstract String getTitle(String methodType, String methodName,
                                  Operation operation, Context context);

  /**
   * Enum for type of the operation to be performed using method
   */
  public enum Operation {
    /**
     * The method is used in register operation
     */
    Reg,
    /**
     * The method is used in authentication operation
     */
    Auth,
    /**
     * The method is used in transaction operation (without transaction content)
     */
    Trans
  }

}
