/*
 * Handles IntentManager's requests for dialing, store pages, email, and image or text sharing by
 * building system intents and starting each one through the held Context. Every intent it starts
 * carries FLAG_ACTIVITY_NEW_TASK, so the calls also work when that Context is not an Activity.
 * Share actions go through a system chooser.
 */
package com.dorravio.android.talrotia.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast

import com.dorravio.android.talrotia.R

import app.push.IntentManager

class SystemIntentLauncher(private val context: Context) : IntentManager {
    override fun dialPhone(uri: Uri) {
        var intent = Intent(Intent.ACTION_DIAL, uri).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }

    override fun goToMarket(packageName: String) {
        var marketUrl = "market://details?id=$packageName"
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    override fun mailTo(uri: Uri) {
        var intent = Intent(Intent.ACTION_SENDTO, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    override fun shareImage(shareTitle: String?, filename: String?, bitmap: Bitmap) {
        // Saves the bitmap into the shared image store, titled by filename, or "screenshot" when
        // that is null or empty. The returned path becomes the share stream.
        var path = MediaStore.Images.Media.insertImage(
            context.contentResolver,
            bitmap,
            filename?.takeIf { it.isNotEmpty() } ?: "screenshot",
            null,
        )
        // A null path from a failed insert throws here, before any intent is started.
        var uri = Uri.parse(path!!)
        var intent = Intent(Intent.ACTION_SEND)

        with(intent) {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            // A failure while showing the toast is caught, so it cannot stop the share.
            kotlin.runCatching {
                Toast.makeText(context, R.string.saved_screenshot, Toast.LENGTH_SHORT).show()
            }
        }.run {
            startActivity(
                Intent.createChooser(intent, shareTitle).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                },
            )
        }
    }

    override fun shareText(text: String) {
        var intent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            type = "text/plain"
        }

        startActivity(
            Intent.createChooser(intent, null).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            },
        )
    }

    fun startActivity(intent: Intent) {
        context.startActivity(intent)
    }
}
