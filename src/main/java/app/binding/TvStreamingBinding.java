/*
 * Binds a video screen whose LinearLayout root holds a single VideoView. Either inflate overload
 * builds the layout and calls bind. bind finds the VideoView or throws, naming video_tv. Playback
 * is not started or configured here; the binding only stores the references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class TvStreamingBinding {
  @NonNull
  public final LinearLayout root;

  /**
   * Only a reference is held; setting a video source and starting playback happen outside this
   * class.
   */
  @NonNull
  public final VideoView videoTv;

  public TvStreamingBinding(@NonNull LinearLayout root, @NonNull VideoView videoTv) {
    this.root = root;
    this.videoTv = videoTv;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Delegates with a null parent and no attaching, so the root receives no parent layout params.
   */
  @NonNull
  public static TvStreamingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvStreamingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_bs_tv_streaming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvStreamingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      // The only required child, so any missing-view error from this binding names video_tv.
      id = R.id.video_tv;
      VideoView videoTv = ViewBindings.findChildViewById(rootView, id);
      if (videoTv == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; another root class throws
      // ClassCastException.
      return new TvStreamingBinding((LinearLayout) rootView, videoTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
