/*
 * Plays the video whose address arrives in the "url" intent extra, with playback controls, behind
 * a cancellable loading dialog that closes once the video is prepared or fails.
 */
package com.dorravio.android.talrotia.screen.tv

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.setInsetForView
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import app.binding.TvStreamingBinding
import ui.dialog.LoadingDialog

class BsTvStreamingActivity : FidoLoginActivity() {

    companion object {}

    lateinit var binding: TvStreamingBinding
    var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TvStreamingBinding.inflate(layoutInflater)

        // Load content view from binding
        setContentView(binding.root)

        // System bar insets become root margins, so the player is not drawn under the bars.
        binding.root.setInsetForView { insets ->
            topMargin = insets.top
            leftMargin = insets.left
            bottomMargin = insets.bottom
            rightMargin = insets.right
        }

        // Any dialog already held is dismissed before the reference is replaced, so this code
        // leaves at most one open.
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog.factory.build(this) {
            setMessage(R.string.loading)
            setCancellable(true)
        }
        loadingDialog?.show()

        // Without a "url" extra, the URI passed is null.
        binding.videoTv.setVideoURI(intent.getStringExtra("url")?.let { Uri.parse(it) })
        binding.videoTv.setMediaController(MediaController(this))
        binding.videoTv.requestFocus()
        binding.videoTv.start()
        binding.videoTv.setOnPreparedListener {
            loadingDialog?.dismiss()
        }
        binding.videoTv.setOnErrorListener { _, _, _ ->
            loadingDialog?.dismiss()
            // Returning false means this listener does not consume the error; it only closes the
            // dialog.
            false
        }
    }
}
