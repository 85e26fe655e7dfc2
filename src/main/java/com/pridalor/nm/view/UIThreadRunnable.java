/*
 * Carries a loaded thumbnail to the UI thread and hands it to the adapter's setImage, or, given a
 * null bitmap, shows the error play icon and hides the share button.
 */
package com.pridalor.nm.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pridalor.nm.R;

class UIThreadRunnable implements Runnable {
    final MediaGridRowAdapter adapter;
    MediaGridRowAdapter.CustomViewHolder _customViewHolder;
    ImageView _view;
    Bitmap _bitmap;

    public UIThreadRunnable(MediaGridRowAdapter adapter, ImageView v, MediaGridRowAdapter.CustomViewHolder customViewHolder, Bitmap bitmap) {
        this.adapter = adapter;
        _view = v;
        _customViewHolder = customViewHolder;
        _bitmap = bitmap;
    }

    @Override
    public void run() {
        if (_bitmap != null) {
            adapter.setImage(_customViewHolder, _bitmap);
            // Drops the reference after use so this runnable no longer holds the bitmap.
            _bitmap = null;
        } else {
            _customViewHolder.playB.setImageResource(R.drawable.youtube_error);
            _customViewHolder.shareB.setVisibility(View.INVISIBLE);
        }

    }
}
