package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;

public final class CacheStore extends GeneratedMessageLite<CacheStore, CacheStore.CacheStoreBuilder>
        implements MessageLiteOrBuilder {
    private static final CacheStore DEFAULT_INSTANCE;
    public static final int LAST_UPDATED_TIME_FIELD_NUMBER = 1;
    private static volatile Parser<CacheStore> PARSER;
    public static final int RESPONSE_CACHES_FIELD_NUMBER = 2;
    private long lastUpdatedTime_;
    private MapFieldLite<String, ResponseCache> responseCaches_ = MapFieldLite.emptyMapField();

    private static final class CacheStoreEntryDefaults {
        static final MapEntryLite<String, ResponseCache> responseCachesEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, ResponseCache.getDefaultInstance());

    }

    public static final class CacheStoreBuilder extends Builder<CacheStore, CacheStoreBuilder> implements MessageLiteOrBuilder {
        private CacheStoreBuilder() {
            super(CacheStore.DEFAULT_INSTANCE);
        }

        public boolean containsResponseCaches(String key) {
            key.getClass();
            return this.instance.getResponseCachesMap().containsKey(key);
        }

        public int getResponseCachesCount() {
            return this.instance.getResponseCachesMap().size();
        }

        public Map<String, ResponseCache> getResponseCachesMap() {
            return Collections.unmodifiableMap(this.instance.getResponseCachesMap());
        }

        public ResponseCache getResponseCachesOrDefault(String key, ResponseCache defaultValue) {
            key.getClass();
            Map<String, ResponseCache> map = this.instance.getResponseCachesMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public ResponseCache getResponseCachesOrThrow(String key) {
            key.getClass();
            Map<String, ResponseCache> map = this.instance.getResponseCachesMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        public CacheStoreBuilder clearResponseCaches() {
            copyOnWrite();
            CacheStore.mutableResponseCachesOf(this.instance).clear();
            return this;
        }

        public CacheStoreBuilder removeResponseCaches(String key) {
            key.getClass();
            copyOnWrite();
            CacheStore.mutableResponseCachesOf(this.instance).remove(key);
            return this;
        }

        @Deprecated
        public Map<String, ResponseCache> getResponseCaches() {
            return getResponseCachesMap();
        }

        public CacheStoreBuilder putResponseCaches(String key, ResponseCache value) {
            key.getClass();
            value.getClass();
            copyOnWrite();
            CacheStore.mutableResponseCachesOf(this.instance).put(key, value);
            return this;
        }

        public CacheStoreBuilder putAllResponseCaches(Map<String, ResponseCache> values) {
            copyOnWrite();
            CacheStore.mutableResponseCachesOf(this.instance).putAll(values);
            return this;
        }

        public long getLastUpdatedTime() {
            return this.instance.getLastUpdatedTime();
        }

        public CacheStoreBuilder setLastUpdatedTime(long value) {
            copyOnWrite();
            CacheStore.setLastUpdatedTimeOf(this.instance, value);
            return this;
        }

        public CacheStoreBuilder clearLastUpdatedTime() {
            copyOnWrite();
            CacheStore.clearLastUpdatedTimeOf(this.instance);
            return this;
        }
    }

    static {
        DEFAULT_INSTANCE = new CacheStore();
        registerDefaultInstance(CacheStore.class, DEFAULT_INSTANCE);
    }

    private CacheStore() {
    }

    private Map<String, ResponseCache> getMutableResponseCachesMap() {
        return internalGetMutableResponseCaches();
    }

    private MapFieldLite<String, ResponseCache> internalGetResponseCaches() {
        return this.responseCaches_;
    }

    private MapFieldLite<String, ResponseCache> internalGetMutableResponseCaches() {
        if (!this.responseCaches_.isMutable()) {
            this.responseCaches_ = this.responseCaches_.mutableCopy();
        }
        return this.responseCaches_;
    }

    public boolean containsResponseCaches(String key) {
        key.getClass();
        return internalGetResponseCaches().containsKey(key);
    }

    public int getResponseCachesCount() {
        return internalGetResponseCaches().size();
    }

    public Map<String, ResponseCache> getResponseCachesMap() {
        return Collections.unmodifiableMap(internalGetResponseCaches());
    }

    public ResponseCache getResponseCachesOrDefault(String key, ResponseCache defaultValue) {
        key.getClass();
        MapFieldLite<String, ResponseCache> map = internalGetResponseCaches();
        ResponseCache value = map.get(key);
        return value != null ? value : defaultValue;
    }

    public ResponseCache getResponseCachesOrThrow(String key) {
        key.getClass();
        MapFieldLite<String, ResponseCache> map = internalGetResponseCaches();
        ResponseCache value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    @Deprecated
    public Map<String, ResponseCache> getResponseCaches() {
        return getResponseCachesMap();
    }

    public long getLastUpdatedTime() {
        return this.lastUpdatedTime_;
    }

    private void setLastUpdatedTime(long value) {
        this.lastUpdatedTime_ = value;
    }

    private void clearLastUpdatedTime() {
        this.lastUpdatedTime_ = 0;
    }

    public static CacheStoreBuilder newBuilder() {
        return (CacheStoreBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static CacheStoreBuilder newBuilder(CacheStore prototype) {
        return (CacheStoreBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static CacheStore getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CacheStore parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CacheStore parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CacheStore parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CacheStore parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CacheStore parseFrom(InputStream input) throws IOException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CacheStore parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CacheStore parseDelimitedFrom(InputStream input) throws IOException {
        return (CacheStore) parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static CacheStore parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CacheStore) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CacheStore parseFrom(CodedInputStream input) throws IOException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CacheStore parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CacheStore parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CacheStore parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (CacheStore) parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<CacheStore> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CacheStore();
            case NEW_BUILDER:
                return new CacheStoreBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0001\u0000\u0000\u0001\u0002\u00022", new Object[]{"lastUpdatedTime_", "responseCaches_", CacheStoreEntryDefaults.responseCachesEntry});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CacheStore> parser = PARSER;
                if (parser == null) {
                    synchronized (CacheStore.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            default:
                throw null;
        }
    }

    static void clearLastUpdatedTimeOf(CacheStore instance) {
        instance.clearLastUpdatedTime();
    }

    static Map mutableResponseCachesOf(CacheStore instance) {
        return instance.getMutableResponseCachesMap();
    }

    static void setLastUpdatedTimeOf(CacheStore instance, long value) {
        instance.setLastUpdatedTime(value);
    }

    static CacheStore defaultInstanceForBuilder() {
        return DEFAULT_INSTANCE;
    }
}
