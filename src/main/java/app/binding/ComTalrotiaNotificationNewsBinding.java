/*
 * Wraps an inflated layout whose root is a LinearLayout and exposes its no-data label and
 * pinned-header list as final fields. inflate builds the view tree and hands it to bind. bind
 * looks up each child by id in a fixed order and either returns a binding or throws, naming the
 * first id it could not find. getRoot returns the view bind was given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;

/**
 * Views of com_talrotia_notification_news: a no-data label and a pinned-header list. Only bind
 * creates instances, so neither field is null.
 */
public final class ComTalrotiaNotificationNewsBinding {

    /** Top level root view */
    private final LinearLayout root;

    public final TransTextView nodata;

    public final PinnedHeaderListView notificationNews;

    private ComTalrotiaNotificationNewsBinding(
            LinearLayout rootGroup,
            TransTextView nodata,
            PinnedHeaderListView notificationNews
    ) {
        this.root = rootGroup;
        this.nodata = nodata;
        this.notificationNews = notificationNews;
    }

    @NonNull
    public static ComTalrotiaNotificationNewsBinding bind(
            @NonNull View rootView
    ) {

        // Each lookup stores its id here before searching, so after a break it still holds the id
        // that failed. For example, when nodata is found but notification_news is not, the message
        // names notification_news.
        int id;
        missingId:
        {

            id = R.id.nodata;
            TransTextView nodata = ViewBindings.findChildViewById(rootView, id);
            if (nodata == null) {
                break missingId;
            }

            id = R.id.notification_news;
            PinnedHeaderListView notificationNews = ViewBindings.findChildViewById(rootView, id);
            if (notificationNews == null) {
                break missingId;
            }

            // The cast runs only after both children are found, so a root that is not a
            // LinearLayout throws ClassCastException here rather than the missing-view error.
            return new ComTalrotiaNotificationNewsBinding((LinearLayout) rootView, nodata, notificationNews);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ComTalrotiaNotificationNewsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        // root is passed even though attachToRoot is forced false, so the inflater can build
        // layout params from the parent; attaching is done by addView instead.
        View view = inflater.inflate(R.layout.com_talrotia_notification_news, root, false);
        // With attachToRoot true, a null root fails at addView.
        if (attachToRoot) {
            root.addView(view);
        }
        return ComTalrotiaNotificationNewsBinding.bind(view);
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

}
