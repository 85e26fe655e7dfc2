/*
 * Shows one event location as a red marker on a map, lets the user switch between map and
 * satellite views, and opens the maps app for directions from the device's position. onCreate
 * reads lat and lon extras into eventLat and eventLon and centres the marker through gotoLocation;
 * the footer buttons close the screen, open the type dialog or start showGetDirections.
 * showGetDirections registers a GeoUpdateHandler; on the first fix it stops updates, removes the
 * progress view and launches a directions intent. onDestroy removes any registered handler, and
 * directions builds a directions web-service URL for GoogleParser.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapViewActivity extends MapActivity {

	//data members
	public double eventLat;
	/**
	 * Degrees as read from the intent; they stay 0.0 when no extras are passed, and missing keys
	 * also read as 0.0.
	 */
	public double eventLon;

	public MapView mapView;
    private MapController mapController;
	private LocationManager locationManager;
	/**
	 * Kept so that a repeated directions request and onDestroy can unregister the listener
	 * registered before.
	 */
	private GeoUpdateHandler geoUpdateHandler;
    private boolean firstLocation = true;
    /**
     * Index of the checked map type: 0 is the plain map and 1 is satellite, in the order of
     * mapTypes.
     */
    int mapTypesIndex;
	List<String> mapTypes;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listvieweventmap);
		
	    TextView tv = (TextView)findViewById(R.id.eventMapnameSubMainList2TV);
      tv.setText(this.getString(R.string.EVENT_DETAIL_LBL));
		Typeface font = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.DefaultFont));
		tv.setTypeface(font);
     
     String mapApiKey = "YOUR_MAPS_API_KEY";
     // The map is built in code and added to the RelativeLayout, starting in plain mode at zoom
     // level 17.
     mapView = new MapView(this, mapApiKey);
     mapView.setClickable(true);
     mapView.setLayoutParams( new LinearLayout.LayoutParams(
    		 LinearLayout.LayoutParams.WRAP_CONTENT,
    		 LinearLayout.LayoutParams.WRAP_CONTENT));
     
     RelativeLayout mapParentRL = (RelativeLayout)findViewById(R.id.eventMapmapViewParentRL);
          
     mapParentRL.addView(mapView);
     
     mapView.setBuiltInZoomControls(false);
     mapView.setSatellite(false);
     
     mapController = mapView.getController();
     mapController.setZoom(17);

     // extract parameters from this call
     Bundle extras = getIntent().getExtras();

     // Without extras no marker is placed and the map is not moved.
     if (extras != null) {
       eventLat =  extras.getDouble("lat");
       eventLon = extras.getDouble("lon");

       gotoLocation();

       // Refresh the map
       mapView.invalidate();
     }
               
         final Button cancelBtn = (Button) findViewById(R.id.eventMapButtonEventSendCancel);
         // Each footer button shows the pressed drawable on touch down and restores the normal one
         // on touch up before acting.
         cancelBtn.setOnTouchListener(new OnOneTouchListener() {

          public boolean onOneTouchDown(View v, MotionEvent event) {
          	cancelBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
              return true;
          }
          public boolean onOneTouchUp(View v, MotionEvent event) {
          	cancelBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
          	finish();

              return true;
          }
          
         });

         final Button typeBtn = (Button) findViewById(R.id.eventMapButtonEventFooterCenter);
         typeBtn.setOnTouchListener(new OnOneTouchListener() {

          public boolean onOneTouchDown(View v, MotionEvent event) {
          	typeBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
              return true;
          }
          public boolean onOneTouchUp(View v, MotionEvent event) {
          	typeBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
          	showTypeDialog();
              return true;
          }
          
         });

         final Button directionsBtn = (Button) findViewById(R.id.eventMapButtonEventFooterRight);
         directionsBtn.setOnTouchListener(new OnOneTouchListener() {

          public boolean onOneTouchDown(View v, MotionEvent event) {
          	directionsBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
              return true;
          }
          public boolean onOneTouchUp(View v, MotionEvent event) {
          	directionsBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
          	showGetDirections();
              return true;
          }
          
         });
	}


	
	@Override
	protected void onDestroy() {
		if (locationManager != null && geoUpdateHandler != null) {
			// Both must be set, as they are only created once the directions button has been used.
			locationManager.removeUpdates(geoUpdateHandler);
		}
		super.onDestroy();
	}

	// Return to the home view
	public void homeBtnCB(View v) {
		setResult(1);
		finish();
	}

	
	public void gotoLocation() {
		// GeoPoint takes integer microdegrees, so 37.42 becomes 37420000; the cast drops any
		// digits beyond the sixth decimal.
		GeoPoint point = new GeoPoint(
	   		  (int)(eventLat*1e6),
	   		(int)(eventLon*1e6));

		mapController.animateTo(point);

		Drawable userPic = getResources().getDrawable(R.drawable.mm_20_red);
		MyItemizedOverlay userPicOverlay = new MyItemizedOverlay(userPic);
		OverlayItem overlayItem = new OverlayItem(point, "", null);
		userPicOverlay.addOverlay(overlayItem);
		// A new overlay is appended on each call, so calling gotoLocation again adds another
		// marker rather than moving the old one.
		mapView.getOverlays().add(userPicOverlay);

   }
	
	@Override
  protected boolean isRouteDisplayed() {
      return false;
  }
	
 	/**
 	 * 	Display a dialog for all maps types that can be displayed
 	 */
    void showTypeDialog()
    {
    	//Get the map types to be displayed
    	mapTypes = new ArrayList<String>(
    			Arrays.asList(
		    		  this.getString(R.string.MAP_LBL),
		    		  this.getString(R.string.MAP_SATELLITE_TYPE_LBL)
    		));
    		
    	// The first entry, the plain map, is always the preselected choice, matching the reset of
    	// mapTypesIndex to 0.
    	List<Boolean> isSets = new ArrayList<Boolean>(Arrays.asList(
			    	true,
			    	false
					));

		mapTypesIndex = 0;

    	RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				View selectedRb = rg.findViewById(checkedId);
				// The checked radio button's tag is read as an Integer and used as the index into
				// mapTypes.
				mapTypesIndex = (Integer)selectedRb.getTag();										
			}
			
		};
    
        // YES button
        OnOneClickListener positiveButton = new OnOneClickListener() {
        	public void onOneClick(View v) {
							// Satellite mode is changed only when it differs from the chosen type;
							// the dialog itself comes from the button's tag.
							if (mapTypesIndex == 0) {
								if (mapView.isSatellite()) {
									mapView.setSatellite(false);
								}
							}
							else {
								if (!mapView.isSatellite()) {
									mapView.setSatellite(true);
								}
							}
		        			
							//Close the dialog
	        	Dialog dialog = (Dialog)v.getTag();
				dialog.dismiss();

        	} 
        };
       
       Lib.ShowRadioListDialog(
       		MapViewActivity.this,
       		null,
    				this.getString(R.string.OK_LBL),
    				this.getString(R.string.CANCEL_LBL),
     				mapTypes,
     				isSets,
     				checkChangeListener,
     				positiveButton,
       		null);
   }
    
  void showGetDirections() {

    locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
 	 // A null provider means no location source is usable, so an alert is shown and no listener is
 	 // registered.
 	 String providerStr = Lib.getLocationServiceBestProvider(locationManager);
 		
  	 // Display progress view, find location, display maps app
 	 firstLocation = true;
 	 if (providerStr != null) {
	    if (geoUpdateHandler != null) {
	        locationManager.removeUpdates(geoUpdateHandler);
	    }
	    geoUpdateHandler = new GeoUpdateHandler();
	    // Zero time and distance ask for updates as often as the provider gives them; the progress
	    // view stays until a fix or a disabled provider arrives.
	    locationManager.requestLocationUpdates(providerStr, 0, 0, geoUpdateHandler);
			  Lib.ShowProgress(MapViewActivity.this);
	 }
 	 else {
		   Lib.ShowSimpleAlertDialog(
		  this,
		  null,
		  getString(R.string.locationServicesNotAvailableErrorMsg),
		  getString(R.string.OK_LBL));
 	 }

 }
    


  public Route directions(GeoPoint start, GeoPoint dest) {
        String jsonURL = 
	  	"http://maps.googleapis.com/maps/api/directions/json?";
        StringBuffer sBuf = new StringBuffer(jsonURL);
        sBuf.append("origin=");
        // Microdegrees are turned back into degrees, so 37420000 becomes 37.42, for the origin and
        // destination query parameters.
        sBuf.append(((double)start.getLatitudeE6()) / 1.0E6);
        sBuf.append(',');
        sBuf.append(((double)start.getLongitudeE6()) / 1.0E6);
        sBuf.append("&destination=");
        sBuf.append(((double)dest.getLatitudeE6()) / 1.0E6);
        sBuf.append(',');
        sBuf.append(((double)dest.getLongitudeE6()) / 1.0E6);
        sBuf.append("&sensor=true&mode=driving");

        // The finished URL is passed to GoogleParser, and its parse result is returned as the
        // Route.
        Parser parser = new GoogleParser(sBuf.toString());

        Route route = parser.parse();

        return route;
    }


	public class GeoUpdateHandler implements LocationListener {

	  public void onLocationChanged(Location loc) {
	 	 // Updates are removed on the first fix, so only one maps intent is started per request.
	 	 if (firstLocation)
	 	 {
	      locationManager.removeUpdates(this);

		   Lib.RemoveProgress();

		     // Display the google map application
		     String uri = String.format(Locale.ENGLISH,
		     	"http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
		     	 loc.getLatitude(),
		     	 loc.getLongitude(),
		     	 eventLat,
		     	 eventLon);

		     Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
		    				                      Uri.parse(uri));
		     // The intent names the maps app's activity directly, so startActivity fails if that
		     // package is not installed.
		     intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		     startActivity(intent);
	 	 }
	  }

	  public void onProviderDisabled(String provider) {
			  // If the provider is turned off while waiting, the progress view is removed and the
			  // same unavailability alert is shown.
			  Lib.RemoveProgress();
		   Lib.ShowSimpleAlertDialog(
		  MapViewActivity.this,
		  null,
		  getString(R.string.locationServicesNotAvailableErrorMsg),
		  getString(R.string.OK_LBL));
	  }

	  public void onProviderEnabled(String provider) { }

	  public void onStatusChanged(String provider, int status, Bundle extras) { }
	}
}
