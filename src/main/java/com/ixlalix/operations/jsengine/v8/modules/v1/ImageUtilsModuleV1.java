/*
 * Exposes a JavaScript object named "ImageUtils" with two functions that take base64 images and
 * return a new base64 PNG, one scaling a single image and one placing several images side by side.
 * Each function decodes through base64ToBitmap, draws onto a fresh ARGB_8888 canvas and encodes
 * with bitmapToBase64. Any exception, including an image that cannot be decoded, makes the
 * function return null to the script. init must run before use, and release frees the exposed
 * object.
 */
package com.ixlalix.operations.jsengine.v8.modules.v1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.ixlalix.operations.jsengine.v8.V8Module;
import com.ixlalix.operations.jsengine.v8.utils.V8Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.codec.StringUtils;

public class ImageUtilsModuleV1 implements V8Module {


    public static final String NAME = "ImageUtils";
    private final String TAG = ImageUtilsModuleV1.class.getSimpleName();
    public static final String RESIZE_IMAGE = "resizeImage";
    public static final String MERGE_IMAGES = "mergeImages";
    private V8 v8;
    private V8Object imageUtilsV8Object;

    /**
     * Creates a bitmap image from a base64 string.
     *
     * @param base64 string: either with or without the content type
     * @return created bitmap
     */
    private Bitmap base64ToBitmap(String base64) {
        if (StringUtils.isEmpty(base64)) {
            return null;
        }
        String encodedImage = base64;
        // A data URL keeps only the text after its first comma, e.g. "data:image/png;base64,AAAA"
        // becomes "AAAA"; plain base64 input passes through unchanged.
        if (encodedImage.contains("data:")) {
            encodedImage = encodedImage.substring(encodedImage.indexOf(",") + 1);
        }
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        // BitmapFactory returns null for bytes it cannot decode, which the callers then hit as an
        // exception and turn into a null result.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Creates a png base64 string from a bitmap.
     *
     * @param bitmap to be processed
     * @return base64 presentation of the bitmap
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into long output, so the returned string is not a
        // single line.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    @Override
    public void init(V8 v8) {
        this.v8 = v8;
        this.imageUtilsV8Object = new V8Object(v8);
        this.v8.add(NAME, imageUtilsV8Object);

        imageUtilsV8Object.registerJavaMethod(this, RESIZE_IMAGE, RESIZE_IMAGE, new Class<?>[]{String.class,
                Integer.class, Integer.class});
        imageUtilsV8Object.registerJavaMethod(this, MERGE_IMAGES, MERGE_IMAGES, new Class<?>[]{Object.class});
    }

    /**
     * Merge multiple images together: place them right of each other.
     *
     * @param base64ImagesV8 an array of base64 image strings
     * @return the base64 merge image
     */
    public String mergeImages(Object base64ImagesV8) {
        try {
            String[] base64ImagesJava;
            // Anything other than a JavaScript array yields null without decoding.
            if (base64ImagesV8 instanceof V8Array) {
                base64ImagesJava = V8Utils.v8Array2StringArray((V8Array) base64ImagesV8);
            } else {
                return null;
            }

            final List<Bitmap> bitmapsJava = new ArrayList<>();
            final Integer margin = 2;
            Integer resultBitmapWidth = 0;
            Integer resultBitmapHeight = 0;
            
            // Total width is the sum of image widths plus 2 per image, and height is the tallest
            // image; e.g. widths 10 and 20 give 34.
            for (int i = 0; i < base64ImagesJava.length; i++) {
                final Bitmap bitmap = base64ToBitmap(base64ImagesJava[i]);
                bitmapsJava.add(bitmap);
                resultBitmapWidth += bitmap.getWidth() + margin;
                if (resultBitmapHeight < bitmap.getHeight()) {
                    resultBitmapHeight = bitmap.getHeight();
                }
            }

            // An empty array leaves the size at 0x0, which createBitmap rejects; the catch then
            // returns null.
            final Bitmap mergedBitmap = Bitmap.createBitmap(resultBitmapWidth, resultBitmapHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(mergedBitmap);
            Integer yOffset = 0;
            for (int i = 0; i < base64ImagesJava.length; i++) {
                final Bitmap assetBitmap = bitmapsJava.get(i);
                // yOffset is passed as the left coordinate and the top is always 0, so images are
                // drawn top-aligned from left to right; with widths 10 and 20 they start at 0 and
                // 12.
                canvas.drawBitmap(assetBitmap, yOffset, 0f, null);
                yOffset += assetBitmap.getWidth() + margin;
            }

            return bitmapToBase64(mergedBitmap);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void release() {
        V8Utils.releaseV8Object(imageUtilsV8Object);
    }

    /**
     * Resize a base64 format image.
     *
     * @param base64ImageJava the base64 image
     * @param width            width in pixels
     * @param height            the height in pixels
     * @return the resized image in base64 format
     */
    public String resizeImage(String base64ImageJava, Integer width, Integer height) {
        try {

            Bitmap oldBitmap = base64ToBitmap(base64ImageJava);
            // The whole source is stretched to exactly width by height without keeping its aspect
            // ratio; a null size fails on unboxing and returns null.
            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(oldBitmap, new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight()), new Rect(0, 0,
                    width,
                    height), null);

            return bitmapToBase64(newBitmap);
        } catch (Exception e) {
            return null;
        }
    }

}
