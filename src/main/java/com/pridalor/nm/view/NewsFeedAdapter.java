/*
 * Builds rows for the news feed view's article list and picks a header layout or an article layout
 * for each item from its isHeader flag. Article rows show title and date, and header rows show
 * only the title. Both use the typeface loaded once in the constructor.
 */
package com.pridalor.nm.view;

import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.NewsFeedArticleItem;
import com.pridalor.nm.util.Lib;

public class NewsFeedAdapter extends ArrayAdapter<NewsFeedArticleItem> {
	
	Typeface font;	
	
    NewsFeedView newsFeedView;
	int displayWidth;
	
	public NewsFeedAdapter(NewsFeedView newsFeedViewArg) {
    	super(Globals.currentActivity, R.layout.newsfeedlistrow, newsFeedViewArg.newsfeedArticleList);
    	font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), Globals.currentActivity.getString(R.string.DefaultFont));   	
    	
    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay(); 
    	displayWidth = Lib.getWidth(display);
		newsFeedView = newsFeedViewArg;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();    	
    	View rowView = null;
    	
    	// This lookup sits outside the try, so an out-of-range position throws to the caller
    	// instead of being ignored.
    	NewsFeedArticleItem newsfeedArticleListItem = newsFeedView.newsfeedArticleList.get(position);    	
    	
    	try { 
    		// A new view is inflated on every call rather than reusing convertView, so a row never
    		// carries the views of the other layout.
    		if (newsfeedArticleListItem.isHeader == false)
        		rowView = (View) inflater.inflate(R.layout.newsfeedlistrow, parent, false);  
        	else
        		rowView = (View) inflater.inflate(R.layout.newsfeedlistrowheader, parent, false);  
        	    	
    		if (newsfeedArticleListItem.isHeader == false) {
	        	TextView newsfeedList1TV = (TextView) rowView.findViewById(R.id.newsfeedList1TV);
	        	newsfeedList1TV.setTypeface(font);    	 
	        	newsfeedList1TV.setText(newsfeedArticleListItem.title);     		        	
	        	TextView newsfeedList2TV = (TextView) rowView.findViewById(R.id.newsfeedList2TV);
	        	newsfeedList2TV.setTypeface(font);
	        	newsfeedList2TV.setText(newsfeedArticleListItem.date); 
    		}
    		else {
    	    	TextView newsfeedHeaderRowTV = (TextView) rowView.findViewById(R.id.newsfeedHeaderRowTV);
    	    	newsfeedHeaderRowTV.setTypeface(font);
    	    	newsfeedHeaderRowTV.setText(newsfeedArticleListItem.title);         			    			    			
    		}
 			
    	}
    	catch (Throwable th) { }
		
		// Errors inside the try are ignored, so the result is null if inflation failed, or else a
		// partly filled row.
		return rowView;
	}     
       
	
}
