package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * One cached answer with the time it expires: <code>int64 expiry_time = 1; string value = 2;</code>, the
 * value type of {@link VerifyUserResponseCache#getVerifyUserResponseCachesMap()}.
 */
public final class ExpiringValue extends GeneratedMessageLite<ExpiringValue, ExpiringValue.Builder> implements MessageLiteOrBuilder {
    public static final int EXPIRY_TIME_FIELD_NUMBER = 1;
    public static final int VALUE_FIELD_NUMBER = 2;
    private static final ExpiringValue DEFAULT_INSTANCE = new ExpiringValue();
    private static volatile Parser<ExpiringValue> PARSER;
    private long expiryTime_;
    private String value_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(ExpiringValue.class, DEFAULT_INSTANCE);
    }

    private ExpiringValue() {
    }

    public static ExpiringValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public long getExpiryTime() {
        return expiryTime_;
    }

    public String getValue() {
        return value_;
    }

    public ByteString getValueBytes() {
        return ByteString.copyFromUtf8(value_);
    }

    static void setExpiryTimeOf(ExpiringValue message, long value) {
        message.expiryTime_ = value;
    }

    static void setValueOf(ExpiringValue message, String value) {
        value.getClass();
        message.value_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ExpiringValue();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[] {"expiryTime_", "value_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0002\u0002\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ExpiringValue> parser = PARSER;
                if (parser == null) {
                    synchronized (ExpiringValue.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<ExpiringValue, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public long getExpiryTime() {
            return instance.getExpiryTime();
        }

        public String getValue() {
            return instance.getValue();
        }

        public Builder setExpiryTime(long value) {
            copyOnWrite();
            ExpiringValue.setExpiryTimeOf(instance, value);
            return this;
        }

        public Builder setValue(String value) {
            copyOnWrite();
            ExpiringValue.setValueOf(instance, value);
            return this;
        }
    }
}
