/*
 * Holds a media list and a category list; the copy constructor deep-copies both through the
 * element types' copy constructors.
 */
package com.pridalor.nm.model;

import java.util.ArrayList;

public class MediasItem {
    public ArrayList<MediaItem> mediasArray;
    public ArrayList<MediaCategoryItem> mediaCategories;

	public MediasItem() {
	}
	
	public MediasItem( MediasItem mi ) {
		// A null source list stays null in the copy, while an empty one gives a new empty list.
		if( mi.mediasArray != null ) {
			this.mediasArray = new ArrayList<MediaItem>();
			for( MediaItem MediaItem : mi.mediasArray )
				this.mediasArray.add( new MediaItem(MediaItem) );
		}
		
		if( mi.mediaCategories != null ) {
			this.mediaCategories = new ArrayList<MediaCategoryItem>();
			for( MediaCategoryItem MediaCategoryItem : mi.mediaCategories )
				this.mediaCategories.add( new MediaCategoryItem(MediaCategoryItem) );
		}
	}

}
