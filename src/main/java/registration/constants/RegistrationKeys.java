/*
 * Holds the key name "registrationId" as a static, non-final field.
 */
package registration.constants;

public class RegistrationKeys {

    public static String registrationIdKey = "registrationId";
}
