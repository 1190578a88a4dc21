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

public final class ResponseCache extends GeneratedMessageLite<ResponseCache, ResponseCache.ResponseCacheBuilder>
        implements MessageLiteOrBuilder {
    private static final ResponseCache DEFAULT_INSTANCE;
    public static final int DOMAIN_MAPPING_FIELD_NUMBER = 2;
    private static volatile Parser<ResponseCache> PARSER;
    public static final int EXPIRY_TIME_FIELD_NUMBER = 1;
    private long expiryTime_;
    private MapFieldLite<String, String> domainMapping_ = MapFieldLite.emptyMapField();

    private static final class ResponseCacheEntryDefaults {
        static final MapEntryLite<String, String> domainMappingEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");

    }

    public static final class ResponseCacheBuilder extends Builder<ResponseCache, ResponseCacheBuilder> implements MessageLiteOrBuilder {
        private ResponseCacheBuilder() {
            super(ResponseCache.DEFAULT_INSTANCE);
        }

        public boolean containsDomainMapping(String key) {
            key.getClass();
            return this.instance.getDomainMappingMap().containsKey(key);
        }

        public int getDomainMappingCount() {
            return this.instance.getDomainMappingMap().size();
        }

        public Map<String, String> getDomainMappingMap() {
            return Collections.unmodifiableMap(this.instance.getDomainMappingMap());
        }

        public String getDomainMappingOrDefault(String key, String defaultValue) {
            key.getClass();
            Map<String, String> map = this.instance.getDomainMappingMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public String getDomainMappingOrThrow(String key) {
            key.getClass();
            Map<String, String> map = this.instance.getDomainMappingMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        public ResponseCacheBuilder clearDomainMapping() {
            copyOnWrite();
            ResponseCache.mutableDomainMappingOf(this.instance).clear();
            return this;
        }

        public ResponseCacheBuilder removeDomainMapping(String key) {
            key.getClass();
            copyOnWrite();
            ResponseCache.mutableDomainMappingOf(this.instance).remove(key);
            return this;
        }

        @Deprecated
        public Map<String, String> getDomainMapping() {
            return getDomainMappingMap();
        }

        public ResponseCacheBuilder putDomainMapping(String key, String value) {
            key.getClass();
            value.getClass();
            copyOnWrite();
            ResponseCache.mutableDomainMappingOf(this.instance).put(key, value);
            return this;
        }

        public ResponseCacheBuilder putAllDomainMapping(Map<String, String> values) {
            copyOnWrite();
            ResponseCache.mutableDomainMappingOf(this.instance).putAll(values);
            return this;
        }

        public long getExpiryTime() {
            return this.instance.getExpiryTime();
        }

        public ResponseCacheBuilder setExpiryTime(long value) {
            copyOnWrite();
            ResponseCache.setExpiryTimeOf(this.instance, value);
            return this;
        }

        public ResponseCacheBuilder clearExpiryTime() {
            copyOnWrite();
            ResponseCache.clearExpiryTimeOf(this.instance);
            return this;
        }
    }

    static {
        DEFAULT_INSTANCE = new ResponseCache();
        GeneratedMessageLite.registerDefaultInstance(ResponseCache.class, DEFAULT_INSTANCE);
    }

    private ResponseCache() {
    }

    private Map<String, String> getMutableDomainMappingMap() {
        return internalGetMutableDomainMapping();
    }

    private MapFieldLite<String, String> internalGetDomainMapping() {
        return this.domainMapping_;
    }

    private MapFieldLite<String, String> internalGetMutableDomainMapping() {
        if (!this.domainMapping_.isMutable()) {
            this.domainMapping_ = this.domainMapping_.mutableCopy();
        }
        return this.domainMapping_;
    }

    public boolean containsDomainMapping(String key) {
        key.getClass();
        return internalGetDomainMapping().containsKey(key);
    }

    public int getDomainMappingCount() {
        return internalGetDomainMapping().size();
    }

    public Map<String, String> getDomainMappingMap() {
        return Collections.unmodifiableMap(internalGetDomainMapping());
    }

    public String getDomainMappingOrDefault(String key, String defaultValue) {
        key.getClass();
        MapFieldLite<String, String> map = internalGetDomainMapping();
        String value = map.get(key);
        return value != null ? value : defaultValue;
    }

    public String getDomainMappingOrThrow(String key) {
        key.getClass();
        MapFieldLite<String, String> map = internalGetDomainMapping();
        String value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    @Deprecated
    public Map<String, String> getDomainMapping() {
        return getDomainMappingMap();
    }

    public long getExpiryTime() {
        return this.expiryTime_;
    }

    private void setExpiryTime(long value) {
        this.expiryTime_ = value;
    }

    private void clearExpiryTime() {
        this.expiryTime_ = 0;
    }

    public static ResponseCacheBuilder newBuilder() {
        return (ResponseCacheBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ResponseCacheBuilder newBuilder(ResponseCache prototype) {
        return (ResponseCacheBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static ResponseCache getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ResponseCache parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ResponseCache parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ResponseCache parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ResponseCache parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ResponseCache parseFrom(InputStream input) throws IOException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ResponseCache parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ResponseCache parseDelimitedFrom(InputStream input) throws IOException {
       return  GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ResponseCache parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ResponseCache parseFrom(CodedInputStream input) throws IOException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ResponseCache parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ResponseCache parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ResponseCache parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ResponseCache) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<ResponseCache> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ResponseCache();
            case NEW_BUILDER:
                return new ResponseCacheBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0001\u0000\u0000\u0001\u0002\u00022", new Object[]{"expiryTime_", "domainMapping_", ResponseCacheEntryDefaults.domainMappingEntry});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ResponseCache> parser = PARSER;
                if (parser == null) {
                    synchronized (ResponseCache.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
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

    static void clearExpiryTimeOf(ResponseCache instance) {
        instance.clearExpiryTime();
    }

    static Map mutableDomainMappingOf(ResponseCache instance) {
        return instance.getMutableDomainMappingMap();
    }

    static void setExpiryTimeOf(ResponseCache instance, long value) {
        instance.setExpiryTime(value);
    }

    static ResponseCache defaultInstanceForBuilder() {
        return DEFAULT_INSTANCE;
    }
}
