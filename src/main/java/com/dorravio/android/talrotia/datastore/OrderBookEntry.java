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

public final class OrderBookEntry extends GeneratedMessageLite<OrderBookEntry, OrderBookEntry.Builder> implements MessageLiteOrBuilder {
    public static final int BS_PASSKEY_USER_CACHES_FIELD_NUMBER = 2;
    public static final int LAST_UPDATED_TIME_FIELD_NUMBER = 1;
    private static final OrderBookEntry DEFAULT_INSTANCE = new OrderBookEntry();
    private static volatile Parser<OrderBookEntry> PARSER;
    private MapFieldLite<String, UserCacheEntry> bsPasskeyUserCaches_ = MapFieldLite.emptyMapField();
    private long lastUpdatedTime_;

    static {
        GeneratedMessageLite.registerDefaultInstance(OrderBookEntry.class, DEFAULT_INSTANCE);
    }

    private OrderBookEntry() {
    }

    // Static entry points used by the Builder to reach the private mutators.
    public static void clearLastUpdatedTime(OrderBookEntry orderBookEntry) {
        orderBookEntry.clearLastUpdatedTime();
    }

    public static Map internalGetMutableBsPasskeyUserCaches(OrderBookEntry orderBookEntry) {
        return orderBookEntry.getMutableBsPasskeyUserCachesMap();
    }

    private void clearLastUpdatedTime() {
        this.lastUpdatedTime_ = 0;
    }

    public static OrderBookEntry defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static OrderBookEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private Map<String, UserCacheEntry> getMutableBsPasskeyUserCachesMap() {
        return internalGetMutableBsPasskeyUserCaches();
    }

    private MapFieldLite<String, UserCacheEntry> internalGetBsPasskeyUserCaches() {
        return this.bsPasskeyUserCaches_;
    }

    private MapFieldLite<String, UserCacheEntry> internalGetMutableBsPasskeyUserCaches() {
        if (!this.bsPasskeyUserCaches_.isMutable()) {
            this.bsPasskeyUserCaches_ = this.bsPasskeyUserCaches_.mutableCopy();
        }
        return this.bsPasskeyUserCaches_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(OrderBookEntry orderBookEntry) {
        return DEFAULT_INSTANCE.createBuilder(orderBookEntry);
    }

    public static OrderBookEntry parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static OrderBookEntry parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static OrderBookEntry parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static OrderBookEntry parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static OrderBookEntry parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static OrderBookEntry parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static OrderBookEntry parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static OrderBookEntry parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static OrderBookEntry parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static OrderBookEntry parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static OrderBookEntry parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static OrderBookEntry parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    public static Parser<OrderBookEntry> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setLastUpdatedTime(long value) {
        this.lastUpdatedTime_ = value;
    }

    public boolean containsBsPasskeyUserCaches(String key) {
        key.getClass();
        return internalGetBsPasskeyUserCaches().containsKey(key);
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new OrderBookEntry();
            case NEW_BUILDER:
                return new Builder(null);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0001\u0000\u0000\u0001\u0002\u00022", new Object[]{"lastUpdatedTime_", "bsPasskeyUserCaches_", MapEntryDefaults.defaultEntry});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<OrderBookEntry> parser = PARSER;
                if (parser == null) {
                    synchronized (OrderBookEntry.class) {
                        parser = PARSER;
                        if (parser == null) {
                            Parser<OrderBookEntry> defaultInstanceBasedParser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = defaultInstanceBasedParser;
                            parser = defaultInstanceBasedParser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            default:
                throw null;
        }
    }

    @Deprecated
    public Map<String, UserCacheEntry> getBsPasskeyUserCaches() {
        return getBsPasskeyUserCachesMap();
    }

    public int getBsPasskeyUserCachesCount() {
        return internalGetBsPasskeyUserCaches().size();
    }

    public Map<String, UserCacheEntry> getBsPasskeyUserCachesMap() {
        return Collections.unmodifiableMap(internalGetBsPasskeyUserCaches());
    }

    public UserCacheEntry getBsPasskeyUserCachesOrDefault(String key, UserCacheEntry userCacheEntry) {
        key.getClass();
        UserCacheEntry cached = internalGetBsPasskeyUserCaches().get(key);
        if (cached != null) {
            return cached;
        }
        return userCacheEntry;
    }

    public UserCacheEntry getBsPasskeyUserCachesOrThrow(String key) {
        key.getClass();
        UserCacheEntry cached = internalGetBsPasskeyUserCaches().get(key);
        if (cached == null) {
            throw new IllegalArgumentException();
        }
        return cached;
    }

    public long getLastUpdatedTime() {
        return this.lastUpdatedTime_;
    }

    public static void setLastUpdatedTime(OrderBookEntry orderBookEntry, long value) {
        orderBookEntry.setLastUpdatedTime(value);
    }

    public static final class MapEntryDefaults {
        public static final MapEntryLite<String, UserCacheEntry> defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, UserCacheEntry.getDefaultInstance());
    }

    public static final class Builder extends GeneratedMessageLite.Builder<OrderBookEntry, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(OrderBookEntry.defaultInstance());
        }

        public Builder(EmptyPlaceholder passkeyCacheBuilderTag) {
            this();
        }

        public Builder clearBsPasskeyUserCaches() {
            copyOnWrite();
            OrderBookEntry.internalGetMutableBsPasskeyUserCaches(this.instance).clear();
            return this;
        }

        public Builder clearLastUpdatedTime() {
            copyOnWrite();
            OrderBookEntry.clearLastUpdatedTime(this.instance);
            return this;
        }

        public boolean containsBsPasskeyUserCaches(String key) {
            key.getClass();
            return this.instance.getBsPasskeyUserCachesMap().containsKey(key);
        }

        @Deprecated
        public Map<String, UserCacheEntry> getBsPasskeyUserCaches() {
            return getBsPasskeyUserCachesMap();
        }

        public int getBsPasskeyUserCachesCount() {
            return this.instance.getBsPasskeyUserCachesMap().size();
        }

        public Map<String, UserCacheEntry> getBsPasskeyUserCachesMap() {
            return Collections.unmodifiableMap(this.instance.getBsPasskeyUserCachesMap());
        }

        public UserCacheEntry getBsPasskeyUserCachesOrDefault(String key, UserCacheEntry userCacheEntry) {
            key.getClass();
            Map<String, UserCacheEntry> bsPasskeyUserCachesMap = this.instance.getBsPasskeyUserCachesMap();
            return bsPasskeyUserCachesMap.containsKey(key) ? bsPasskeyUserCachesMap.get(key) : userCacheEntry;
        }

        public UserCacheEntry getBsPasskeyUserCachesOrThrow(String key) {
            key.getClass();
            Map<String, UserCacheEntry> bsPasskeyUserCachesMap = this.instance.getBsPasskeyUserCachesMap();
            if (bsPasskeyUserCachesMap.containsKey(key)) {
                return bsPasskeyUserCachesMap.get(key);
            }
            throw new IllegalArgumentException();
        }

        public long getLastUpdatedTime() {
            return this.instance.getLastUpdatedTime();
        }

        public Builder putAllBsPasskeyUserCaches(Map<String, UserCacheEntry> map) {
            copyOnWrite();
            OrderBookEntry.internalGetMutableBsPasskeyUserCaches(this.instance).putAll(map);
            return this;
        }

        public Builder putBsPasskeyUserCaches(String key, UserCacheEntry userCacheEntry) {
            key.getClass();
            userCacheEntry.getClass();
            copyOnWrite();
            OrderBookEntry.internalGetMutableBsPasskeyUserCaches(this.instance).put(key, userCacheEntry);
            return this;
        }

        public Builder removeBsPasskeyUserCaches(String key) {
            key.getClass();
            copyOnWrite();
            OrderBookEntry.internalGetMutableBsPasskeyUserCaches(this.instance).remove(key);
            return this;
        }

        public Builder setLastUpdatedTime(long value) {
            copyOnWrite();
            OrderBookEntry.setLastUpdatedTime(this.instance, value);
            return this;
        }
    }
}
