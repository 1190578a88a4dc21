/*
 * Launches system activities for mail, the store page, the dialer and sharing from the held
 * Context, all through startActivity. Every intent passed to startActivity carries
 * FLAG_ACTIVITY_NEW_TASK, which lets a non-activity context start it.
 */
package com.dorravio.android.talrotia.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.net.toUri
import com.dorravio.android.talrotia.R
import app.push.IntentManager

class IntentLauncher(
  val context: Context
) : IntentManager {
  override fun mailTo(uri: Uri) {
    val intent = Intent(Intent.ACTION_SENDTO, uri)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
  }

  override fun goToMarket(packageName: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).apply {
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    })
  }

  override fun dialPhone(uri: Uri) {
    startActivity(Intent(Intent.ACTION_DIAL, uri).apply {
      // Assigning flags replaces any flags already on the intent rather than adding to them as the
      // other methods do.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK
    })
  }

  fun startActivity(intent: Intent) {
    context.startActivity(intent)
  }

  override fun shareText(text: String) {
    val value = Intent(Intent.ACTION_SEND).apply {
      putExtra(Intent.EXTRA_TEXT, text)
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      type = "text/plain"
    }
    val chooserIntent = Intent.createChooser(value, null).apply {
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(chooserIntent)
  }

  override fun shareImage(shareTitle: String?, filename: String?, bitmap: Bitmap) {
    val contentResolver = context.contentResolver
    // A null or empty filename falls back to "screenshot" as the image title.
    val imgName = filename.orEmpty().ifEmpty {
      "screenshot"
    }
    // The bitmap is first written into the device media store, and the returned content URI is
    // what gets shared; a null result throws here before anything is shared.
    val uri =
      MediaStore.Images.Media.insertImage(contentResolver, bitmap, imgName, null)!!
        .toUri()
    // sharing
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "image/jpeg"
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    // A failure to show the toast is ignored, so the share chooser still opens.
    runCatching {
      Toast.makeText(context, R.string.saved_screenshot, Toast.LENGTH_SHORT).show()
    }
    startActivity(
      Intent.createChooser(
        intent,
        shareTitle
      ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
  }
}
