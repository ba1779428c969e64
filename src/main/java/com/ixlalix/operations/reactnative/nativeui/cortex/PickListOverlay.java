/*
 * Draws one rounded highlight box over the camera preview to mark where barcodes should be aimed.
 * setBounds fixes the box either from four caller values (left, top, width, height) or, when those
 * are absent, as a fixed-size box centred on the screen. onDraw then paints a filled rounded rect
 * with an inset outline on top. The bounds are plain fields read at draw time, so a change appears
 * on the next redraw.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import app.codec.WindowUtils;
import app.host.AppContext;

import com.ixlalix.operations.serviceos.R;

import java.util.List;

public class PickListOverlay extends View {
    
    /**
     * Kept for the pixel conversion in setBounds and for the window service lookup in onDraw.
     */
    Context context;
    
    /// Dimensional parameters
    int left;
    int top;
    int width;
    int height;
    
    /**
     * Both paints are built once in the constructor and reused by every draw.
     */
    private Paint fillPaint;
    private Paint strokePaint;
    
    
    public PickListOverlay(Context c) {
        super(c);
        
        context = c;
        
        left = 0;
        top = 0;
        width = 0;
        height = 0;
        
        Resources resources = getResources();
        
        fillPaint = new Paint();
        fillPaint.setColor(resources.getColor(R.color.picklist_fill));
        fillPaint.setStyle(Paint.Style.FILL);
        
        strokePaint = new Paint();
        strokePaint.setColor(resources.getColor(R.color.picklist_stroke));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4.0f);
    }
    
    /**
     * The fill is drawn first and the stroke second. The stroke is drawn 2 px in from each edge,
     * half of its 4 px width, so the outline centred on the path stays inside the box. Corners use
     * an 18 px radius on both axes.
     */
    private void drawHighlight(Canvas canvas, int barcodeIndex) {
        RectF area = new RectF(left, top, left + width, top + height);
        canvas.drawRoundRect(area, 18, 18, fillPaint);
        area.inset(2, 2); // so border will not be chopped off
        canvas.drawRoundRect(area, 18, 18, strokePaint);
    }
    
    /**
     * The list is read as left, top, width, height in that order. Any list that is not exactly
     * four entries long, including null, gives the default box instead.
     */
    public void setBounds(List<Integer> corners) {
        if (corners != null && corners.size() == 4) {
            left = corners.get(0);
            top = corners.get(1);
            width = corners.get(2);
            height = corners.get(3);
        }
        else {
            // default size and position
            int paddingHorizontal = 150;
            int paddingVertical = 150;
            int tx = (int)WindowUtils.toPixels(paddingHorizontal, context);
            int ty = (int)WindowUtils.toPixels(paddingVertical, context);
            // retrieve the phone's screen size in pixels
            DisplayMetrics metrics = new DisplayMetrics();
            AppContext.getInstance().getActivity()
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // Example: on a 1080×1920 screen, if toPixels turns 150 into 450, the box is 450×450
            // with left 540−225=315 and top 960−225=735. The cast truncates any half pixel.
            left = (int)(screenWidth / 2 - (tx / 2.0f));
            top = (int)(screenHeight / 2 - (ty / 2.0f));
            width = tx;
            height = ty;
        }
    }
    
    /**
     * The highlight is drawn only when the window service is available.
     */
    public void onDraw(Canvas canvas) {
        /// Use the WindowManager object and orientation state to display a overlay image
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            int rotation = wm.getDefaultDisplay().getRotation();
            
            ///// mark the region where to scan barcodes
            drawHighlight(canvas, 0);
            
            //// In the natural orientation the highlight is drawn a second time
            if (rotation == Surface.ROTATION_0) {
                drawHighlight(canvas, 0);
            }
        }
    }
    
}
