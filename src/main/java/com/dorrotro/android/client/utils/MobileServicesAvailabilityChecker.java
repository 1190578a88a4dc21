/*
 * Probes at runtime, through reflection, whether the HMS and GMS availability APIs and their fused
 * location libraries are present and usable, so this code loads without either on the classpath.
 * Each reflective check returns false when the class, method or field is missing, cannot be
 * accessed, or the invoked method throws.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.lang.reflect.InvocationTargetException;

public class MobileServicesAvailabilityChecker {

	private static final String huaweiAvailabilityClass = "com.huawei.hms.api.HuaweiApiAvailability";
	private static final String huaweiFLPClass = "com.huawei.hms.location.LocationServices";
	private static final String googleAvailabilityClass = "com.google.android.gms.common.GoogleApiAvailability";
	private static final String googleFLPClass = "com.google.android.gms.location.LocationServices";

	public static boolean isHMSAvailable(Context context) {
		try {
			// Class.forName loads and initializes the class; ClassNotFoundException means the
			// library is absent.
			Class<?> huaweiApiAvailability = Class.forName(huaweiAvailabilityClass);
			Object huaweiApiAvailabilityInstance = huaweiApiAvailability.getDeclaredMethod("getInstance").invoke(null);
			Object result = huaweiApiAvailability.getDeclaredMethod("isHuaweiMobileServicesAvailable", Context.class).invoke(huaweiApiAvailabilityInstance, context);
			// The HMS check counts only a returned 0 as available.
			return (Integer) result == 0;
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
			return false;
		}
	}

	public static boolean isGMSAvailable(Context context) {
		try {
			Class<?> googleApiAvailability = Class.forName(googleAvailabilityClass);
			Object googleApiAvailabilityInstance = googleApiAvailability.getDeclaredMethod("getInstance").invoke(null);
			Object result = googleApiAvailability.getDeclaredMethod("isGooglePlayServicesAvailable",
					Context.class).invoke(googleApiAvailabilityInstance, context);
			// SUCCESS is read reflectively from ConnectionResult and compared with the status code
			// returned by isGooglePlayServicesAvailable.
			return (int) result == ConnectionResult.class.getDeclaredField("SUCCESS").getInt(null);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e){
			return false;
		}
	}

	public static boolean isHMSLocationLibraryAvailable(Context context) {
		try {
			Class<?> huaweiLocationServices = Class.forName(huaweiFLPClass);
			// The client is created only to prove the call works and is then discarded; an
			// exception thrown inside it arrives as InvocationTargetException and yields false.
			huaweiLocationServices.getDeclaredMethod("getFusedLocationProviderClient", Context.class).invoke(null, context);
			return true;
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e){
			return false;
		}
	}

	public static boolean isGMSLocationLibraryAvailable(Context context) {
		try {
			Class<?> googleLocationServices = Class.forName(googleFLPClass);
			googleLocationServices.getDeclaredMethod("getFusedLocationProviderClient", Context.class).invoke(null, context);
			return true;
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e){
			return false;
		}
	}

	public static boolean isPlayIntegrityLibraryAvailable(Context context) {
		return true;
	}

}
