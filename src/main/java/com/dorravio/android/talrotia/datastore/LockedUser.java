package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * One account locked out of biometric login: <code>string username = 1; int64 locked_time = 2;</code>,
 * an element of {@link LockedAccountsCache#getLockedAccountsList()}.
 */
public final class LockedUser extends GeneratedMessageLite<LockedUser, LockedUser.LockedUserBuilder> implements LockedUserOrBuilder {
    public static final int USERNAME_FIELD_NUMBER = 1;
    public static final int LOCKED_TIME_FIELD_NUMBER = 2;
    private static final LockedUser DEFAULT_INSTANCE = new LockedUser();
    private static volatile Parser<LockedUser> PARSER;
    private String username_ = "";
    private long lockedTime_;

    static {
        GeneratedMessageLite.registerDefaultInstance(LockedUser.class, DEFAULT_INSTANCE);
    }

    private LockedUser() {
    }

    public static LockedUser getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static LockedUserBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public String getUsername() {
        return username_;
    }

    @Override
    public ByteString getUsernameBytes() {
        return ByteString.copyFromUtf8(username_);
    }

    @Override
    public long getLockedTime() {
        return lockedTime_;
    }

    private void setUsername(String value) {
        value.getClass();
        username_ = value;
    }

    private void setLockedTime(long value) {
        lockedTime_ = value;
    }

    static void setUsernameOf(LockedUser user, String value) {
        user.setUsername(value);
    }

    static void setLockedTimeOf(LockedUser user, long value) {
        user.setLockedTime(value);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LockedUser();
            case NEW_BUILDER:
                return new LockedUserBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[] {"username_", "lockedTime_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0002", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<LockedUser> parser = PARSER;
                if (parser == null) {
                    synchronized (LockedUser.class) {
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

    public static final class LockedUserBuilder extends GeneratedMessageLite.Builder<LockedUser, LockedUserBuilder> implements LockedUserOrBuilder {
        private LockedUserBuilder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public String getUsername() {
            return instance.getUsername();
        }

        @Override
        public ByteString getUsernameBytes() {
            return instance.getUsernameBytes();
        }

        @Override
        public long getLockedTime() {
            return instance.getLockedTime();
        }

        public LockedUserBuilder setUsername(String value) {
            copyOnWrite();
            LockedUser.setUsernameOf(instance, value);
            return this;
        }

        public LockedUserBuilder setLockedTime(long value) {
            copyOnWrite();
            LockedUser.setLockedTimeOf(instance, value);
            return this;
        }
    }
}
