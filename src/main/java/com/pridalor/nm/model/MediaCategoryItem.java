/*
 * Gson-mapped media category record whose JSON keys come from the SerializedName annotations;
 * MediaItem and MediasItem call its copy constructor when they clone their category lists.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.SerializedName;

public class MediaCategoryItem {
    @SerializedName("MasterCategoryId") public int masterCategoryId;
    @SerializedName("CategoryId") public int categoryId;
    @SerializedName("Title") public String title;
    @SerializedName("Sequence") public int sequence;

    public MediaCategoryItem(MediaCategoryItem mi) {
        this.categoryId = mi.categoryId;
        // new String throws NullPointerException when the source title is null.
        this.title = new String(mi.title);
        this.sequence = mi.sequence;
    }
}
