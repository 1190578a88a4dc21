package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Protobuf-lite message holding the selected route, the latency and last request caches
 * and their related times.
 */
@SuppressWarnings({"UnnecessaryUnicodeEscape", "FieldCanBeLocal", "unused"})
public final class RouteCache extends GeneratedMessageLite<RouteCache, RouteCache.RouteCacheBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
    private RouteCache() {
    }

    public static final int LAST_UPDATED_TIME_FIELD_NUMBER = 1;
    public static final int SELECTED_ROUTE_FIELD_NUMBER = 2;
    public static final int CACHE_EXPIRY_TIME_FIELD_NUMBER = 3;
    public static final int LATENCY_CACHES_FIELD_NUMBER = 4;
    public static final int LAST_REQUEST_TIME_FIELD_NUMBER = 5;
    public static final int LAST_REQUEST_CACHES_FIELD_NUMBER = 6;

    private static final RouteCache DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new RouteCache();
        registerDefaultInstance(RouteCache.class, DEFAULT_INSTANCE);
    }

    private long lastUpdatedTime_;
    private long cacheExpiryTime_;
    private long lastRequestTime_;
    private String selectedRoute_ = "";
    private MapFieldLite<String, Long> latencyCaches_ = MapFieldLite.emptyMapField();
    private MapFieldLite<String, Long> lastRequestCaches_ = MapFieldLite.emptyMapField();

    /**
     * <code>int64 last_updated_time = 1;</code>
     *
     * @return The lastUpdatedTime.
     */
    public long getLastUpdatedTime() {
        return lastUpdatedTime_;
    }

    /**
     * <code>int64 last_updated_time = 1;</code>
     *
     * @param value The lastUpdatedTime to set.
     */
    private void setLastUpdatedTime(long value) {
        lastUpdatedTime_ = value;
    }

    /**
     * <code>int64 last_updated_time = 1;</code>
     */
    private void clearLastUpdatedTime() {
        lastUpdatedTime_ = 0L;
    }

    /**
     * <code>string selected_route = 2;</code>
     *
     * @return The selectedRoute.
     */
    public String getSelectedRoute() {
        return selectedRoute_;
    }

    /**
     * <code>string selected_route = 2;</code>
     *
     * @return The bytes for selectedRoute.
     */
    public ByteString getSelectedRouteBytes() {
        return ByteString.copyFromUtf8(selectedRoute_);
    }

    /**
     * <code>string selected_route = 2;</code>
     *
     * @param value The selectedRoute to set.
     */
    private void setSelectedRoute(String value) {
        Objects.requireNonNull(value);
        selectedRoute_ = value;
    }

    /**
     * <code>string selected_route = 2;</code>
     */
    private void clearSelectedRoute() {
        selectedRoute_ = getDefaultInstance().getSelectedRoute();
    }

    /**
     * <code>string selected_route = 2;</code>
     *
     * @param value The bytes for selectedRoute to set.
     */
    private void setSelectedRouteBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        selectedRoute_ = value.toStringUtf8();
    }

    /**
     * <code>int64 cache_expiry_time = 3;</code>
     *
     * @return The cacheExpiryTime.
     */
    public long getCacheExpiryTime() {
        return cacheExpiryTime_;
    }

    /**
     * <code>int64 cache_expiry_time = 3;</code>
     *
     * @param value The cacheExpiryTime to set.
     */
    private void setCacheExpiryTime(long value) {
        cacheExpiryTime_ = value;
    }

    /**
     * <code>int64 cache_expiry_time = 3;</code>
     */
    private void clearCacheExpiryTime() {
        cacheExpiryTime_ = 0L;
    }

    public static final class LatencyCacheDefaults {
        public static final MapEntryLite<String, Long> defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.INT64, 0L);
    }

    public int getLatencyCachesCount() {
        return internalGetLatencyCaches().size();
    }

    /**
     * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
     */
    public boolean containsLatencyCaches(String key) {
        Objects.requireNonNull(key);
        return internalGetLatencyCaches().containsKey(key);
    }

    /**
     * Use {@link #getLatencyCachesMap()} instead.
     */
    @Deprecated
    public Map<String, Long> getLatencyCaches() {
        return getLatencyCachesMap();
    }

    /**
     * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
     */
    public Map<String, Long> getLatencyCachesMap() {
        return Collections.unmodifiableMap(internalGetLatencyCaches());
    }

    /**
     * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
     */
    public long getLatencyCachesOrDefault(String key, long defaultValue) {
        Objects.requireNonNull(key);
        Long value = internalGetLatencyCaches().get(key);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
     */
    public long getLatencyCachesOrThrow(String key) {
        Objects.requireNonNull(key);
        Long value = internalGetLatencyCaches().get(key);
        if (value == null) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    private MapFieldLite<String, Long> internalGetLatencyCaches() {
        return latencyCaches_;
    }

    private MapFieldLite<String, Long> internalGetMutableLatencyCaches() {
        if (!latencyCaches_.isMutable()) {
            latencyCaches_ = latencyCaches_.mutableCopy();
        }
        return latencyCaches_;
    }

    private Map<String, Long> getMutableLatencyCachesMap() {
        return internalGetMutableLatencyCaches();
    }

    public static final class LastRequestCacheDefaults {
        public static final MapEntryLite<String, Long> defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.INT64, 0L);
    }

    /**
     * <code>int64 last_request_time = 5;</code>
     *
     * @return The lastRequestTime.
     */
    public long getLastRequestTime() {
        return lastRequestTime_;
    }

    /**
     * <code>int64 last_request_time = 5;</code>
     *
     * @param value The lastRequestTime to set.
     */
    private void setLastRequestTime(long value) {
        lastRequestTime_ = value;
    }

    /**
     * <code>int64 last_request_time = 5;</code>
     */
    private void clearLastRequestTime() {
        lastRequestTime_ = 0L;
    }

    public int getLastRequestCachesCount() {
        return internalGetLastRequestCaches().size();
    }

    /**
     * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
     */
    public boolean containsLastRequestCaches(String key) {
        Objects.requireNonNull(key);
        return internalGetLastRequestCaches().containsKey(key);
    }

    /**
     * Use {@link #getLastRequestCachesMap()} instead.
     */
    @Deprecated
    public Map<String, Long> getLastRequestCaches() {
        return getLastRequestCachesMap();
    }

    /**
     * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
     */
    public Map<String, Long> getLastRequestCachesMap() {
        return Collections.unmodifiableMap(internalGetLastRequestCaches());
    }

    /**
     * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
     */
    public long getLastRequestCachesOrDefault(String key, long defaultValue) {
        Objects.requireNonNull(key);
        Long value = internalGetLastRequestCaches().get(key);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
     */
    public long getLastRequestCachesOrThrow(String key) {
        Objects.requireNonNull(key);
        Long value = internalGetLastRequestCaches().get(key);
        if (value == null) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    private MapFieldLite<String, Long> internalGetLastRequestCaches() {
        return lastRequestCaches_;
    }

    private MapFieldLite<String, Long> internalGetMutableLastRequestCaches() {
        if (!lastRequestCaches_.isMutable()) {
            lastRequestCaches_ = lastRequestCaches_.mutableCopy();
        }
        return lastRequestCaches_;
    }

    private Map<String, Long> getMutableLastRequestCachesMap() {
        return internalGetMutableLastRequestCaches();
    }

    public static RouteCache parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static RouteCache parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static RouteCache parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static RouteCache parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static RouteCache parseFrom(InputStream input) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static RouteCache parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static RouteCache parseDelimitedFrom(InputStream input) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static RouteCache parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static RouteCache parseFrom(CodedInputStream input) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static RouteCache parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static RouteCache parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static RouteCache parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static RouteCacheBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static RouteCacheBuilder newBuilder(RouteCache prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new RouteCache();
            }
            case NEW_BUILDER: {
                return new RouteCacheBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"lastUpdatedTime_", "selectedRoute_", "cacheExpiryTime_", "latencyCaches_", LatencyCacheDefaults.defaultEntry, "lastRequestTime_", "lastRequestCaches_", LastRequestCacheDefaults.defaultEntry};
                String info = "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0002\u0000\u0000\u0001\u0002\u0002\u0208\u0003\u0002\u00042\u0005\u0002\u00062";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<RouteCache> parser = PARSER;
                if (parser == null) {
                    synchronized (RouteCache.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
        }
        throw null;
    }

    private static volatile com.google.protobuf.Parser<RouteCache> PARSER;

    public static com.google.protobuf.Parser<RouteCache> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class RouteCacheBuilder extends
            GeneratedMessageLite.Builder<RouteCache, RouteCacheBuilder> implements com.google.protobuf.MessageLiteOrBuilder {
        private RouteCacheBuilder() {
            super(RouteCache.defaultInstance());
        }

        /**
         * <code>int64 last_updated_time = 1;</code>
         *
         * @return The lastUpdatedTime.
         */
        public long getLastUpdatedTime() {
            return instance.getLastUpdatedTime();
        }

        /**
         * <code>int64 last_updated_time = 1;</code>
         *
         * @param value The lastUpdatedTime to set.
         */
        public RouteCacheBuilder setLastUpdatedTime(long value) {
            copyOnWrite();
            setLastUpdatedTimeOf(instance, value);
            return this;
        }

        /**
         * <code>int64 last_updated_time = 1;</code>
         *
         * @return This builder for chaining.
         */
        public RouteCacheBuilder clearLastUpdatedTime() {
            copyOnWrite();
            clearLastUpdatedTimeOf(instance);
            return this;
        }

        /**
         * <code>string selected_route = 2;</code>
         *
         * @return The selectedRoute.
         */
        public String getSelectedRoute() {
            return instance.getSelectedRoute();
        }

        /**
         * <code>string selected_route = 2;</code>
         *
         * @return The bytes for selectedRoute.
         */
        public ByteString getSelectedRouteBytes() {
            return instance.getSelectedRouteBytes();
        }

        /**
         * <code>string selected_route = 2;</code>
         *
         * @param value The selectedRoute to set.
         */
        public RouteCacheBuilder setSelectedRoute(String value) {
            copyOnWrite();
            setSelectedRouteOf(instance, value);
            return this;
        }

        /**
         * <code>string selected_route = 2;</code>
         *
         * @return This builder for chaining.
         */
        public RouteCacheBuilder clearSelectedRoute() {
            copyOnWrite();
            clearSelectedRouteOf(instance);
            return this;
        }

        /**
         * <code>string selected_route = 2;</code>
         *
         * @param value The bytes for selectedRoute to set.
         */
        public RouteCacheBuilder setSelectedRouteBytes(ByteString value) {
            copyOnWrite();
            setSelectedRouteBytesOf(instance, value);
            return this;
        }

        /**
         * <code>int64 cache_expiry_time = 3;</code>
         *
         * @return The cacheExpiryTime.
         */
        public long getCacheExpiryTime() {
            return instance.getCacheExpiryTime();
        }

        /**
         * <code>int64 cache_expiry_time = 3;</code>
         *
         * @param value The cacheExpiryTime to set.
         */
        public RouteCacheBuilder setCacheExpiryTime(long value) {
            copyOnWrite();
            setCacheExpiryTimeOf(instance, value);
            return this;
        }

        /**
         * <code>int64 cache_expiry_time = 3;</code>
         *
         * @return This builder for chaining.
         */
        public RouteCacheBuilder clearCacheExpiryTime() {
            copyOnWrite();
            clearCacheExpiryOf(instance);
            return this;
        }

        public int getLatencyCachesCount() {
            return instance.getLatencyCachesMap().size();
        }

        /**
         * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
         */
        public boolean containsLatencyCaches(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            return instance.getLatencyCachesMap().containsKey(key);
        }

        /**
         * Use {@link #getLatencyCachesMap()} instead.
         */
        @Deprecated
        public Map<String, Long> getLatencyCaches() {
            return getLatencyCachesMap();
        }

        /**
         * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
         */
        public Map<String, Long> getLatencyCachesMap() {
            return Collections.unmodifiableMap(instance.getLatencyCachesMap());
        }

        /**
         * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
         */
        public long getLatencyCachesOrDefault(String key, long defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, Long> map = instance.getLatencyCachesMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        /**
         * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
         */
        public long getLatencyCachesOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, Long> map = instance.getLatencyCachesMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        public RouteCacheBuilder clearLatencyCaches() {
            copyOnWrite();
            mutableLatencyCachesOf(instance).clear();
            return this;
        }

        /**
         * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
         */
        public RouteCacheBuilder removeLatencyCaches(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            mutableLatencyCachesOf(instance).remove(key);
            return this;
        }

        /**
         * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
         */
        public RouteCacheBuilder putLatencyCaches(String key, long value) {
            if (key == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            mutableLatencyCachesOf(instance).put(key, value);
            return this;
        }

        /**
         * <code>map&lt;string, int64&gt; latency_caches = 4;</code>
         */
        public RouteCacheBuilder putAllLatencyCaches(Map<String, Long> values) {
            copyOnWrite();
            mutableLatencyCachesOf(instance).putAll(values);
            return this;
        }

        /**
         * <code>int64 last_request_time = 5;</code>
         *
         * @return The lastRequestTime.
         */
        public long getLastRequestTime() {
            return instance.getLastRequestTime();
        }

        /**
         * <code>int64 last_request_time = 5;</code>
         *
         * @param value The lastRequestTime to set.
         */
        public RouteCacheBuilder setLastRequestTime(long value) {
            copyOnWrite();
            setLastRequestTimeOf(instance, value);
            return this;
        }

        /**
         * <code>int64 last_request_time = 5;</code>
         *
         * @return This builder for chaining.
         */
        public RouteCacheBuilder clearLastRequestTime() {
            copyOnWrite();
            clearLastRequestTimeOf(instance);
            return this;
        }

        public int getLastRequestCachesCount() {
            return instance.getLastRequestCachesMap().size();
        }

        /**
         * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
         */
        public boolean containsLastRequestCaches(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            return instance.getLastRequestCachesMap().containsKey(key);
        }

        /**
         * Use {@link #getLastRequestCachesMap()} instead.
         */
        @Deprecated
        public Map<String, Long> getLastRequestCaches() {
            return getLastRequestCachesMap();
        }

        /**
         * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
         */
        public Map<String, Long> getLastRequestCachesMap() {
            return Collections.unmodifiableMap(instance.getLastRequestCachesMap());
        }

        /**
         * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
         */
        public long getLastRequestCachesOrDefault(String key, long defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, Long> map = instance.getLastRequestCachesMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        /**
         * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
         */
        public long getLastRequestCachesOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, Long> map = instance.getLastRequestCachesMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        public RouteCacheBuilder clearLastRequestCaches() {
            copyOnWrite();
            mutableLastRequestCachesOf(instance).clear();
            return this;
        }

        /**
         * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
         */
        public RouteCacheBuilder removeLastRequestCaches(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            mutableLastRequestCachesOf(instance).remove(key);
            return this;
        }

        /**
         * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
         */
        public RouteCacheBuilder putLastRequestCaches(String key, long value) {
            if (key == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            mutableLastRequestCachesOf(instance).put(key, value);
            return this;
        }

        /**
         * <code>map&lt;string, int64&gt; last_request_caches = 6;</code>
         */
        public RouteCacheBuilder putAllLastRequestCaches(Map<String, Long> values) {
            copyOnWrite();
            mutableLastRequestCachesOf(instance).putAll(values);
            return this;
        }

    }

    public static void clearCacheExpiryOf(RouteCache message) {
        message.clearCacheExpiryTime();
    }

    public static void clearLastRequestTimeOf(RouteCache message) {
        message.clearLastRequestTime();
    }

    public static void clearLastUpdatedTimeOf(RouteCache message) {
        message.clearLastUpdatedTime();
    }

    public static void clearSelectedRouteOf(RouteCache message) {
        message.clearSelectedRoute();
    }

    public static Map<String, Long> mutableLastRequestCachesOf(RouteCache message) {
        return message.getMutableLastRequestCachesMap();
    }

    public static Map<String, Long> mutableLatencyCachesOf(RouteCache message) {
        return message.getMutableLatencyCachesMap();
    }

    public static void setCacheExpiryTimeOf(RouteCache message, long value) {
        message.setCacheExpiryTime(value);
    }

    public static void setLastRequestTimeOf(RouteCache message, long value) {
        message.setLastRequestTime(value);
    }

    public static void setLastUpdatedTimeOf(RouteCache message, long value) {
        message.setLastUpdatedTime(value);
    }

    public static void setSelectedRouteOf(RouteCache message, String value) {
        message.setSelectedRoute(value);
    }

    public static void setSelectedRouteBytesOf(RouteCache message, ByteString value) {
        message.setSelectedRouteBytes(value);
    }

    public static RouteCache getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static RouteCache defaultInstance() {
        return DEFAULT_INSTANCE;
    }

}
