package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

public final class VerifyUserResponseCache extends
        GeneratedMessageLite<
                VerifyUserResponseCache, VerifyUserResponseCache.VerifyUserResponseCacheBuilder>
        implements MessageLiteOrBuilder {
    private VerifyUserResponseCache() {
    }

    public static final int LAST_UPDATED_TIME_FIELD_NUMBER = 1;
    private long lastUpdatedTime_ = 0L;

    /**
     * <code>int64 last_updated_time = 1;</code>
     */
    public long getLastUpdatedTime() {
        return lastUpdatedTime_;
    }

    private void setLastUpdatedTime(long value) {

        lastUpdatedTime_ = value;
    }

    private void clearLastUpdatedTime() {

        lastUpdatedTime_ = 0L;
    }

    public static final int VERIFY_USER_RESPONSE_CACHES_FIELD_NUMBER = 2;

    private static final class VerifyUserResponseCachesDefaultEntryHolder {
        static final com.google.protobuf.MapEntryLite<String, ExpiringValue>
                defaultEntry =
                com.google.protobuf.MapEntryLite
                        .<String, ExpiringValue>newDefaultInstance(
                                com.google.protobuf.WireFormat.FieldType.STRING,
                                "",
                                com.google.protobuf.WireFormat.FieldType.MESSAGE,
                                ExpiringValue.getDefaultInstance());
    }

    private com.google.protobuf.MapFieldLite<String, ExpiringValue>
            verifyUserResponseCaches_ =
            com.google.protobuf.MapFieldLite.emptyMapField();

    private com.google.protobuf.MapFieldLite<String, ExpiringValue>
    internalGetVerifyUserResponseCaches() {
        return verifyUserResponseCaches_;
    }

    private com.google.protobuf.MapFieldLite<String, ExpiringValue>
    internalGetMutableVerifyUserResponseCaches() {
        if (!verifyUserResponseCaches_.isMutable()) {
            verifyUserResponseCaches_ = verifyUserResponseCaches_.mutableCopy();
        }
        return verifyUserResponseCaches_;
    }


    public int getVerifyUserResponseCachesCount() {
        return internalGetVerifyUserResponseCaches().size();
    }

    public boolean containsVerifyUserResponseCaches(
            String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        return internalGetVerifyUserResponseCaches().containsKey(key);
    }

    /**
     * Use {@link #getVerifyUserResponseCachesMap()} instead.
     */
    @Deprecated

    public Map<String, ExpiringValue> getVerifyUserResponseCaches() {
        return getVerifyUserResponseCachesMap();
    }

    public Map<String, ExpiringValue> getVerifyUserResponseCachesMap() {
        return java.util.Collections.unmodifiableMap(
                internalGetVerifyUserResponseCaches());
    }

    public ExpiringValue getVerifyUserResponseCachesOrDefault(
            String key,
            ExpiringValue defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, ExpiringValue> map =
                internalGetVerifyUserResponseCaches();
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    public ExpiringValue getVerifyUserResponseCachesOrThrow(
            String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, ExpiringValue> map =
                internalGetVerifyUserResponseCaches();
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }

    private Map<String, ExpiringValue>
    getMutableVerifyUserResponseCachesMap() {
        return internalGetMutableVerifyUserResponseCaches();
    }

    public static VerifyUserResponseCache parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static VerifyUserResponseCache parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static VerifyUserResponseCache parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static VerifyUserResponseCache parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static VerifyUserResponseCache parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static VerifyUserResponseCache parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static VerifyUserResponseCache parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static VerifyUserResponseCache parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VerifyUserResponseCache parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static VerifyUserResponseCache parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VerifyUserResponseCache parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static VerifyUserResponseCache parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VerifyUserResponseCacheBuilder newBuilder() {
        return (VerifyUserResponseCacheBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static VerifyUserResponseCacheBuilder newBuilder(VerifyUserResponseCache prototype) {
        return (VerifyUserResponseCacheBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class VerifyUserResponseCacheBuilder extends
            GeneratedMessageLite.Builder<
                    VerifyUserResponseCache, VerifyUserResponseCacheBuilder>
            implements
            MessageLiteOrBuilder {
        // Construct using com.dorravio.android.talrotia.datastore.VerifyUserResponseCache.newBuilder()
        private VerifyUserResponseCacheBuilder() {
            super(DEFAULT_INSTANCE);
        }


        public long getLastUpdatedTime() {
            return instance.getLastUpdatedTime();
        }

        public VerifyUserResponseCacheBuilder setLastUpdatedTime(long value) {
            copyOnWrite();
            instance.setLastUpdatedTime(value);
            return this;
        }

        public VerifyUserResponseCacheBuilder clearLastUpdatedTime() {
            copyOnWrite();
            instance.clearLastUpdatedTime();
            return this;
        }


        public int getVerifyUserResponseCachesCount() {
            return instance.getVerifyUserResponseCachesMap().size();
        }

        public boolean containsVerifyUserResponseCaches(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            return instance.getVerifyUserResponseCachesMap().containsKey(key);
        }

        /**
         * Use {@link #getVerifyUserResponseCachesMap()} instead.
         */
        @Deprecated
        public Map<String, ExpiringValue> getVerifyUserResponseCaches() {
            return getVerifyUserResponseCachesMap();
        }

        public Map<String, ExpiringValue> getVerifyUserResponseCachesMap() {
            return java.util.Collections.unmodifiableMap(
                    instance.getVerifyUserResponseCachesMap());
        }

        public ExpiringValue getVerifyUserResponseCachesOrDefault(
                String key,
                ExpiringValue defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, ExpiringValue> map =
                    instance.getVerifyUserResponseCachesMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public ExpiringValue getVerifyUserResponseCachesOrThrow(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, ExpiringValue> map =
                    instance.getVerifyUserResponseCachesMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        public VerifyUserResponseCacheBuilder clearVerifyUserResponseCaches() {
            copyOnWrite();
            instance.getMutableVerifyUserResponseCachesMap().clear();
            return this;
        }

        public VerifyUserResponseCacheBuilder removeVerifyUserResponseCaches(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            instance.getMutableVerifyUserResponseCachesMap().remove(key);
            return this;
        }

        public VerifyUserResponseCacheBuilder putVerifyUserResponseCaches(
                String key,
                ExpiringValue value) {
            if (key == null) {
                throw new NullPointerException();
            }
            if (value == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            instance.getMutableVerifyUserResponseCachesMap().put(key, value);
            return this;
        }

        public VerifyUserResponseCacheBuilder putAllVerifyUserResponseCaches(
                Map<String, ExpiringValue> values) {
            copyOnWrite();
            instance.getMutableVerifyUserResponseCachesMap().putAll(values);
            return this;
        }
    }

    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    @java.lang.Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new VerifyUserResponseCache();
            }
            case NEW_BUILDER: {
                return new VerifyUserResponseCacheBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "lastUpdatedTime_",
                        "verifyUserResponseCaches_",
                        VerifyUserResponseCachesDefaultEntryHolder.defaultEntry,
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0001\u0000\u0000"
                                + "\u0001\u0002\u00022";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<VerifyUserResponseCache> parser = PARSER;
                if (parser == null) {
                    synchronized (VerifyUserResponseCache.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<>(
                                            DEFAULT_INSTANCE);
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


    private static final VerifyUserResponseCache DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new VerifyUserResponseCache();
        GeneratedMessageLite.registerDefaultInstance(
                VerifyUserResponseCache.class, DEFAULT_INSTANCE);
    }

    public static VerifyUserResponseCache getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<VerifyUserResponseCache> PARSER;

    public static com.google.protobuf.Parser<VerifyUserResponseCache> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
