package com.qualevik.fido.client.sdk.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.qualevik.fido.client.sdk.core.ILocationListener;

/**
 * Process-wide holder of the best location fix seen so far. It is fed by network and GPS updates
 * that are delivered on the main looper.
 */
public class LocationTracker {

    // Singleton
    private static LocationTracker instance;

    // Managed location instance
    private Location lastLocation = null;

    // Control of listener for getting the current location fix.
    private LocationManager locationManager;
    private LocationListener locationListener = null;
    private boolean updatesActive = false;
    
    // Whether the latest location is current - whether there is a cached
    // meaningful location value available.  
    private boolean hasLocation = false;
    
    private Object lock = new Object();
    
    /**
     * Window in ms. A fix more than this much newer than the current one always replaces it, and
     * one more than this much older never does.
     */
    private int maxAgeMillis = 15000;
    
    // A listener may be waiting for liveness
    private ILocationListener pendingListener = null;

    // Hide constructor - control single instance access.
    private LocationTracker() {
        // A single listener serves both providers, so the one removeUpdates call in stopUpdates
        // detaches both.
        this.locationListener = new LocationChangeListener();
    }

    // Dispatch the liveness notification using the UI thread.
    private void notifyPendingListener() {
        // The listener is called once on the main thread and then cleared. Later callers that find
        // hasLocation already set are answered directly in startUpdates instead.
        if(pendingListener != null){
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                public void run(){
                    ILocationListener waiting = pendingListener;
                    if(waiting != null){
                        waiting.onLocationServiceLive();
                    }
                    pendingListener = null;
                }
            });
        }
    }
    
    /**
     * With no fix yet, Float.MAX_VALUE widened to double is returned. Callers must read it as "no
     * location", not as a coordinate.
     */
    public double getLongitude() {

        if (null != lastLocation) {
            return lastLocation.getLongitude();
        } else {
            return Float.MAX_VALUE;
        }
    }

    public long getLocationTime() {


        if (null != lastLocation) {
            return lastLocation.getTime();
        } else {
            // Long.MIN_VALUE marks "no fix yet".
            return Long.MIN_VALUE;
        }

    }

    /**
     * Created on first call and kept for the life of the process.
     */
    public static LocationTracker getInstance() {
        if (null == instance) {
            instance = new LocationTracker();
        }

        return instance;
    }

    public double getLatitude() {

        if (null != lastLocation) {
            return lastLocation.getLatitude();
        } else {
            return Float.MAX_VALUE;
        }
    }
    
    /**
     * maxAgeMillis is guarded by lock because isBetterLocation reads it from the update callback.
     */
    public int getMaxAgeMillis() {
        synchronized(lock) {
            return maxAgeMillis;
        }
    }

    public void setMaxAgeMillis(int maxAgeMillis) {
        synchronized(lock) {
            this.maxAgeMillis = maxAgeMillis;
        }
    }
      
    // Provide access to location services - fine or coarse.  
    @SuppressLint("MissingPermission")
    public synchronized boolean startUpdates(Context context, ILocationListener listener) {

    	// Cannot start updates twice (race condition.)
        if (updatesActive) {
            // Unless the caller is now interested in the liveness notification
            if(listener != null){
                // Updates are already running, so nothing is registered again. The caller is
                // answered at once if a fix is held, otherwise it is parked. Only one listener is
                // kept, so a later caller replaces an earlier one that is still waiting.
                if(hasLocation){
                    listener.onLocationServiceLive();
                }else{
                    this.pendingListener = listener;
                }
            }
            return true;
        }

        // Initiate updates.
        try{
	        // Any exception from here on is logged and updatesActive stays false, so the method
	        // returns false.
	        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	
	        boolean coarseListenerStarted = false;
	        boolean fineListenerStarted = false;
	        
	        if(((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
	                && null != locationManager){
	
	        	// The network provider needs fine or coarse permission, checked above. GPS below
	        	// additionally needs fine permission.
	        	if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
		                    0,
		                    0,
		                    locationListener, Looper.getMainLooper());
		            coarseListenerStarted = true;
		        }
	
		        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
		                    0,
		                    0,
		                    locationListener, Looper.getMainLooper());
		            fineListenerStarted = true;
		        }
	
		        // If neither provider is enabled, updates stay off, the listener is not kept and
		        // the caller gets false.
		        updatesActive = coarseListenerStarted || fineListenerStarted;
		        if(listener != null && updatesActive){
		            // Notified from onLocationChanged when the first fix arrives.
		            this.pendingListener = listener;
		        }
	        }
        }
		catch(Exception e){
		    Log.e(getClass().getSimpleName(), e.getMessage());
		}
        
        return updatesActive;
    }

    @SuppressLint("MissingPermission")
    public synchronized void stopUpdates(Context context) {
        // Updates are removed only while a location permission is still held; otherwise all state
        // is left as it is.
        if (null != locationListener && null != locationManager &&
        		((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        )) {
        	
            locationManager.removeUpdates(locationListener);
            pendingListener = null;
            updatesActive = false;
            // Clearing hasLocation makes the next first fix notify again. lastLocation is kept, so
            // the getters still return the old fix and new fixes are compared against it.
            hasLocation = false;
        }

    }
    
    // -------------------------------------------------------------------------
    // Constraints on which locations to manage
    // -------------------------------------------------------------------------    

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     */
    protected boolean isBetterLocation(Location location) {
        // Worked example with maxAgeMillis 15000: a fix 20000 ms newer always wins and one 20000
        // ms older always loses. Inside the window, accuracy decides.
        if (this.lastLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - this.lastLocation.getTime();
        boolean isSignificantlyNewer;
        boolean isSignificantlyOlder;
        synchronized(lock) {
            isSignificantlyNewer = timeDelta > maxAgeMillis;
            isSignificantlyOlder = timeDelta < - maxAgeMillis;
        }
        boolean isNewer = timeDelta > 0;

        // If it's significantly newer, it's better
        if (isSignificantlyNewer) {
            return true;
          // If the new location is significantly older, it must be worse
          } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - this.lastLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A fix up to 200 m worse is still taken if it is newer and comes from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = sameProvider(location.getProvider(), this.lastLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        
        return false;
    }

    /** Checks whether two providers are the same */
    private boolean sameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    
    // -------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------    

    private class LocationChangeListener implements LocationListener
    {
        public void onLocationChanged(Location loc)
        {
            // Runs on the main looper, since both providers were registered with getMainLooper.
            if(isBetterLocation(loc)){
                lastLocation = loc;
                if(!hasLocation){
                    hasLocation = true;
                    // Ensure that any registered listener is informed 
                    // that the location information is live.
                    notifyPendingListener();
                }
            }
        }

        public void onProviderDisabled(String provider)
        {

        }

        public void onProviderEnabled(String provider)
        {

        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }
    }
}
