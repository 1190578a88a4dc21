/*
 * Maps numeric authentication error codes to localized message text. getMessage on the single
 * shared instance looks the code up in a static table of string resource ids, filled once when the
 * class loads, and reads the string from the given context's resources. Codes missing from the
 * table get a fixed English sentence that contains the code.
 */
package com.qualevik.sdk.authenticator.capture.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AuthErrorMessages implements ErrorMessageProvider {
	
	/**
	 * Created eagerly; the private constructor keeps it the only instance.
	 */
	private static final AuthErrorMessages INSTANCE = new AuthErrorMessages();
	
	/**
	 * A static table shared by all callers: written only in the static block and read afterwards.
	 * Insertion order does not matter, because lookup is by key.
	 */
	private static Map<Integer, Integer> errorMessages = new HashMap<Integer, Integer>();
	
	static {
		// The codes are not contiguous: 755 and 1013, for example, have no entry and fall back to
		// the generic text.
		errorMessages.put(748, com.qualevik.sdk.authenticator.common.R.string.auth_error_748);
		errorMessages.put(749, com.qualevik.sdk.authenticator.common.R.string.auth_error_749);
		errorMessages.put(750, com.qualevik.sdk.authenticator.common.R.string.auth_error_750);
		errorMessages.put(797, com.qualevik.sdk.authenticator.common.R.string.auth_error_797);
		errorMessages.put(798, com.qualevik.sdk.authenticator.common.R.string.auth_error_798);
		errorMessages.put(799, com.qualevik.sdk.authenticator.common.R.string.auth_error_799);
		errorMessages.put(800, com.qualevik.sdk.authenticator.common.R.string.auth_error_800);
		errorMessages.put(801, com.qualevik.sdk.authenticator.common.R.string.auth_error_801);
		errorMessages.put(802, com.qualevik.sdk.authenticator.common.R.string.auth_error_802);
		errorMessages.put(803, com.qualevik.sdk.authenticator.common.R.string.auth_error_803);
		errorMessages.put(1006, com.qualevik.sdk.authenticator.common.R.string.auth_error_1006);
		errorMessages.put(1007, com.qualevik.sdk.authenticator.common.R.string.auth_error_1007);
		errorMessages.put(1009, com.qualevik.sdk.authenticator.common.R.string.auth_error_1009);
		errorMessages.put(1002, com.qualevik.sdk.authenticator.common.R.string.auth_error_1002);
		errorMessages.put(1003, com.qualevik.sdk.authenticator.common.R.string.auth_error_1003);
		errorMessages.put(1004, com.qualevik.sdk.authenticator.common.R.string.auth_error_1004);
		errorMessages.put(1008, com.qualevik.sdk.authenticator.common.R.string.auth_error_1008);
		errorMessages.put(1001, com.qualevik.sdk.authenticator.common.R.string.auth_error_1001);
		errorMessages.put(751, com.qualevik.sdk.authenticator.common.R.string.auth_error_751);
		errorMessages.put(752, com.qualevik.sdk.authenticator.common.R.string.auth_error_752);
		errorMessages.put(753, com.qualevik.sdk.authenticator.common.R.string.auth_error_753);
		errorMessages.put(754, com.qualevik.sdk.authenticator.common.R.string.auth_error_754);
		errorMessages.put(756, com.qualevik.sdk.authenticator.common.R.string.auth_error_756);
		errorMessages.put(757, com.qualevik.sdk.authenticator.common.R.string.auth_error_757);
		errorMessages.put(758, com.qualevik.sdk.authenticator.common.R.string.auth_error_758);
		errorMessages.put(759, com.qualevik.sdk.authenticator.common.R.string.auth_error_759);
		errorMessages.put(760, com.qualevik.sdk.authenticator.common.R.string.auth_error_760);
		errorMessages.put(761, com.qualevik.sdk.authenticator.common.R.string.auth_error_761);
		errorMessages.put(762, com.qualevik.sdk.authenticator.common.R.string.auth_error_762);
		errorMessages.put(763, com.qualevik.sdk.authenticator.common.R.string.auth_error_763);
		errorMessages.put(775, com.qualevik.sdk.authenticator.common.R.string.auth_error_775);
		errorMessages.put(783, com.qualevik.sdk.authenticator.common.R.string.auth_error_783);
		errorMessages.put(851, com.qualevik.sdk.authenticator.common.R.string.auth_error_851);
		errorMessages.put(852, com.qualevik.sdk.authenticator.common.R.string.auth_error_852);
		errorMessages.put(853, com.qualevik.sdk.authenticator.common.R.string.auth_error_853);
		errorMessages.put(854, com.qualevik.sdk.authenticator.common.R.string.auth_error_854);
		errorMessages.put(855, com.qualevik.sdk.authenticator.common.R.string.auth_error_855);
		errorMessages.put(856, com.qualevik.sdk.authenticator.common.R.string.auth_error_856);
		errorMessages.put(857, com.qualevik.sdk.authenticator.common.R.string.auth_error_857);
		errorMessages.put(858, com.qualevik.sdk.authenticator.common.R.string.auth_error_858);
		errorMessages.put(859, com.qualevik.sdk.authenticator.common.R.string.auth_error_859);
		errorMessages.put(1005, com.qualevik.sdk.authenticator.common.R.string.auth_error_1005);
		errorMessages.put(1010, com.qualevik.sdk.authenticator.common.R.string.auth_error_1010);
		errorMessages.put(1011, com.qualevik.sdk.authenticator.common.R.string.auth_error_1011);
		errorMessages.put(1012, com.qualevik.sdk.authenticator.common.R.string.auth_error_1012);
		errorMessages.put(1014, com.qualevik.sdk.authenticator.common.R.string.auth_error_1014);
	}
	
	private AuthErrorMessages() {
	}
	
	/**
	 * Returns the same instance on every call.
	 */
	public static AuthErrorMessages getInstance() {
		return INSTANCE;
	}

	@Override
	public String getMessage(Context context, int errorCode) {

		// containsKey guards the lookup, so get never yields null for unboxing into the resource
		// id.
		if (errorMessages.containsKey(errorCode)) {
			return context.getResources().getString(errorMessages.get(errorCode));
		}
		// Fallback for unmapped codes: 755 yields "Authentication failed: error 755." This text is
		// not localized.
		return "Authentication failed: error " + errorCode + ".";
	}

}
