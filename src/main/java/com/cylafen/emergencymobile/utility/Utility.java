package com.cylafen.emergencymobile.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class Utility {
    public static void unbindDrawables(View view, String key) {
    	actuallyUnbindDrawables(view);
        System.gc();

    }

    private static void actuallyUnbindDrawables(View view) {
        if (view == null) return;

        if (view.getBackground() != null) {
            // Detaches the callback so the drawable stops referencing the view.
            view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }

        if (view instanceof ViewGroup) {
            // Children are cleared before removeAllViews, which would otherwise leave them
            // unreachable here.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                actuallyUnbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
                // Some ViewGroups (e.g. AdapterView) do not support removeAllViews
            }
        }
    }
    
    public static Drawable decodeResourceID(Resources resources, int resourceID, int maxResolution) {

        Bitmap theBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // Use BitmapFactory to decode the resource's boundaries.
        // This reads the file to get the size, without loading it into memory.
        BitmapFactory.decodeResource(resources, resourceID, opts);
        int outHeight = opts.outHeight;
        int outWidth = opts.outWidth;
        int sampleSize = 1;
        if ((outHeight > maxResolution) || (outWidth > maxResolution)) {
            double downscaleRatio = ((double)maxResolution) / Math.max(outHeight, outWidth);
            // Rounds to the nearest power of two, so the result can exceed maxResolution. For
            // example, 1000 px capped at 300 gives ratio 0.3 and log2 1.74, rounded to 2, so the
            // sample size is 4 (250 px). Capped at 400, the ratio is 0.4, rounded to 1, so the
            // sample size is 2 (500 px).
            int logBase2 = (int) Math.round(Math.log(downscaleRatio) / Math.log(0.5));
            sampleSize = (int) Math.pow(2, logBase2);
        }

        // Run the real decoding.
        opts = new BitmapFactory.Options();

        // Uses a fresh Options object, since a leftover inJustDecodeBounds would return no pixels.
        opts.inSampleSize = sampleSize;
        // Allow the system to purge the decoded pixels under memory pressure.
        opts.inPurgeable = true;

        theBitmap = BitmapFactory.decodeResource(resources, resourceID, opts);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, theBitmap);
        return bitmapDrawable;
    }

    /**
     * Accepts boolean param, and returns "Tablet" or "Phone".
     */
    public static String castBooleanToDeviceType(boolean isTablet){
		if (isTablet) {			
	        return "Tablet";

		}else {
	        return "Phone";

		}
    }

}
