/*
 * Builds a content Uri for a file through FileProvider, using the application context from
 * CommonUtils and an authority of the package name plus ".fileprovider".
 */
package app.core;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.talrotia.library.android.util.CommonUtils;

import java.io.File;

public class FileUriHelper {

    public static Uri getUriForFile24(File file) {
        return FileProvider.getUriForFile(CommonUtils.context, CommonUtils.context.getPackageName() + ".fileprovider", file);
    }

}
