package com.pridalor.nm.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Banner {
	public int mAutoSlideDelaySec;
	public int mExternalWeb;
	public int mAnimateSpeedSec;
	public String mUrl;
	public int mSequence;
	public String mFile;
	public int mBannerWidth;
	public int mBannerHeight;
	public int mBorderLineTop;
	public int mBorderLineBottom;
	public int mBannerTopOffsetPixels;
	public List<Integer> mBorderLineTopColor;
	public List<Integer> mBorderLineBottomColor;
	public int mBannerType;
	float mTopOffsetPercent;

	public Banner(JSONObject row) {

		super();
		// Any exception, such as a key holding a non-number, is logged and stops parsing, so the
		// fields after it keep Java defaults of 0 or null.
		try {
			if (!row.isNull("AutoSlideDelaySec")) {
				mAutoSlideDelaySec = row
						.getInt("AutoSlideDelaySec");
			} else {
				mAutoSlideDelaySec = 0;
			}

			if (!row.isNull("ExternalWeb")) {
				mExternalWeb = row.getInt("ExternalWeb");
			} else {
				mExternalWeb = 0;
			}

			if (!row.isNull("AnimateSpeedSec")) {
				mAnimateSpeedSec = row
						.getInt("AnimateSpeedSec");
			} else {
				mAnimateSpeedSec = 0;
			}

			if (!row.isNull("Url")) {
				mUrl = row.getString("Url");
				if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
					mUrl = "http://" + mUrl;
			} else {
				mUrl = "";
			}

			if (!row.isNull("Sequence")) {
				mSequence = row.getInt("Sequence");
			} else {
				mSequence = 0;
			}

			if (!row.isNull("File")) {
				mFile = row.getString("File");

			} else {
				mFile = "";
			}

			if (!row.isNull("BannerWidth")) {
				mBannerWidth = row.getInt("BannerWidth");
			} else {
				mBannerWidth = 0;
			}

			if (!row.isNull("BannerHeight")) {
				mBannerHeight = row.getInt("BannerHeight");
			} else {
				mBannerHeight = 0;
			}

			if (!row.isNull("BorderLineTop")) {
				mBorderLineTop = row.getInt("BorderLineTop");
			} else {
				mBorderLineTop = 0;
			}

			if (!row.isNull("BorderLineBottom")) {
				mBorderLineBottom = row.getInt("BorderLineBottom");
			} else {
				mBorderLineBottom = 0;
			}
			
			if (!row.isNull("BannerTopOffsetPixels")) {
				mBannerTopOffsetPixels = row.getInt("BannerTopOffsetPixels");
			} else {
				mBannerTopOffsetPixels = 0;
			}
			
			// The color lists are created only when their key is present, so in both constructors
			// they otherwise stay null.
			if (!row.isNull("BorderLineTopColor")) {
				JSONArray jsonArray = row
						.getJSONArray("BorderLineTopColor");
				mBorderLineTopColor = new ArrayList<Integer>();
				if (jsonArray != null) {
					int len = jsonArray.length();
					for (int k = 0; k < len; k++) {
						// Each element must already be an Integer; a string or double element
						// throws ClassCastException and ends parsing through the catch below.
						mBorderLineTopColor.add((Integer) jsonArray.get(k));
					}
				}
			}
			
			if (!row.isNull("BorderLineBottomColor")) {
				JSONArray jsonArray = row
						.getJSONArray("BorderLineBottomColor");
				mBorderLineBottomColor = new ArrayList<Integer>();
				if (jsonArray != null) {
					int len = jsonArray.length();
					for (int k = 0; k < len; k++) {
						mBorderLineBottomColor.add((Integer) jsonArray.get(k));
					}
				}
			}
			
			if (!row.isNull("Type")) {
				mBannerType = row.getInt("Type");
			} else {
				mBannerType = 0;
			}
			
		} catch (Exception ex) {
			Log.e("Json", ex.getMessage());
		}
	}

	public Banner() {
		super();
		mAutoSlideDelaySec = 0;
		mExternalWeb = 0;
		mAnimateSpeedSec = 0;
		mUrl = "";
		mSequence = 0;
		mFile = "";
		mBorderLineTop = 0;
		mBorderLineBottom = 0;
		mBannerTopOffsetPixels = 0;
		mBannerType = 0;
		// mTopOffsetPercent is assigned only here; the JSON constructor leaves it at the Java
		// default of 0.
		mTopOffsetPercent = 0;
	}
	
	/**
	 * Requires mUrl and mFile to be non-null on this object; float offsets are compared exactly.
	 */
	public boolean equals(Banner obj){
		if(obj == null)
			return false;
		if(mAnimateSpeedSec == obj.mAnimateSpeedSec
				&& mAutoSlideDelaySec == obj.mAutoSlideDelaySec
				&& mBannerWidth == obj.mBannerWidth && mBannerHeight == obj.mBannerHeight
				&& mUrl.equals(obj.mUrl) && mFile.equals(obj.mFile)
				&& mSequence == obj.mSequence && mBannerType == obj.mBannerType
				&& mTopOffsetPercent == obj.mTopOffsetPercent)
			return true;
		else
			return false;
	}
}
