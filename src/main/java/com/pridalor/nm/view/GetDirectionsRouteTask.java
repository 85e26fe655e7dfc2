package com.pridalor.nm.view;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.pridalor.nm.R;
import com.pridalor.nm.util.Lib;

class GetDirectionsRouteTask extends AsyncTask<Object,Void,Void> {
	MapViewActivity  activity;
	GeoPoint         origin;
	GeoPoint         dest;
	RouteOverlay     routeOverlay;
	
	public GetDirectionsRouteTask(MapViewActivity activity,
			                      GeoPoint       origin,
			                      GeoPoint       dest) {
		super();
		this.activity = activity;
		this.origin   = origin;
		this.dest     = dest;
	}
		
	@Override
	protected Void doInBackground(Object... args) {
		Route  route = activity.directions(origin, dest);
		routeOverlay = new RouteOverlay(route, Color.BLUE);
		return null;
	}	 
	
	@Override
    protected void onPostExecute(Void v) {
         // Runs on the UI thread, so the map and dialog work is done here rather than in
         // doInBackground.
         activity.mapView.getOverlays().add(routeOverlay);
         activity.mapView.invalidate();
         
         Lib.RemoveProgress();
         
         Lib.ShowSimpleAlertDialog(activity,
         		                   activity.getString(R.string.googleRouteCopyrightTitle),
         		                   routeOverlay.getCopyright(),
        		                   activity.getString(R.string.OK_LBL));
    }   

}
