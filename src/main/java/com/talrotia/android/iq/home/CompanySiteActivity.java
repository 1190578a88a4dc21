/*
 * Shows a map with one marker at a fixed site and centres the camera on it. The site's GPS
 * coordinates are moved into the map's offset system by gps84_To_Gcj02, which uses transformLat
 * and transformLon, before the marker and camera use them. Tapping the marker toggles an info
 * window built from string resources. The activity forwards its lifecycle to the MapView, saves
 * the map's state in a nested bundle under "MapViewBundleKey", and applies transition animations
 * from SettingHelper when it starts another activity or finishes.
 */
package com.talrotia.android.iq.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.ThemeHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.mq.setting.SettingHelper;

public class CompanySiteActivity extends FragmentActivity {
	private String markerTitle;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Four animation resource ids: entries 0 and 1 are used by startActivity, entries 2 and 3 by
	 * finish. They must be loaded in onCreate before either call can happen.
	 */
	private int[] activityAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.setTheme(this, false);
		setContentView(R.layout.com_talrotia_company_site);
		activityAnim=SettingHelper.getActivityAnim(this);
		ImageView backButton = (ImageView) findViewById(R.id.back);
		AuxiliaryUtil.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompanySiteActivity.this.finish();
			}
		});
		mapView = (MapView) findViewById(R.id.mapview01);
        // The nested bundle written by onSaveInstanceState is passed back to the map. On a first
        // start it stays null.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        // The MapView needs its own onCreate before getMap and the other forwarded lifecycle
        // calls.
        mapView.onCreate(mapViewBundle);
        // The title must be set before addMarkersToMap, which reads it.
        markerTitle = AuxiliaryUtil.getString(R.string.com_talrotia_map_name1);
        aMap = mapView.getMap();
        addMarkersToMap(aMap);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Returning true consumes the tap, so the map's default handling is skipped and
				// the window toggles here on each tap.
				if(arg0.isInfoWindowShown()){
					arg0.hideInfoWindow();
				}else{
					arg0.showInfoWindow();
				}
				return true;
			}
		});
	}
	
    public void addMarkersToMap(AMap aMap) {
    	// The raw coordinates are converted first, so the marker and the camera both use the
    	// converted point.
    	LatLng siteLatLng = new LatLng(22.29274,114.20711);
    	siteLatLng = gps84_To_Gcj02(siteLatLng);
    	aMap.addMarker(new MarkerOptions()
    		.position(siteLatLng)
    		.title(markerTitle));
    	
    	// The camera moves without animation to the converted site at zoom level 14.
    	aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(siteLatLng, 14));
    	aMap.setInfoWindowAdapter(new CompanyInfoWindowAdapter());
    }
    
    private class CompanyInfoWindowAdapter implements AMap.InfoWindowAdapter {
		/**
		 * The view is inflated once for each adapter and reused on every call. Each call
		 * overwrites all four text fields, so no earlier marker's text stays behind.
		 */
		private final View infoView = CompanySiteActivity.this.getLayoutInflater().inflate(R.layout.com_talrotia_companydetail, null);
		@Override
		public View getInfoContents(Marker arg0) {
			TextView nameText = (TextView) infoView.findViewById(R.id.name);
			nameText.setText(arg0.getTitle());
			TextView locationText = (TextView) infoView.findViewById(R.id.location);
			locationText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_map_location1));
			TextView phoneText = (TextView) infoView.findViewById(R.id.phone);
			phoneText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_map_phone1));
			TextView faxText = (TextView) infoView.findViewById(R.id.fax);
			faxText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_map_fax1));
			return infoView;
		}
		@Override
		public View getInfoWindow(Marker arg0) {
			return null;
		}
    }
    
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The transition is set after super.startActivity, so it replaces the default animation
		// for this start.
		overridePendingTransition(activityAnim[0],activityAnim[1]);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(activityAnim[2],activityAnim[3]);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If a bundle is already stored under the key, it is reused; otherwise a new one is
        // stored, so the map always writes into the bundle that onCreate reads back.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    /**
     * Call onResume() on the MapView when it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Call onPause() on the MapView when it pauses.
     */
    @Override
    protected void onPause() {
        // The map is paused before super.onPause and destroyed before super.onDestroy, the reverse
        // of the order used on resume.
        mapView.onPause();
        super.onPause();
    }

    /**
     * Call onDestroy() on the MapView when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
    
    /**
     * Constants shared by the coordinate conversion below.
     */
    public final double pi = 3.14159265358979324;
    public final double semiMajorAxis = 6378245.0;
    public final double ee = 0.00669342162296594323;
    
    /**
     * The offsets are computed at the point shifted by 105 degrees of longitude and 35 of
     * latitude, turned from distance into degrees, and added to the input. Any input point gets
     * shifted; there is no range check.
     */
    public LatLng gps84_To_Gcj02(LatLng latLng) {
        double lat = latLng.latitude;
        double lon = latLng.longitude;
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        // magic becomes 1 - ee·sin²(lat). At the site's latitude of about 22.29 degrees, sin is
        // about 0.379, so magic is about 1 - 0.00669·0.144 ≈ 0.99904.
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The latitude offset is divided by the meridian radius, a(1-ee)/magic^1.5, and the
        // longitude offset by the parallel radius, a/√magic·cos(lat), each times pi/180, which
        // turns distance into degrees.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        LatLng latLng2 = new LatLng(lat + dLat, lon + dLon);
        return latLng2;
    }
    
    /**
     * Returns the raw latitude offset, a polynomial in the shifted coordinates plus sine terms,
     * before it is scaled into degrees.
     */
    public double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }
    
    /**
     * Returns the raw longitude offset in the same form. Unlike transformLat, its later sine terms
     * depend only on x.
     */
    public double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0
                * pi)) * 2.0 / 3.0;
        return ret;
    }
}
