package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to one fixed JPEG file in external storage and offers it to other apps through a
 * FileProvider URI.
 */
public class Sharer {

	/**
	 * Share a bitmap in other apps
	 * @param sharerActivity context the method is used in
	 * @param bmp Bitmap to share
	 */
	public static void shareViewAsImage(Context sharerActivity, Bitmap bmp, String subject, String message)
	{
		File screenshotFile = Sharer.screenShot(bmp);
		share(sharerActivity, screenshotFile, subject, message);
	}
	
	public static void shareViewAsImage(Context sharerActivity, View v, String subject, String message) {
		File screenshotFile = Sharer.screenShot(v);
		share(sharerActivity, screenshotFile, subject, message);
	}
	
	private static void share(Context sharerActivity, File screenshotFile, String subject, String message) {
	
		// Without a screenshot (no view given, or it could not be written) only the text is shared.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(screenshotFile != null ? "image/*" : "text/plain");
		if(screenshotFile != null) {
			// The authority must equal the package name plus ".fileprovider", as declared for the
			// provider, and the file must lie under one of its configured paths, otherwise
			// getUriForFile throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(sharerActivity, sharerActivity.getApplicationContext().getPackageName() + ".fileprovider", screenshotFile);

			share.putExtra(Intent.EXTRA_STREAM, uri);
            // Without the read grant the app picked in the chooser could not open the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, message);

		sharerActivity.startActivity(Intent.createChooser(share, sharerActivity.getString(R.string.Share)));
	}

    /**
     * Capture the {@code View} as a bitmap. 
     */
    public static File screenShot(View v) {
    	
    	File screenShotFile = null;
    	
    	if(v != null) {
	        // The drawing cache must be on for getDrawingCache to return the rendered view; it is
	        // switched off again only after the file has been written.
	        v.setDrawingCacheEnabled(true);
	        
	        Bitmap b = v.getDrawingCache();
	        
	        screenShotFile = screenShot(b);
	        
	        //disable the drawing cache again
	        v.setDrawingCacheEnabled(false);
    	}
    	
        return screenShotFile;
    }
	
    /** 
     * write Bitmap in a file and return it
     */
    private static File screenShot(Bitmap b) {
    	File screenShotFile = null;
        try {
			File filepath = Environment.getExternalStorageDirectory();
			File dir = new File(filepath.getAbsolutePath()
				+ "/" + G.app.context.getString(R.string.app_name) + "/");
        	dir.mkdirs();
        	// Every call writes the same file name, so each share overwrites the previous
        	// screenshot.
        	screenShotFile = new File(dir, G.app.context.getString(R.string.app_name) + ".jpeg");
        	
        	Bitmap bitmap = Bitmap.createBitmap(b);
        	
        	FileOutputStream fos = new FileOutputStream(screenShotFile);
		    try {
		    // JPEG at quality 75.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
		    fos.flush();
		    } finally {
		    fos.close();
		    }
			
		} 
        catch (IOException e) {
			e.printStackTrace();
			screenShotFile = null;
		}

        return screenShotFile;
    }
    
	/**
	 * Scale down a {@code Bitmap}
	 * @param realImage the Bitmap to change
	 * @param maxHeight the max height the image will have
	 * @param context current context
	 * @return a new Bitmap scaled
	 */
	public static Bitmap scaleDownBitmap(Bitmap realImage, int maxHeight, Context context) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// maxHeight is in dp and becomes pixels; width keeps the aspect ratio. Example: maxHeight
		// 100 at density 2.0 gives 200 px, so a 400x800 image becomes 100x200.
		int baseHeight = (int)(maxHeight * metrics.density);
		int baseWidth = (int) ((realImage.getWidth() * baseHeight) / (double) realImage.getHeight());
		return Bitmap.createScaledBitmap(realImage, baseWidth, baseHeight, true);
	}

}
