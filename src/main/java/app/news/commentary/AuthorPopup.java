/*
 * Builds a full-screen popup listing news authors under a header, for picking an author or going
 * back to the latest commentary. The constructor inflates the views before handing them to
 * PopupWindow, and every click is reported through Listener. The list comes from the
 * NewsCommentary type list and authors map as they stand when the popup is built.
 */
package app.news.commentary;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.model.NewsItem;
import app.news3.NewsAuthorsAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.NewsCommentary;

public class AuthorPopup extends PopupWindow {
    private final Context context;
    private View contentView;
    /**
     * Receives row clicks and the header's latest-commentary click; the close icon only dismisses
     * and tells the listener nothing.
     */
    private final Listener listener;
    // set when the popup was built before the news types were loaded
    public boolean noNewsTypes=false;

    public AuthorPopup(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        initViews(context);
        // initViews must run first because it is what assigns contentView.
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key input such as back.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.com_talrotia_news_authors_pop, null);
        ListView listView = contentView.findViewById(R.id.listView1);

        View head = View.inflate(context, R.layout.com_talrotia_news_authors_list_header, null);
        listView.addHeaderView(head);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The flag lets the owner see that this popup was built before any news types existed, so
        // it can drop the popup and build a fresh one once they load.
        if (NewsCommentary.getNewsTypeList()==null ||NewsCommentary.getNewsTypeList().isEmpty())
            noNewsTypes=true;
        listView.setAdapter(new NewsAuthorsAdapter(context, NewsCommentary.getNewsTypeAuthorsMap(), NewsCommentary.getNewsTypeList(), (parent, view, position, id) -> {
            // The row's data is cast to NewsItem and passed on with its raw list position.
            NewsItem authorInfo = (NewsItem) parent.getItemAtPosition(position);
            listener.onItemClick(position, authorInfo);
        }));

        View lastedBtn = head.findViewById(R.id.lasted);
        lastedBtn.setOnClickListener(v -> {
            // The popup closes before the listener switches the owner to latest mode.
            dismiss();
            listener.onLatestCommentaryClick();
        });

        ImageView closeBtn = contentView.findViewById(R.id.close);
        closeBtn.setOnClickListener(v -> dismiss());
    }

    public interface Listener {
        void onItemClick(int position, NewsItem item);

        void onLatestCommentaryClick();
    }
}
