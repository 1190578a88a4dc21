package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.AbstractMessageLite;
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

public final class UserSession extends GeneratedMessageLite<UserSession, UserSession.Builder> implements MessageLiteOrBuilder {
    public static final int LAST_UPDATED_TIME_FIELD_NUMBER = 1;
    private static volatile Parser<UserSession> PARSER = null;
    public static final int SESSION_TOKEN_FIELD_NUMBER = 3;
    public static final int UID_FIELD_NUMBER = 2;
    private static final UserSession DEFAULT_INSTANCE = new UserSession();
    private long lastUpdatedTime_;
    private String sessionToken_ = "";
    private String uid_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(UserSession.class, DEFAULT_INSTANCE);
    }

    private UserSession() {
    }

    public static UserSession getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static void clearLastUpdatedTimeOf(UserSession session) {
        session.clearLastUpdatedTime();
    }

    static void clearSessionTokenOf(UserSession session) {
        session.clearSessionToken();
    }

    static void clearUidOf(UserSession session) {
        session.clearUid();
    }

    static void setLastUpdatedTimeOf(UserSession session, long time) {
        session.setLastUpdatedTime(time);
    }

    static void setSessionTokenOf(UserSession session, String sessionToken_) {
        session.setSessionToken(sessionToken_);
    }

    static void setSessionTokenBytesOf(UserSession session, ByteString byteString) {
        session.setSessionTokenBytes(byteString);
    }

    static void setUidOf(UserSession session, String uid_) {
        session.setUid(uid_);
    }

    static void setUidBytesOf(UserSession session, ByteString byteString) {
        session.setUidBytes(byteString);
    }

    static UserSession getDefaultInstanceRef() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Parser<UserSession> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void clearLastUpdatedTime() {
        lastUpdatedTime_ = 0;
    }

    private void clearSessionToken() {
        sessionToken_ = getDefaultInstance().getSessionToken();
    }

    private void clearUid() {
        uid_ = getDefaultInstance().getUid();
    }

    private void setLastUpdatedTime(long time) {
        lastUpdatedTime_ = time;
    }

    private void setSessionToken(String value) {
        value.getClass();
        sessionToken_ = value;
    }

    private void setSessionTokenBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        sessionToken_ = byteString.toStringUtf8();
    }

    private void setUid(String value) {
        value.getClass();
        uid_ = value;
    }

    private void setUidBytes(ByteString byteString) {
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        uid_ = byteString.toStringUtf8();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE :
                return new UserSession();
            case NEW_BUILDER :
                return new Builder();
            case BUILD_MESSAGE_INFO :
                Object[] objects = new Object[] {"lastUpdatedTime_", "uid_", "sessionToken_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0002\u0002\u0208\u0003\u0208", objects);
            case GET_DEFAULT_INSTANCE :
                return DEFAULT_INSTANCE;
            case GET_PARSER :
                Parser<UserSession> parser = PARSER;
                if (parser == null) {
                    synchronized (UserSession.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = (Parser) (new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE));
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            case GET_MEMOIZED_IS_INITIALIZED :
                return Byte.valueOf((byte) 1);
            default :
                throw null;
        }
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime_;
    }

    public String getSessionToken() {
        return sessionToken_;
    }

    public ByteString getSessionTokenBytes() {
        return ByteString.copyFromUtf8(sessionToken_);
    }

    public String getUid() {
        return uid_;
    }

    public ByteString getUidBytes() {
        return ByteString.copyFromUtf8(uid_);
    }

    public static UserSession parseFrom(ByteBuffer arg5) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static UserSession parseFrom(ByteBuffer arg1, ExtensionRegistryLite arg2) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static UserSession parseFrom(ByteString arg5) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static UserSession parseFrom(ByteString arg1, ExtensionRegistryLite arg2) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static UserSession parseFrom(byte[] arg5) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static UserSession parseFrom(byte[] arg1, ExtensionRegistryLite arg2) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static UserSession parseFrom(InputStream arg5) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static UserSession parseFrom(InputStream arg1, ExtensionRegistryLite arg2) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static UserSession parseFrom(CodedInputStream arg5) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static UserSession parseFrom(CodedInputStream arg1, ExtensionRegistryLite arg2) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static UserSession parseDelimitedFrom(InputStream arg5) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, arg5);
    }

    public static UserSession parseDelimitedFrom(InputStream arg1, ExtensionRegistryLite arg2) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static Builder newBuilder(UserSession session) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(session);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<UserSession, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(UserSession.getDefaultInstanceRef());
        }

        public Builder clearLastUpdatedTime() {
            copyOnWrite();
            UserSession.clearLastUpdatedTimeOf(instance);
            return this;
        }

        public Builder clearSessionToken() {
            copyOnWrite();
            UserSession.clearSessionTokenOf(instance);
            return this;
        }

        public Builder clearUid() {
            copyOnWrite();
            UserSession.clearUidOf(instance);
            return this;
        }

        public Builder setLastUpdatedTime(long time) {
            copyOnWrite();
            UserSession.setLastUpdatedTimeOf(instance, time);
            return this;
        }

        public long getLastUpdatedTime() {
            return instance.getLastUpdatedTime();
        }

        public String getSessionToken() {
            return instance.getSessionToken();
        }

        public ByteString getSessionTokenBytes() {
            return instance.getSessionTokenBytes();
        }

        public String getUid() {
            return instance.getUid();
        }

        public ByteString getUidBytes() {
            return instance.getUidBytes();
        }

        public Builder setSessionToken(String sessionToken) {
            copyOnWrite();
            UserSession.setSessionTokenOf(instance, sessionToken);
            return this;
        }

        public Builder setSessionTokenBytes(ByteString byteString) {
            copyOnWrite();
            UserSession.setSessionTokenBytesOf(instance, byteString);
            return this;
        }

        public Builder setUid(String uid) {
            copyOnWrite();
            UserSession.setUidOf(instance, uid);
            return this;
        }

        public Builder setUidBytes(ByteString byteString) {
            copyOnWrite();
            UserSession.setUidBytesOf(instance, byteString);
            return this;
        }
    }
}
