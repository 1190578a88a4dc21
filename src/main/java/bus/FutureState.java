package bus;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * One LiveData channel per key, shared by the whole process: what is set or posted on a key
 * reaches every observer of that key. The 108 data loaders use it to tell a screen that the codes
 * it waits for are cached.
 */
public final class FutureState {
    private static final FutureState instance = new FutureState();

    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    private FutureState() {
    }

    public static FutureState get() {
        return instance;
    }

    /**
     * The same channel for the same key, made on first use.
     */
    public synchronized MutableLiveData<Object> with(String key) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(key, channel);
        }
        return channel;
    }
}
