package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class UserCacheEntry extends GeneratedMessageLite<UserCacheEntry, UserCacheEntry.Builder> implements MessageLiteOrBuilder {
    public static final int LAST_UPDATED_TIME_FIELD_NUMBER = 1;
    public static final int USERNAME_FIELD_NUMBER = 2;
    public static final int VALUE_FIELD_NUMBER = 3;
    private static final UserCacheEntry DEFAULT_INSTANCE = new UserCacheEntry();
    private static volatile Parser<UserCacheEntry> PARSER;
    private long lastUpdatedTime_;
    private String username_ = "";
    private String value_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(UserCacheEntry.class, DEFAULT_INSTANCE);
    }

    private UserCacheEntry() {
    }

    // Static entry points used by the Builder to reach the private mutators.
    public static void clearValue(UserCacheEntry userCacheEntry) {
        userCacheEntry.clearValue();
    }

    public static void clearLastUpdatedTime(UserCacheEntry userCacheEntry) {
        userCacheEntry.clearLastUpdatedTime();
    }

    public static void clearUsername(UserCacheEntry userCacheEntry) {
        userCacheEntry.clearUsername();
    }

    private void clearLastUpdatedTime() {
        this.lastUpdatedTime_ = 0;
    }

    private void clearUsername() {
        this.username_ = getDefaultInstance().getUsername();
    }

    private void clearValue() {
        this.value_ = getDefaultInstance().getValue();
    }

    public static UserCacheEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UserCacheEntry defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(UserCacheEntry userCacheEntry) {
        return DEFAULT_INSTANCE.createBuilder(userCacheEntry);
    }

    public static UserCacheEntry parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static UserCacheEntry parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static UserCacheEntry parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static UserCacheEntry parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static UserCacheEntry parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static UserCacheEntry parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static UserCacheEntry parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static UserCacheEntry parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static UserCacheEntry parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static UserCacheEntry parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static UserCacheEntry parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static UserCacheEntry parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    public static Parser<UserCacheEntry> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setLastUpdatedTime(long value) {
        this.lastUpdatedTime_ = value;
    }

    private void setUsername(String value) {
        value.getClass();
        this.username_ = value;
    }

    private void setUsernameBytes(ByteString byteString) {
        checkByteStringIsUtf8(byteString);
        this.username_ = byteString.toStringUtf8();
    }

    private void setValue(String value) {
        value.getClass();
        this.value_ = value;
    }

    private void setValueBytes(ByteString byteString) {
        checkByteStringIsUtf8(byteString);
        this.value_ = byteString.toStringUtf8();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new UserCacheEntry();
            case NEW_BUILDER:
                return new Builder(null);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0002\u0002Ȉ\u0003Ȉ", new Object[]{"lastUpdatedTime_", "username_", "value_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<UserCacheEntry> parser = PARSER;
                if (parser == null) {
                    synchronized (UserCacheEntry.class) {
                        parser = PARSER;
                        if (parser == null) {
                            Parser<UserCacheEntry> defaultInstanceBasedParser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

    public long getLastUpdatedTime() {
        return this.lastUpdatedTime_;
    }

    public String getUsername() {
        return this.username_;
    }

    public ByteString getUsernameBytes() {
        return ByteString.copyFromUtf8(this.username_);
    }

    public String getValue() {
        return this.value_;
    }

    public ByteString getValueBytes() {
        return ByteString.copyFromUtf8(this.value_);
    }

    public static void setLastUpdatedTime(UserCacheEntry userCacheEntry, long value) {
        userCacheEntry.setLastUpdatedTime(value);
    }

    public static void setUsernameBytes(UserCacheEntry userCacheEntry, ByteString byteString) {
        userCacheEntry.setUsernameBytes(byteString);
    }

    public static void setUsername(UserCacheEntry userCacheEntry, String value) {
        userCacheEntry.setUsername(value);
    }

    public static void setValueBytes(UserCacheEntry userCacheEntry, ByteString byteString) {
        userCacheEntry.setValueBytes(byteString);
    }

    public static void setValue(UserCacheEntry userCacheEntry, String value) {
        userCacheEntry.setValue(value);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<UserCacheEntry, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(UserCacheEntry.defaultInstance());
        }

        public Builder(EmptyHolder userCacheBuilderTag) {
            this();
        }

        public Builder clearLastUpdatedTime() {
            copyOnWrite();
            UserCacheEntry.clearLastUpdatedTime(this.instance);
            return this;
        }

        public Builder clearUsername() {
            copyOnWrite();
            UserCacheEntry.clearUsername(this.instance);
            return this;
        }

        public Builder clearValue() {
            copyOnWrite();
            UserCacheEntry.clearValue(this.instance);
            return this;
        }

        public long getLastUpdatedTime() {
            return this.instance.getLastUpdatedTime();
        }

        public String getUsername() {
            return this.instance.getUsername();
        }

        public ByteString getUsernameBytes() {
            return this.instance.getUsernameBytes();
        }

        public String getValue() {
            return this.instance.getValue();
        }

        public ByteString getValueBytes() {
            return this.instance.getValueBytes();
        }

        public Builder setLastUpdatedTime(long value) {
            copyOnWrite();
            UserCacheEntry.setLastUpdatedTime(this.instance, value);
            return this;
        }

        public Builder setUsername(String value) {
            copyOnWrite();
            UserCacheEntry.setUsername(this.instance, value);
            return this;
        }

        public Builder setUsernameBytes(ByteString byteString) {
            copyOnWrite();
            UserCacheEntry.setUsernameBytes(this.instance, byteString);
            return this;
        }

        public Builder setValue(String value) {
            copyOnWrite();
            UserCacheEntry.setValue(this.instance, value);
            return this;
        }

        public Builder setValueBytes(ByteString byteString) {
            copyOnWrite();
            UserCacheEntry.setValueBytes(this.instance, byteString);
            return this;
        }
    }
}
