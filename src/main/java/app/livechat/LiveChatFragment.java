package app.livechat;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;

import androidx.lifecycle.MutableLiveData;

import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.more.MoreChildFM;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.core.AppFacade;
import app.request.BsSessionTokenUtil;

import more.UrlRequest;

/**
 * Live Chat page.
 * <p>
 * The live-chat URL is fetched via BSWebAPI.requestLiveChatUrlAPI and is only used
 * once it is a valid URL; the page is then refreshed.
 * <p>
 * The JSON body sent to the API:
 * { "TheToken": "<token>", "Lang": "<lang>", "Data": { "UID": "<account>", "Memo": "ET v<version>, AOS <release>" } }
 */
public class LiveChatFragment extends MoreChildFM {

    /**
     * Null until a valid URL arrives. Until then, getUrlData falls back to an empty URL.
     */
    private final MutableLiveData<String> liveUrl = new MutableLiveData<>();

    public static LiveChatFragment newInstance() {
        return new LiveChatFragment();
    }

    @Override
    public int getType() {
        return 1020;
    }

    @Override
    public UrlRequest getUrlData(int type) {
        // URL is not yet known synchronously; return empty so the initial view is blank.
        // The real URL is passed via LiveData once the HTTP request resolves (see onViewCreated).
        return liveUrl.getValue() == null
                ? new UrlRequest("", false)
                : new UrlRequest(liveUrl.getValue(), false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BSWebAPI.requestLiveChatUrlAPI(view.getContext(),
                url -> {
                    // Null or invalid URLs are dropped, as are errors, so the page keeps its blank
                    // URL.
                    if (url != null && URLUtil.isValidUrl(url)) {
                        liveUrl.setValue(url);
                    }
                },
                error -> {},
                buildLoginPayload());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the fragment as owner, updates arrive only while it is started and stop once it is
        // destroyed. Each new URL calls _refreshUI with an empty Message.
        liveUrl.observe(this, it -> _refreshUI(new Message()));
    }

    private String buildLoginPayload() {
        final String token = BsSessionTokenUtil.getBeforeLoginSessionToken();

        JsonObject data = new JsonObject();
        // Logged-out users send an empty UID rather than leaving the field out.
        String uid = AppFacade.isLoginOn() ? AppFacade.getAccountId() : "";
        data.add("UID", new JsonPrimitive(uid));
        // For example, release "14" gives "ET v4.7.0, AOS 14". The app version is fixed here, not
        // read from the package.
        String memo = String.format("ET v%s, AOS %s", "4.7.0", Build.VERSION.RELEASE);
        data.add("Memo", new JsonPrimitive(memo));

        JsonObject json = new JsonObject();
        json.add("TheToken", new JsonPrimitive(token));
        json.add("Lang", new JsonPrimitive(MoreChildFM.getLang()));
        json.add("Data", data);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(json);
    }
}
