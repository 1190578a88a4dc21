/*
 * Callback that receives the selected image's Uri, which may be null.
 */
package app.chart.imagepicker

import android.net.Uri

interface PhotoSelectListener
{
    fun onImageSelect(imageUri: Uri?)
}
