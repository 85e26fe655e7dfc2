package com.pridalor.nm.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.VideoListItem;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class VideosListAdapter extends ArrayAdapter<VideoListItem>
{
	//variables
	Bitmap bitmap = null;
	int displayWidth;

	Typeface font = Typeface.createFromAsset(Globals.currentActivity.getAssets(),
			Globals.currentActivity.getString(R.string.DefaultFont));

	VideoListView videoListView;
	
	//constructor
	public VideosListAdapter(VideoListView videoListViewArg)
	{
		super(Globals.currentActivity, R.layout.videolistrow, videoListViewArg.videoList);
		
		//get the display width
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
		displayWidth = Lib.getWidth(display);
		
		videoListView = videoListViewArg;
	}
	

	
	//customized getView() method that fires upon view load
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
		// A fresh row is inflated on every call and convertView is ignored, so each call starts
		// its own lookup and possibly its own download thread.
		View row = inflater.inflate(R.layout.videolistrow, parent, false);
		
		try
		{
			final VideoListItem videoListItem = videoListView.videoList.get(position);
			
			TextView tv = (TextView)row.findViewById(R.id.VideoListVideoName2TV);
			tv.setTypeface(font);
			tv.setText(videoListItem.title);
			
			tv = (TextView)row.findViewById(R.id.VideoListVideoNameTV);
			tv.setTypeface(font);
			tv.setText(videoListItem.title);

			tv = (TextView)row.findViewById(R.id.VideoListLengthTV);
			tv.setTypeface(font);
			
			tv = (TextView)row.findViewById(R.id.VideoListLengthAmountTV);
			tv.setTypeface(font);
			
			// length is parsed as whole seconds; a non-numeric value throws and the catch below
			// leaves the row with only the titles and font set.
			int totalSeconds = Integer.parseInt(videoListItem.length);
			// Equivalent to totalSeconds % 60 for non-negative input; e.g. 125 gives 125 - 120 = 5
			// seconds.
			int seconds = totalSeconds - (totalSeconds / 60 * 60);//number of seconds not enough to make a minute
			String zeroSeconds = "";
			
			if (seconds < 10) //prepend a zero for times where seconds is a single digit
				zeroSeconds = "0";
			
			// Minutes are not capped at 59, so 3725 seconds shows as "62:05" rather than hours.
			tv.setText(Integer.toString(totalSeconds / 60) + ":" + zeroSeconds + Integer.toString(seconds));

			//retrieve the image from disk if it's there
			bitmap = Lib.readFileIntoBitmap(Globals.currentActivity, videoListItem.thumbnailId + ".png");
			
			if (bitmap == null)
			{
				//set a placeholder row height until the image arrives
				setRowHeight(row);
				
				//else, retrieve the image from the internet and save it and thread it
				Thread loadThumbnail = new Thread()
				{						
					public void run()
					{
						// The thumbnail id is inserted into the URL unescaped and is also the
						// cache file name, so the same id must be used for both.
						String imageUrl = "http://img.youtube.com/vi/" + videoListItem.thumbnailId + "/0.jpg";
						Bitmap bitmap = null;
						
						try
						{
							bitmap = BitmapFactory.decodeStream((InputStream)new URL(imageUrl).getContent());
						}
						catch(MalformedURLException e) 
						{
							bitmap = null;
						}
						catch(IOException e)
						{
							bitmap = null;
						}
						
						//save the bitmap file for offline caching
						if (bitmap != null)
						{
							// Saving first means the next getView for this item reads it from disk
							// instead of downloading again.
							Lib.saveBitmapFile(Globals.currentActivity, bitmap, videoListItem.thumbnailId + ".png");
							
							//callback to main thread
							class RunnableWithArgs implements Runnable
							{
								View _view;
								Bitmap _bitmap;
								
								public RunnableWithArgs(View v, Bitmap b)
								{
									_view = v;
									_bitmap = b;
								}
								
								@Override
								public void run()
								{
									displayBitmap(_view, _bitmap);
									// The runnable's reference is cleared on the UI thread after
									// display; the bitmap is captured in the runnable instead of
									// read from a shared field.
									_bitmap = null;
								}
							}
							
							//get the main thread and call the callback
							Activity activity = videoListView.getActivity();
							if (activity != null)
								activity.runOnUiThread(new RunnableWithArgs(row, bitmap));
						}
					}
				};
				
				loadThumbnail.start();
			}
			else
			{
				displayBitmap(row, bitmap);
				bitmap = null;
			}
			
			//set the share button handler
			Button b = (Button)row.findViewById(R.id.videoListShareTouchBtn);
			
			if (videoListView.displayShareButton && !videoListItem.shareDisabled)
			{
				
				b.setOnClickListener(new OnOneClickListener()
				{
					
					@Override
					public void onOneClick(View v)
					{
						//prospective member gate check
						if (videoListView.getResources().getBoolean(R.bool.Member_Prospect_Cant_Share) 
								&& Globals.appMode == Types.RoleType.PROSPECT 
								&& !videoListView.profileExists)//member gate
						{
							Lib.ShowAlertDialog
							(
								videoListView.getActivity(), 
								"", 
								videoListView.getString(R.string.PROSPECT_CANT_SHARE_MSG), 
								videoListView.getString(R.string.OK_LBL), 
								videoListView.getString(R.string.CANCEL_LBL),
								new OnOneClickListener()//OK 
								{
									@Override
									public void onOneClick(View v)
									{
										//clean up
										videoListView.backBtnCB();
										
										//button
										Fragment newFragment = new ProfileView();
										FragmentUtil.add(newFragment);
										
										//close the dialog
										Dialog dialog = (Dialog)v.getTag();
										dialog.cancel();
									}


								},
								new OnOneClickListener()//CANCEL
								{
									@Override
									public void onOneClick(View v)
									{
										//close the dialog
										Dialog dialog = (Dialog)v.getTag();
										dialog.cancel();
									}


								}
							);
						}
						else
						{
							//share the video: SendView with its templates and recipients
							Bundle args = new Bundle();
							args.putBoolean("memberTemplateViewRemindersEnabled", videoListView.remindersEnabled);
							args.putInt("memberTemplateViewType", Types.SendType.VIDEO.getValue());
							args.putInt("memberTemplateVideoId", videoListItem.videoId);
							if (videoListView.languages != null) {
								args.putSerializable("Languages", videoListView.languages);
								args.putSerializable("DefaultLanguage", videoListView.defaultLanguage);
							}
							Fragment newFragment = new SendView();
							newFragment.setArguments(args);
							FragmentUtil.add(newFragment);
						}
					}
					
				});
			}
			else
			{
				b.setVisibility(View.INVISIBLE);//hide the share button
				//hide the share image too
				b = (Button)row.findViewById(R.id.videoListShareBtn);
				b.setVisibility(View.INVISIBLE);
			}
		}								
		catch (Throwable e) { }

		return row;
	}

	//sets a default row height (110% of the display height) until an image is loaded,
	//then displayBitmap changes it to the appropriate height.
	public void setRowHeight(View view)
	{
		ImageView imageView = (ImageView)view.findViewById(R.id.VideoListIV);
		
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
		int displayHeight = Lib.getHeight(display);
		
		// Placeholder height is 110% of the display height; e.g. a 1000 pixel display gives 100 +
		// 1000 = 1100 pixels.
		int defaultSize = (int)((float)displayHeight * 0.1) + displayHeight;
		
		view.getLayoutParams().height = (int)defaultSize;
		view.requestLayout();
	}

	public void displayBitmap(View view, Bitmap bmp)
	{
		ImageView imageView = (ImageView)view.findViewById(R.id.VideoListIV);
		
		if (imageView != null && bmp != null)
		{
			imageView.setImageBitmap(bmp);
			
			//set the new height of the row based on the bitmap's size
			int height = (int)((float)bmp.getHeight() / (float)bmp.getWidth() * displayWidth);
			
			view.getLayoutParams().height = height;
			view.requestLayout();

		}
	}


}
