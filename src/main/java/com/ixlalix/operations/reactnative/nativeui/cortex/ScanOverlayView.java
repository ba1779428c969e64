/*
 * Draws a four-corner outline over the scan area and chooses the coordinate transform from the
 * display rotation on each draw. The package-visible corner fields x0 to y3, the offsets and
 * frameHeight are read on every onDraw. Rotations 0 and 180 go through drawFrame and rotations 90
 * and 270 through drawLandscapeFrame, and each closes the path back at the first corner and
 * strokes it 10 pixels wide.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

public class ScanOverlayView extends View {

	float x0; 
	float y0; 
	float x1;
	float y1;
	float x2;
	float y2;
	float x3;
	float y3;
	float offsetX;
	int offsetY;
	int frameHeight;
	Context context;

	public ScanOverlayView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Rotation 90 uses the corners as they are, shifted up by offsetY. Rotation 270 mirrors both
	 * axes and shifts by offsetX and frameHeight, so frameHeight 400, offsetY 20 and y 30 put the
	 * point at 350. The float offsetX is truncated to int here.
	 */
	private void drawLandscapeFrame(Canvas canvas, int direction) {
		int offsetX;
		int offsetY;
		int multiplierX;
		int multiplierY;
		if (direction == Surface.ROTATION_270) {
			offsetX = (int) this.offsetX;
			offsetY = this.offsetY + frameHeight * -1;
			multiplierX = -1;
			multiplierY = -1;
		} else {
			offsetX = 0;
			offsetY = this.offsetY;
			multiplierX = 1;
			multiplierY = 1;
		}
		Paint paint = new Paint();
		paint.setColor(0x7B656832);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);

		Path path = new Path();
		path.moveTo((x0 * multiplierX + offsetX), (y0 * multiplierY - offsetY));
		path.lineTo((x1 * multiplierX + offsetX), (y1 * multiplierY - offsetY));
		path.lineTo((x2 * multiplierX + offsetX), (y2 * multiplierY - offsetY));
		path.lineTo((x3 * multiplierX + offsetX), (y3 * multiplierY - offsetY));
		path.lineTo((x0 * multiplierX + offsetX), (y0 * multiplierY - offsetY));
		canvas.drawPath(path, paint);
	}

	// xn..yn coordinates are opposite in portrait mode compared to landscape mode
	private void drawFrame(Canvas canvas, int direction) {
		Paint paint = new Paint();
		paint.setColor(0x6832CD32); // green stroke color
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		Path path = new Path();
		if (direction == Surface.ROTATION_180) {
			drawPortraitFrame(path, canvas, paint);
		} else {
			// Rotation 0 swaps the axes: screen x is offsetX minus y and screen y is x minus
			// offsetY, so x0 50, y0 30, offsetX 100 and offsetY 20 give 70, 30. The closing point
			// sits 7 pixels above the start.
			path.moveTo(offsetX + y0 * -1, x0 - offsetY);
			path.lineTo(offsetX + y1 * -1, x1 - offsetY);
			path.lineTo(offsetX + y2 * -1, x2 - offsetY);
			path.lineTo(offsetX + y3 * -1, x3 - offsetY);
			path.lineTo(offsetX + y0 * -1, x0 - offsetY - 7);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Rotation 180 maps screen x to y and screen y to frameHeight minus x minus offsetY.
	 */
	private void drawPortraitFrame(Path path, Canvas canvas, Paint paint) {
		float y0 = this.y0;
		float x0 = this.x0 * -1;
		float y1 = this.y1;
		float x1 = this.x1 * -1;
		float y2 = this.y2;
		float x2 = this.x2 * -1;
		float y3 = this.y3;
		float x3 = this.x3 * -1;

		path.moveTo(y0, frameHeight + x0 - offsetY);
		path.lineTo(y1, frameHeight + x1 - offsetY);
		path.lineTo(y2, frameHeight + x2 - offsetY);
		path.lineTo(y3, frameHeight + x3 - offsetY);
		path.lineTo(y0, frameHeight + x0 - offsetY);
		canvas.drawPath(path, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The context field is assigned in the constructor, before the first draw.
		WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		if (windowManager == null) {
			return;
		}
		int rotation = windowManager.getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
				drawFrame(canvas, rotation);
				break;
			case Surface.ROTATION_90:
				drawLandscapeFrame(canvas, rotation);
				break;
			case Surface.ROTATION_180:
				drawFrame(canvas, rotation);
				break;
			case Surface.ROTATION_270:
				drawLandscapeFrame(canvas, rotation);
				break;
		}
	}

}
