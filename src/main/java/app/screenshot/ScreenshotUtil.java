/*
 * Captures the current activity's window as a bitmap, saves it as a PNG in the app's files
 * directory and offers it through the system share chooser. shareScreenshot calls shoot, which
 * calls captureScreen and then saveBitmap. captureScreen looks up four overlay views by id into
 * static fields and records whether the refresh and quick-quote views were visible. It hides the
 * overlays while the drawing cache is copied, then restores them through setViewsVisibility. Those
 * static fields are the state shared by the two methods.
 */
package app.screenshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger2;
import files.FileUriProvider;

public class ScreenshotUtil {
    public static View searchView;
    public static View refreshView;
    public static View backTitleView;
    public static View quickQuoteView;
    /**
     * Set by captureScreen so that restoring visibility reshows these views only if they were
     * visible before the capture.
     */
    public static boolean quickQuoteWasVisible = false;
    public static boolean refreshWasVisible = false;
    public static void saveBitmap(Bitmap bmp, File f) {

        try {
            FileOutputStream out = new FileOutputStream(f);
            if (bmp != null) {
                // PNG is lossless, so the quality value 90 is ignored; with a null bitmap the
                // stream is closed and an empty file remains.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            Logger2.w(e, "savePic failed");
        }
    }

    public static void setViewsVisibility(int visibility) {
        if (backTitleView != null) {
            backTitleView.setVisibility(visibility);
        }
        if (searchView != null) {
            searchView.setVisibility(visibility);
        }
        // Don't show the refresh view if it wasn't visible before
        // to begin with
        if (refreshView != null && refreshWasVisible) {
            refreshView.setVisibility(visibility);
        }
        // Don't show the quickQuote view if it wasn't visible before
        // to begin with
        if (quickQuoteView != null && quickQuoteWasVisible) {
            quickQuoteView.setVisibility(visibility);
        }
    }

    public static Bitmap captureScreen() {

        View currentView = AuxiliaryUtil.getCurActivity().getWindow().getDecorView();
        searchView = currentView.findViewById(R.id.search);
        refreshView = currentView.findViewById(R.id.refresh);
        backTitleView = currentView.findViewById(R.id.back_title);
        quickQuoteView = currentView.findViewById(R.id.quickQuote);

        refreshWasVisible = refreshView != null
                && refreshView.getVisibility() == View.VISIBLE;
        quickQuoteWasVisible = quickQuoteView != null
                && quickQuoteView.getVisibility() == View.VISIBLE;

        // 4 is View.INVISIBLE and 0 is View.VISIBLE; INVISIBLE keeps each view's layout space, so
        // the rest of the screen does not shift in the shot.
        setViewsVisibility(4);
        currentView.setDrawingCacheEnabled(true);
        currentView.buildDrawingCache();
        Bitmap bitmap;
        if (currentView.getDrawingCache() == null) {
            // Restores the overlays on the failure path too, since the caller gets null and does
            // nothing more with the views.
            setViewsVisibility(0);
            return null;
        } else {
            // The cache is copied before destroyDrawingCache so the returned bitmap does not
            // depend on the freed cache.
            bitmap = Bitmap.createBitmap(currentView.getDrawingCache());
            currentView.destroyDrawingCache();
        }
        setViewsVisibility(0);
        return bitmap;
    }

    public static void shareScreenshot() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);// init Intent
        File imagePath = shoot();// save screenshot
        // shoot deletes the file when capture fails, so a missing file means there is nothing to
        // share.
        if (!imagePath.exists()) {
            return;
        }

        // Lets the chosen app read the content URI without direct access to the app's private
        // files.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriProvider.getUriForFile24(imagePath));
        shareIntent.setType("image/*");// define type of the file to share

        Intent intent = Intent.createChooser(shareIntent, "Share screen shot");

        // Starts the chooser only when some activity can handle the send intent.
        if (shareIntent.resolveActivity(CommonUtils.currentActivity.getPackageManager()) != null) {
            CommonUtils.currentActivity.startActivity(intent);
        }
    }

    public static File shoot() {

        // Every shot uses the same file name, so each capture replaces the previous one.
        File dir = new File(CommonUtils.context.getFilesDir(), ".talrotia");//folder
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, "screen.png");

        Bitmap bitmap = captureScreen();

        if (bitmap != null) {
            saveBitmap(bitmap, file);
        } else {
            file.delete();
        }

        return file;
    }

}
