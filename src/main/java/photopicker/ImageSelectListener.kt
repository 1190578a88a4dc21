/*
 * A callback that receives the chosen image URI, or null when nothing is chosen.
 */
package photopicker

import android.net.Uri

interface ImageSelectListener {
    fun onImageSelect(uri: Uri?)
}
