/*
 * Builds a full-screen React Native scanner view: a camera preview supplied by CortexScanner fills
 * a RelativeLayout. A hold-to-scan button, a pick-list highlight, a message text, an
 * accept/re-scan bar and a picker bar are stacked on top of the preview. The view registers itself
 * as the scanner's CortexListener, so decode callbacks update the result text and bar, and it
 * hands confirmed results to BarcodeEventDispatcher. ScannerConfiguration, read through
 * scanner.getSettings(), is the shared state: updateVisibility re-reads it to decide which
 * children show and what their labels say, so it must run again after settings change.
 * Construction asks for camera permission first, then creates the scanner and the layout.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.PermissionUtils;
import app.codec.WindowUtils;
import app.config.LogTarget;
import barcode.scanner.BarcodeReader;
import app.host.AppContext;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.PermissionListener;
import com.ixlalix.operations.MainActivity;
import com.ixlalix.operations.serviceos.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One instance serves as both the scanner's listener and the PermissionListener passed with the
 * camera request, so decode and permission callbacks both land here.
 */
public class CortexView extends LinearLayout implements CortexListener, PermissionListener {
    
    private final String tag = CortexView.class.getSimpleName();
    
    /**
     * Created in attachScanner at the start of buildLayout; every later layout step reads the
     * preview view or settings through it, so it must exist before any child is built.
     */
    private CortexScanner scanner;
    
    private View cortexPreview;
    
    private Button rescanButton;
    private Button acceptButton;
    
    // LinearLayout containing re-scan and OK buttons
    private LinearLayout resultLayout;
    
    private Button pickerButton;
    
    // LinearLayout containing the pick list button
    private LinearLayout pickerLayout;
    
    // The scan button
    private Button scanButton;
    
    // Message view
    private TextView resultText;
    private PickListOverlay pickListOverlay;
    private RelativeLayout rootLayout;
    
    // "overlays" field keeps a collection of ScanOverlayView instances,
    // which are added as children of RelativeLayout "rootLayout".
    private ArrayList<ScanOverlayView> overlays = new ArrayList<ScanOverlayView>();
    
    
    public static final String[] STORAGE_PERMISSIONS =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            };
    
    /**
     * Passed with request code 41, which is the code the second branch of
     * onRequestPermissionsResult matches.
     */
    public static final String[] CAMERA_PERMISSIONS =
            new String[]{
                    Manifest.permission.CAMERA,
            };
    
    /**
     * The permission request is issued before the layout is built; its answer comes back later
     * through onRequestPermissionsResult, not during construction.
     */
    public CortexView(ReactContext cx) {
        super(cx);
        requestCameraPermission(cx);
        buildLayout(cx);
    }
    
    /**
     * Runtime permissions exist only from API 23 (M), so older devices skip the request. The host
     * activity is cast to MainActivity, so any other activity class would throw ClassCastException
     * here.
     */
    private void requestCameraPermission(Context cx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPermission(cx, Manifest.permission.CAMERA)) {
                ((MainActivity)AppContext.getInstance().getActivity()).requestPermissions(CAMERA_PERMISSIONS, 41, this);
            }
        }
    }
    
    /**
     * Registering the scanner as a lifecycle event listener lets it follow the host's resume,
     * pause and destroy events; this view is set as the target of its callbacks.
     */
    private void attachScanner(ReactContext cx) {
        scanner = new CortexScanner(cx);
        scanner.setListener(this);
        cx.addLifecycleEventListener(scanner);
    }
    
    /**
     * Children are added in drawing order: the preview goes in at index 0, so each later child
     * (scan button, pick-list overlay, message, bars) is drawn above it and above the ones before
     * it.
     */
    private void buildLayout(ReactContext cx) {
        
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"), "Init CortexView()", LogTarget.CONSOLE_ONLY, getClass());
        
        attachScanner(cx);
        LayoutParams dimens = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        setLayoutParams(dimens);
        setKeepScreenOn(true);
        setOrientation(LinearLayout.VERTICAL);
        
        rootLayout = new RelativeLayout(getContext());
        // A height of 0 with weight 1 makes rootLayout take all the vertical space of this
        // vertical LinearLayout.
        rootLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1));
        
        // the CortexScanner provides the preview view
        cortexPreview = scanner.getPreviewView();
        // we add the Scanner preview view as first element of the rootLayout
        rootLayout.addView(cortexPreview, 0);
        this.addView(rootLayout);
        
        scanButton = new Button(getContext());
        scanButton.setText("SCAN");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Twelve units are converted by WindowUtils.toPixels for the current display, and the
        // result is used for all four margins of the scan button.
        int margin = (int)WindowUtils.toPixels(12, cx);
        params.topMargin = margin;
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scanButton.setLayoutParams(params);
        rootLayout.addView(scanButton);
        
        // The scan button works as hold-to-scan. ACTION_DOWN unpauses and starts scanning, and it
        // records the button's bounds in parent coordinates. A move whose point leaves those
        // bounds stops the decoder, and so does ACTION_UP. Returning false leaves the event
        // unconsumed, so the Button still runs its own touch handling.
        scanButton.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scanner.setPaused(false);
                        scanner.startScanning();
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The event's x and y are relative to the button, so adding its left and
                        // top puts the point in the same parent coordinates as rect. For example,
                        // with the button's left at 36 and a touch at x=50, the point checked is
                        // x=86. rect is only assigned on ACTION_DOWN, so this relies on a DOWN
                        // earlier in the gesture.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            scanner.stopDecoder();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        scanner.stopDecoder();
                        break;
                }
                return false;
            }
        });
        
        // add the PickListOverlay to the root RelativeLayout
        pickListOverlay = new PickListOverlay(getContext());
        // The overlay spans the whole root layout. Because it is added after the scan button, it
        // is drawn on top of the button.
        ViewGroup.LayoutParams f = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pickListOverlay.setLayoutParams(f);
        rootLayout.addView(pickListOverlay);
        
        // instantiate the resultText view object
        resultText = new TextView(cx);
        // Set the background color
        int color = cx.getResources().getColor(R.color.barcode_result_fill);
        resultText.setBackgroundColor(color);
        // Configure how the View will measure and lay out the position of the text.
        resultText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // configure the layout parameters of the resultText
        RelativeLayout.LayoutParams dim =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The margin is recomputed from 20 units and reused for padding. The left and right
        // margins are three times that value, so with a 40 px margin the text box sits 120 px in
        // from each side.
        margin = (int)WindowUtils.toPixels(20, getContext());
        dim.topMargin = margin;
        dim.leftMargin = margin * 3;
        dim.rightMargin = margin * 3;
        dim.bottomMargin = margin;
        // Set Padding for the contents within resultText
        resultText.setPadding(margin, margin, margin, margin);
        // Maximum number of text lines this TextView should state
        resultText.setMaxLines(3);
        // Set number of lines.
        resultText.setLines(3);
        // Set the scrolling style of the resultText to "marquee"
        resultText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // aligning the text element at the top position
        dim.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // apply the layout parameters to this new TextView
        resultText.setLayoutParams(dim);
        // Set the text color for the resultText
        color = cx.getResources().getColor(R.color.barcode_result_stroke);
        resultText.setTextColor(color);
        // configure whether or not the TextView view is visible (set false - invisible)
        resultText.setVisibility(INVISIBLE);
        rootLayout.addView(resultText);
        
        // Allocate a new LinearLayout here
        resultLayout = new LinearLayout(getContext());
        resultLayout.setOrientation(LinearLayout.HORIZONTAL);
        // resultLayout, pickerLayout and scanButton all align to the parent bottom and overlap
        // there. Their visibility, set by updateVisibility and onBarcodeRead, decides which of
        // them is seen.
        dim = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Aligning it at the bottom of the parent Relative Layout
        dim.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        resultLayout.setLayoutParams(dim);
        // add some buttons to the resultsLayout
        rescanButton = new Button(cx);
        resultLayout.addView(rescanButton);
        rescanButton.setText(scanner.getSettings().getRescanLabel());
        rescanButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        // Re-scan clears the overlays and the duplicate filter first, so the same barcode can be
        // read again at once. It then hides the result widgets and reapplies the configuration.
        // Because updateVisibility sets resultText from hasMessage, a configured message makes the
        // text visible again right after it is hidden here.
        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removes the overlay views currently attached to the root layout
                clearOverlays();
                // reset the barcode filter to avoid duplicate reads
                scanner.resetDuplicateFilter();
                // hide the result text
                resultText.setVisibility(INVISIBLE);
                resultLayout.setVisibility(INVISIBLE);
                updateVisibility();
                scanner.setPaused(false);
                scanner.startScanning();
            }
        });
        acceptButton = new Button(cx);
        acceptButton.setText(scanner.getSettings().getConfirmLabel());
        acceptButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result held by the scanner is taken and sent as a single read event, so a
                // read is only reported once the user presses accept.
                BarcodeData result = scanner.takePendingResult();
                BarcodeEventDispatcher.dispatchBarcodeRead(CortexView.this, result);
            }
        });
        resultLayout.addView(acceptButton);
        resultLayout.setVisibility(INVISIBLE);
        rootLayout.addView(resultLayout);
        
        pickerLayout = new LinearLayout(getContext());
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        dim = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dim.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pickerLayout.setLayoutParams(dim);
        pickerButton = new Button(cx);
        pickerButton.setText(scanner.getSettings().getConfirmLabel());
        pickerButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        // In picker mode, scanning is stopped first. All collected barcodes are then drained and
        // sent together as one list event.
        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanner.stopScanning();
                List<BarcodeData> results = scanner.drainBarcodes();
                BarcodeEventDispatcher.dispatchBarcodeList(CortexView.this, results);
            }
        });
        pickerLayout.addView(pickerButton);
        pickerLayout.setVisibility(INVISIBLE);
        rootLayout.addView(pickerLayout);
        
        // Runs once every child exists, since it dereferences all of the buttons, the text and the
        // overlay. This is what applies the initial labels and visibility from the settings.
        updateVisibility();
    }
    
    
    @Override
    public void onCornersFound(List<int[]> corners) {
    }
    
    
    @Override
    public void onBarcodeCornersReceived(int[] corners) {
        
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"), "CortexView receivedBarcodeCorners=" + corners, LogTarget.CONSOLE_ONLY, getClass());
        
        ScannerConfiguration config = scanner.getSettings();
        if (config.isPickerVisible()) {
            return;
        }
    }
    
    
    /**
     * Every emitted result is forwarded straight to the dispatcher with no user confirmation,
     * unlike onBarcodeRead. result must be non-null because its type is read for the log line.
     */
    @Override
    public void onBarcodeEmitted(BarcodeData result) {
        
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"), "CortexView onEmitBarCodeReadEvent=" + result.getBarcodeType(), LogTarget.CONSOLE_ONLY, getClass());

        // Dispatch read barcode event.
        BarcodeEventDispatcher.dispatchBarcodeRead(this, result);
    }
    
    
    /**
     * When the native UI is enabled, the barcode type is shown and the accept/re-scan bar appears,
     * waiting for the user. Otherwise nothing on screen changes.
     */
    @Override
    public void onBarcodeRead(BarcodeData result) {
        
        OpsLogger.debug(LogTags.of("NativeUIModule", "CortexScanner"), "CortexView onBarcodeRead=" + result.getBarcodeType(), LogTarget.CONSOLE_ONLY, getClass());
        
        if (scanner.getSettings().isPreviewVisible()) {
            resultText.setText(result.getBarcodeType());
            resultText.setVisibility(VISIBLE);
            resultLayout.setVisibility(VISIBLE);
        }
    }
    
    
    @Override
    public void onBarcodesRead(BarcodeData[] data) {
    
    }
    
    
    /**
     * The removal is posted to the scanner's handler, so it runs later on that handler's thread,
     * not before this method returns. Removing through the iterator empties the list while walking
     * it without a ConcurrentModificationException, and each overlay is also detached from
     * rootLayout.
     */
    private void clearOverlays() {
        scanner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Iterator<ScanOverlayView> it = CortexView.this.overlays.listIterator();
                while (it.hasNext()) {
                    ScanOverlayView v = it.next();
                    it.remove();
                    CortexView.this.rootLayout.removeView(v);
                    CortexView.this.rootLayout.invalidate();
                }
            }
        });
    }
    
    
    /**
     * Exposes the decoder held by the scanner.
     */
    public BarcodeReader getCortexDecoderLibrary() {
        return scanner.getScanner();
    }
    
    public CortexScanner getCortexScanner() {
        return this.scanner;
    }
    
    /**
     * Returns the same configuration object that the scanner uses, so changes made through it
     * affect both the scanner and updateVisibility.
     */
    public ScannerConfiguration getScannerConfiguration() {
        return scanner.getSettings();
    }
    

    /**
     * Returns true for request codes 43 and 41 to mark them as handled, and false for any other
     * code. An empty grant array means the permission dialog was dismissed without an answer.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(tag, "onRequestPermissionsResult");
        if (requestCode == 43) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0) {
                Log.i(tag, "User interaction was cancelled.");
            }
            else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted.
                int permissionResult = grantResults[1];
            }
            return true;
        }
        else if (requestCode == 41) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0) {
                Log.i(tag, "User interaction was cancelled.");
            }
            else if (grantResults.length == 1) {
                int permissionResult = grantResults[0];
            }
            return true;
        }
        return false;
    }
    
    
    /**
     * Reapplies every setting-driven label and visibility from the current configuration. In
     * picker mode each listed overlay is added to rootLayout, and ViewGroup.addView throws for a
     * child that already has a parent. So the overlays must be detached before this runs, and
     * clearOverlays only detaches them once its posted task has executed.
     */
    public void updateVisibility() {
        ScannerConfiguration config = scanner.getSettings();
        // getCorners returns null for an invalid region, which makes setBounds fall back to its
        // centred default box.
        pickListOverlay.setBounds(config.getCorners());
        pickListOverlay.setVisibility(config.isPreviewVisible() ? VISIBLE : INVISIBLE);
        
        scanButton.setVisibility(config.isScanButtonVisible() ? VISIBLE : INVISIBLE);
        resultText.setVisibility(config.hasMessage() ? VISIBLE : INVISIBLE);
        resultText.setText(config.getMessage());
        scanButton.setText(config.getScanLabel());
        rescanButton.setText(config.getRescanLabel());
        acceptButton.setText(config.getConfirmLabel());
        pickerButton.setText(config.getConfirmLabel());
        
        if (config.isPickerVisible()) {
            for (ScanOverlayView overlay : overlays) {
                rootLayout.addView(overlay);
            }
        }
        
        // The picker bar shows only when continuous (repeat) scanning is allowed, giving that mode
        // a single confirm button for the whole list.
        pickerLayout.setVisibility(config.isRepeatAllowed() ? VISIBLE : INVISIBLE);
    }
}
