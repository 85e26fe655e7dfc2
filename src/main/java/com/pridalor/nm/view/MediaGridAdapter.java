/*
 * Binds each entry of the grid view's filtered media list to a row holding a header area and a
 * nested RecyclerView for that entry's media. getView sizes and fills the header from the grid's
 * oneColumnGrid and oneCategoryGrid flags and the item's category count. It then gives the row's
 * RecyclerView a new LinearLayoutManager and MediaGridRowAdapter. RecyclerViews and row adapters
 * are kept in two public maps keyed by list position, and the RecyclerView map is passed to every
 * row adapter. cleanup releases the row adapters and then empties and nulls both maps.
 */
package com.pridalor.nm.view;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.util.Lib;

import java.util.HashMap;

public class MediaGridAdapter extends ArrayAdapter<MediasItem> {
	
	int currentViewIndex;
	boolean onFirstOrLastView;
	
	MediaGridView mediaGridView;
	/**
	 * Position-keyed registry of row RecyclerViews, shared by reference with each
	 * MediaGridRowAdapter built in getView; binding the same position again overwrites its entry.
	 */
	public HashMap<Integer, RecyclerView> recyclerVM;
	public HashMap<Integer, MediaGridRowAdapter> mediaGridRowAdapterM;
	
	/**
	 * Position of the row most recently bound, set at the start of each getView call.
	 */
	int mPosition;	
	Typeface font;
	int maxViewCnt;
	int displayWidth;
	
		
	public MediaGridAdapter(MediaGridView mediaGridViewArg) {
    	super(Globals.currentActivity, R.layout.medialistrow, mediaGridViewArg.filteredMediaList);
    	mediaGridView = mediaGridViewArg;
    	
    	currentViewIndex = 0;
    	onFirstOrLastView = false;
    	
    	recyclerVM = new HashMap<Integer, RecyclerView>();
    	mediaGridRowAdapterM = new HashMap<Integer, MediaGridRowAdapter>();

		// Loaded once from the asset named by the DefaultFont string and reused for every header
		// label.
		font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), Globals.currentActivity.getString(R.string.DefaultFont));  
	}
	

	/**
	 * Calls cleanup on each stored row adapter, then clears and nulls both maps, so it belongs
	 * after the last getView call.
	 */
	public void cleanup() {	
		for (MediaGridRowAdapter mediaGridRowAdapter : mediaGridRowAdapterM.values()) { mediaGridRowAdapter.cleanup(); };
		recyclerVM.clear(); mediaGridRowAdapterM.clear();
		recyclerVM = null; mediaGridRowAdapterM = null;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	// A recycled row keeps the heights, texts and layout rules an earlier position gave it,
    	// which is why the branches below set each height and rule explicitly.
    	if (convertView == null) {
    		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
    		convertView = inflater.inflate(R.layout.medialistrow, parent, false);    	
    	}    	
    	    	
    	try { 		
    		mPosition = position;
    		currentViewIndex = 0;
    		MediasItem mediasItem = mediaGridView.filteredMediaList.get(mPosition);
    		
        	if (mediasItem != null) {
            	maxViewCnt = mediasItem.mediasArray.size();             	
            	
            	// One-column grids show no header: its container is collapsed to zero height.
            	if (mediaGridView.oneColumnGrid) {
	            	RelativeLayout mediaListHeaderRowRL = (RelativeLayout) convertView.findViewById(R.id.mediaListHeaderRowRL);
	            	mediaListHeaderRowRL.getLayoutParams().height = 0;        	            	
            	}
            	else {
	        		View masterCategoryNameV = (View) convertView.findViewById(R.id.masterCategoryNameV);
	        		View masterCategoryNameBelowV = (View) convertView.findViewById(R.id.masterCategoryNameBelowV);
		        	TextView masterCategoryNameTV = (TextView) convertView.findViewById(R.id.masterCategoryNameTV);
		        	masterCategoryNameTV.setTypeface(font, Typeface.BOLD);
		        	masterCategoryNameTV.setTextSize(16);
		        		
		        	String masterCategoryStr = "";
		    		// The master label shows the first title only for exactly two categories. For
		    		// any other count it collapses, and its spacers get the converted value of 5
		    		// in a one-category grid, or 0 otherwise.
		    		if (mediasItem.mediaCategories.size() == 2 ) { 
		    			masterCategoryStr = mediasItem.mediaCategories.get(0).title;        	        	  
		        		masterCategoryNameTV.getLayoutParams().height = Lib.convertDpToPixel(Globals.currentActivity, 30);
		        		masterCategoryNameV.getLayoutParams().height = Lib.convertDpToPixel(Globals.currentActivity, 5);
		        		masterCategoryNameBelowV.getLayoutParams().height = 0;
		    		}
		    		else {
		    			masterCategoryNameTV.getLayoutParams().height = 0;
		    			if (mediaGridView.oneCategoryGrid) {
		        			masterCategoryNameV.getLayoutParams().height = Lib.convertDpToPixel(Globals.currentActivity, 5);
		        			masterCategoryNameBelowV.getLayoutParams().height = Lib.convertDpToPixel(Globals.currentActivity, 5);		    				
		    			}
		    			else {
		        			masterCategoryNameV.getLayoutParams().height = 0;
		        			masterCategoryNameBelowV.getLayoutParams().height = 0;		    				
		    			}
		    		}		    		
		    		masterCategoryNameTV.setText(masterCategoryStr); 
		    	        	
		        	TextView categoryNameTV = (TextView) convertView.findViewById(R.id.categoryNameTV);
		        	categoryNameTV.setTextSize(16);
		        	// Label and arrow are reset to their visible heights first, so a row collapsed
		        	// for an earlier item is restored.
		        	categoryNameTV.getLayoutParams().height = Lib.convertDpToPixel(mediaGridView.getActivity(), 25);		        	
		        	ImageView mediaGridCategoryArrowIV = (ImageView) convertView.findViewById(R.id.mediaGridCategoryArrowIV);
		        	mediaGridCategoryArrowIV.getLayoutParams().height = Lib.convertDpToPixel(mediaGridView.getActivity(), 12);	        	
		    	
		    		// Two categories with an empty second title leave nothing to show, so label
		    		// and arrow collapse.
		    		if (mediasItem.mediaCategories.size() == 2) { 
		    			if (mediasItem.mediaCategories.get(1).title.equals("")) {
			        		categoryNameTV.getLayoutParams().height = 0;
			        		mediaGridCategoryArrowIV.getLayoutParams().height = 0;
		    			}
		    		}
		    		else {
		        		categoryNameTV.getLayoutParams().height = Lib.convertDpToPixel(mediaGridView.getActivity(), 25);
		        		mediaGridCategoryArrowIV.getLayoutParams().height = Lib.convertDpToPixel(mediaGridView.getActivity(), 12);
		    		}
		    		
		    		String categoryStr = "";
		        	// An anchor of 0 clears the RIGHT_OF rule, so in a one-category grid the bold
		        	// first title no longer sits after the arrow.
		        	if (mediaGridView.oneCategoryGrid) {    	        		
		        		categoryStr = mediasItem.mediaCategories.get(0).title;
		        		
			        	RelativeLayout subCategoryNameRL = (RelativeLayout) convertView.findViewById(R.id.subCategoryNameRL); 
			        	subCategoryNameRL.setBackgroundColor(mediaGridView.getResources().getColor(R.color.mediaSectionMainHeaderBgColor));
		        		
		        		TextView oneCategoryNameTV = (TextView) convertView.findViewById(R.id.categoryNameTV); 
		        		oneCategoryNameTV.setBackgroundColor(mediaGridView.getResources().getColor(R.color.mediaSectionMainHeaderBgColor));
			        	oneCategoryNameTV.setTypeface(font, Typeface.BOLD);
			        	RelativeLayout.LayoutParams oneCategoryNameTVParams = (RelativeLayout.LayoutParams) oneCategoryNameTV.getLayoutParams();
			        	oneCategoryNameTVParams.addRule(RelativeLayout.RIGHT_OF, 0);		        			        	
			        	oneCategoryNameTV.setLayoutParams(oneCategoryNameTVParams);					        	
			        	oneCategoryNameTV.setText(categoryStr);	    	
		        	}
		        	else {    	        	
		        		// Shows the second title for two categories, the first for one, and
		        		// nothing for other counts; RIGHT_OF is re-added because a recycled row
		        		// may have had it cleared.
		        		if ( mediasItem.mediaCategories.size() == 2 )    		
		        			categoryStr = mediasItem.mediaCategories.get(1).title;        	        	  
		        		else {
		        			 if ( mediasItem.mediaCategories.size() == 1 )  {  
		        				 categoryStr = mediasItem.mediaCategories.get(0).title; 
		        			 }
		        		}
			        	categoryNameTV.setTypeface(font, Typeface.BOLD_ITALIC);	        	
			        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryNameTV.getLayoutParams();
			        	params.addRule(RelativeLayout.RIGHT_OF, R.id.mediaGridCategoryArrowIV);
			        	categoryNameTV.setLayoutParams(params);
			        	categoryNameTV.setText(categoryStr);
		        	}
            	}
	                	
	            RelativeLayout mediaListRowRL = (RelativeLayout) convertView.findViewById(R.id.mediaListRowRL);
	            
	            RecyclerView recyclerView = (RecyclerView) mediaListRowRL.findViewById(R.id.mediaRowRV);
	            // A one-column row takes the Lib.getHeight display height minus the converted
	            // values of 35 and 50; other rows take the grid's cellHeight.
	            if (mediaGridView.oneColumnGrid) {
	            	int height = Lib.getHeight(mediaGridView.getActivity().getWindowManager().getDefaultDisplay()); 
	                height = height - Lib.converDpToPixel(mediaGridView.getActivity(), 35);
	                height = height - Lib.converDpToPixel(mediaGridView.getActivity(), 50);
	                recyclerView.getLayoutParams().height = height;
	            }
	            else 
	            	recyclerView.getLayoutParams().height = mediaGridView.cellHeight;
	            
	            recyclerVM.put(new Integer(position), recyclerView);   	    
	
	            recyclerView.setHasFixedSize(true);	    	
	            // 0 is the horizontal orientation, so rows scroll sideways unless the grid has one
	            // column.
	            int orienMode = 0;
	            if (mediaGridView.oneColumnGrid)
	            	orienMode = OrientationHelper.VERTICAL;
	            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mediaGridView.getActivity(), orienMode, false);	        	
	            recyclerView.setLayoutManager(mLayoutManager);
	            
	            // A new row adapter is built on every bind and replaces any adapter stored for
	            // this position.
	            MediaGridRowAdapter simpleAdapter = new MediaGridRowAdapter(mediaGridView, recyclerVM, position);
	            recyclerView.setAdapter(simpleAdapter);
	            mediaGridRowAdapterM.put(new Integer(position), simpleAdapter);
	        	simpleAdapter.notifyDataSetChanged();    	    	        	
        	}        	
    	}
    	catch (Exception exc) {
		}    		
    	catch (Throwable th) { 
    	}    	
		// Any exception or error thrown while binding is caught above and ignored, so the returned
		// row may be only partly filled.
		return convertView;
    }

}
