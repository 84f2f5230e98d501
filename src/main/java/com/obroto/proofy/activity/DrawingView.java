/*
 * View that draws a focus bitmap while a touch is flagged. setHaveTouch sets both the flag and the
 * rectangle, so the rectangle must be non-null whenever the flag is true.
 */
package com.obroto.proofy.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obroto.proofy.R;

public class DrawingView extends View {

	private Paint paint;
	Bitmap bitmap;
	private Rect touchArea;
	private boolean haveTouch = false;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(0xeed7d7d7);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		haveTouch = false;
		
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.focus);

	}

	/**
	 * Setting these does not redraw the view; the change appears only on its next draw.
	 */
	public void setHaveTouch(boolean val, Rect rect) {
		haveTouch = val;
		touchArea = rect;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (haveTouch) { // Only draw if there is a touch
			// The bitmap's top-left corner is placed at the rectangle's top-left corner, so the
			// bitmap is not centered on the rectangle.
			canvas.drawBitmap(bitmap, touchArea.left, touchArea.top, paint);
		}
	}

}
