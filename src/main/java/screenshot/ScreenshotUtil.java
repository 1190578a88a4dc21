/*
 * Captures the current activity's window as a PNG file and offers it through the system share
 * chooser. shareScreenshot calls shoot, which ensures a folder under the app's files directory,
 * calls captureScreen, and then writes or deletes the image. captureScreen finds four views by id
 * in the decor view, records whether two of them were visible, hides them while the drawing cache
 * is rendered, and restores them afterwards. The static view fields and flags are shared between
 * captureScreen and setViewsVisibility and are overwritten on every capture. Because they touch
 * views, these calls belong on the UI thread.
 */
package screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.FileUriHelper;
import logging.Logger;

public class ScreenshotUtil {
    /**
     * Refreshed by captureScreen from the current window; null when that window has no view with
     * the id.
     */
    private static View quickQuoteView;
    private static View backTitleView;
    private static View searchView;
    private static View refreshView;

    /**
     * Visibility recorded before hiding; when false, setViewsVisibility leaves that view untouched
     * both when hiding and when restoring.
     */
    private static boolean quickQuoteVisible;
    private static boolean refreshVisible;

	/**
	 * An IOException is logged and not rethrown, so shoot still returns the file even if writing
	 * failed.
	 */
	private static void saveBitmap(final Bitmap bitmap, final File f) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);
            if (bitmap != null) {
                // PNG is lossless, so the quality argument of 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            }
			fos.flush();
			fos.close();
		} catch (IOException e) {
            Logger.w(e, "savePic failed");
		}
	}

	/**
	 * back_title and search are set to the given value whenever they were found; refresh and
	 * quickQuote are set only if they were visible before capture. For example, a refresh view
	 * that was GONE stays GONE after the restore.
	 */
	private static void setViewsVisibility(int visibility) {
		if (backTitleView != null) backTitleView.setVisibility(visibility);
		if (searchView != null) searchView.setVisibility(visibility);
		if (refreshView != null && refreshVisible)
			refreshView.setVisibility(visibility);

		if (quickQuoteView != null && quickQuoteVisible) {
			quickQuoteView.setVisibility(visibility);
		}
	}

	private static Bitmap captureScreen() {
        Activity activity = AuxiliaryUtil.getCurActivity();
		// Requires getCurActivity to return a non-null activity; the decor view covers the whole
		// window, including the hidden views.
		View view = activity.getWindow().getDecorView();
        backTitleView = view.findViewById(R.id.back_title);
        searchView = view.findViewById(R.id.search);
        refreshView = view.findViewById(R.id.refresh);
        quickQuoteView = view.findViewById(R.id.quickQuote);
        // The flags must be read before the views are hidden, or they would always record
        // INVISIBLE.
        refreshVisible = refreshView != null && refreshView.getVisibility() == View.VISIBLE;
        quickQuoteVisible = quickQuoteView != null && quickQuoteView.getVisibility() == View.VISIBLE;
        
        // Hiding before the cache is built keeps these views out of the image.
        setViewsVisibility(View.INVISIBLE);
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap temp = view.getDrawingCache();
		if(temp != null){
			// The output bitmap is created before destroyDrawingCache releases the cache it comes
			// from.
			Bitmap output = Bitmap.createBitmap(temp);
		    view.destroyDrawingCache();
		    setViewsVisibility(View.VISIBLE);
		    return output;
		}
		// Views are restored on the null path as well, so a failed capture does not leave them
		// hidden.
		setViewsVisibility(View.VISIBLE);
		return null;
	}
	
	 // share the screenshot
	 public static void shareScreenshot(){
		 Intent i=new Intent(Intent.ACTION_SEND);
		 //get the screenshot
		 File filePath = shoot();
		 // After a failed capture shoot has deleted the file, so nothing is shared.
		 if (!filePath.exists()) return;
		 // Lets the receiving app read the content URI placed in EXTRA_STREAM.
		 i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		 i.putExtra(Intent.EXTRA_STREAM,FileUriHelper.getUriForFile24(filePath));
		 i.setType("image/*");
		 // create the share chooser for the screenshot
         Intent chooser = Intent.createChooser(i, "Share screen shot");
         // If no app accepts an image ACTION_SEND, the chooser is not started and the call does
         // nothing.
         if (i.resolveActivity(CommonUtils.currentActivity.getPackageManager()) != null) {
        	 CommonUtils.currentActivity.startActivity(chooser);
         }
		 
	 }
	 
	 // get the screenshot
	 public static File shoot()
	 {
		 // Every call overwrites the same screen.png. A failed capture deletes it.
		 File directory = new File(CommonUtils.context.getFilesDir(),".talrotia");
		 if (!directory.exists()){
			// mkdir creates only this one folder; the files directory above it is supplied by the
			// platform.
			directory.mkdir();
		 }
		 File file= new File(directory,"screen.png");
		 Bitmap bitmap = captureScreen();
		 if (bitmap != null)
			 saveBitmap(bitmap, file);
		 else
			 file.delete();
		 return file;
	 }
}
