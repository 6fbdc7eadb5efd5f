/*
 * Draws a progress bar by revealing the left part of the loadingcomplete bitmap in proportion to
 * progress/max, and writes the percentage at a fixed point. setProgress widens the drawn rectangle
 * and triggers a redraw. onDraw uses that rectangle as both source and destination, so the bitmap
 * is cropped, not scaled.
 */
package com.meltalia.zgbx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomProgressBar extends ImageView
{
	private Bitmap progressImage;

	private int progress;
	private int max;

	private String progressStr;

	private Rect rect;
	
	private int progressStrX;
	private int progressStrY;
	
	private Paint strPaint; 

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init sets the bitmap to null, so it has to run before the bitmap is decoded.
		init();

		progressImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.loadingcomplete);
		rect = new Rect(0, 0, 0, progressImage.getHeight());
		progressStrX = 58;
		progressStrY = 51;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(progressImage != null)
		{
			canvas.drawBitmap(progressImage, rect, rect, null);
			canvas.drawText(progressStr, progressStrX, progressStrY, strPaint);
		}
	}

	private void init() {
		progressImage = null;

		max = 100;
		progress = 0;

		progressStr = "0%";

		strPaint = new Paint();
		strPaint.setColor(0xFF04333F);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) 
	{
		this.progress = progress;
		// Multiplies before dividing so integer division keeps precision. For example, progress
		// 40, width 250 and max 100 give right = 100.
		rect.right = this.progress *  progressImage.getWidth() / max;
        progressStr = null;
        progressStr = Integer.toString(this.progress) + "%";
        
        this.invalidate();
	}

}
