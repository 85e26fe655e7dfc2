/*
 * Gson-mapped media record with its own category list. The copy constructor copies the scalar and
 * String fields directly, then rebuilds categoryItems element by element through
 * MediaCategoryItem's copy constructor, so the copy and the source never share that list or its
 * items.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MediaItem {
	// constructor
	public MediaItem() {
	}
	
	// copy constructor
    public MediaItem( MediaItem mi ) {
        this.mediaId = mi.mediaId;
        this.templateId = mi.templateId;
        this.mediaType = mi.mediaType;
        this.title = mi.title;
        this.lengthInSec = mi.lengthInSec;
        this.id = mi.id;
        this.sequence = mi.sequence;
        this.shareDisabled = mi.shareDisabled;

        // A null category list stays null in the copy rather than becoming an empty list.
        if( mi.categoryItems != null ) {
            this.categoryItems = new ArrayList<MediaCategoryItem>();
            for( MediaCategoryItem mci : mi.categoryItems )
            	this.categoryItems.add(new MediaCategoryItem(mci));
           }
    }
	
	@SerializedName("MediaId") public int mediaId;
	@SerializedName("TemplateId") public int templateId;
	@SerializedName("MediaType") public String mediaType;
	@SerializedName("Title") public String title;
	@SerializedName("LengthInSec") public int lengthInSec;
	@SerializedName("Id") public String id;
	@SerializedName("Sequence") public int sequence;
	@SerializedName("ShareDisabled") public int shareDisabled;
	/**
	 * Without a SerializedName annotation, Gson maps this by its field name, categoryItems.
	 */
	public ArrayList<MediaCategoryItem> categoryItems;
}
