/*
 * Collects the finger's strokes into one Path and repaints that path over a white background
 * whenever the view is invalidated. Each touch event extends the path, and nothing in this class
 * resets it.
 */
package com.pridalor.nm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A white pad on which the finger draws the signature in black strokes.
 */
public class SignatureView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint();

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp wide. For example, a density of 2 gives 6 pixels.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Keeps the pad's strokes from scrolling the form around it.
            getParent().requestDisallowInterceptTouchEvent(true);
            // moveTo followed by lineTo to the same point records a zero-length segment, so a tap
            // with no movement still draws a dot through the round cap.
            path.moveTo(x, y);
            path.lineTo(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            // Points that were batched since the last move event are added first, so a fast stroke
            // follows the finger instead of cutting corners.
            for (int i = 0; i < event.getHistorySize(); i++) {
                path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            path.lineTo(x, y);
            break;
        default:
            // Up, cancel and other actions change nothing and skip invalidate, but still return
            // true to keep the gesture.
            return true;
        }
        invalidate();
        return true;
    }
}
