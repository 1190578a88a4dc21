package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class LockedAccountsCache extends GeneratedMessageLite<LockedAccountsCache, LockedAccountsCache.Builder> implements MessageLiteOrBuilder {
    public static final int LAST_UPDATED_TIME_FIELD_NUMBER = 2;
    public static final int LOCKED_ACCOUNTS_FIELD_NUMBER = 1;
    private static volatile Parser<LockedAccountsCache> PARSER = null;
    private static final LockedAccountsCache DEFAULT_INSTANCE = new LockedAccountsCache();
    private long lastUpdatedTime_;
    private Internal.ProtobufList<LockedUser> lockedAccounts_ = GeneratedMessageLite.emptyProtobufList();

    static {
        GeneratedMessageLite.registerDefaultInstance(LockedAccountsCache.class, DEFAULT_INSTANCE);
    }

    private LockedAccountsCache() {
    }

    public static LockedAccountsCache getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(LockedAccountsCache cache) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(cache);
    }

    public static Parser<LockedAccountsCache> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE :
                return new LockedAccountsCache();
            case NEW_BUILDER :
                return new Builder();
            case BUILD_MESSAGE_INFO :
                Object[] objects = new Object[] {"lockedAccounts_", LockedUser.class, "lastUpdatedTime_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u001b\u0002\u0002", objects);
            case GET_DEFAULT_INSTANCE :
                return DEFAULT_INSTANCE;
            case GET_PARSER :
                Parser<LockedAccountsCache> parser = PARSER;
                if (parser == null) {
                    synchronized (LockedAccountsCache.class) {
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

    public LockedUser getLockedAccounts(int index){
        return lockedAccounts_.get(index);
    }

    public int getLockedAccountsCount(){
        return lockedAccounts_.size();
    }

    public List<LockedUser> getLockedAccountsList(){
        return lockedAccounts_;
    }

    public LockedUserOrBuilder getLockedAccountsOrBuilder(int index) {
        return lockedAccounts_.get(index);
    }

    public List<? extends LockedUserOrBuilder> getLockedAccountsOrBuilderList() {
        return lockedAccounts_;
    }

    public static LockedAccountsCache parseFrom(ByteBuffer arg5) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static LockedAccountsCache parseFrom(ByteBuffer arg1, ExtensionRegistryLite arg2) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static LockedAccountsCache parseFrom(ByteString arg5) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static LockedAccountsCache parseFrom(ByteString arg1, ExtensionRegistryLite arg2) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static LockedAccountsCache parseFrom(byte[] arg5) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static LockedAccountsCache parseFrom(byte[] arg1, ExtensionRegistryLite arg2) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static LockedAccountsCache parseFrom(InputStream arg5) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static LockedAccountsCache parseFrom(InputStream arg1, ExtensionRegistryLite arg2) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static LockedAccountsCache parseFrom(CodedInputStream arg5) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg5);
    }

    public static LockedAccountsCache parseFrom(CodedInputStream arg1, ExtensionRegistryLite arg2) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    public static LockedAccountsCache parseDelimitedFrom(InputStream arg5) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, arg5);
    }

    public static LockedAccountsCache parseDelimitedFrom(InputStream arg1, ExtensionRegistryLite arg2) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, arg1, arg2);
    }

    static void addAllLockedAccountsOf(LockedAccountsCache cache, Iterable iterable) {
        cache.addAllLockedAccounts(iterable);
    }

    static void addLockedAccountAt(LockedAccountsCache cache, int index, LockedUser user) {
        cache.addLockedAccounts(index, user);
    }

    static void addLockedAccountOf(LockedAccountsCache cache, LockedUser user) {
        cache.addLockedAccounts(user);
    }

    static void clearLastUpdatedTimeOf(LockedAccountsCache cache) {
        cache.clearLastUpdatedTime();
    }

    static void clearLockedAccountsOf(LockedAccountsCache cache) {
        cache.clearLockedAccounts();
    }

    static void removeLockedAccountAt(LockedAccountsCache cache, int index) {
        cache.removeLockedAccounts(index);
    }

    static void setLastUpdatedTimeOf(LockedAccountsCache cache, long time) {
        cache.setLastUpdatedTime(time);
    }

    static void setLockedAccountAt(LockedAccountsCache cache, int index, LockedUser user) {
        cache.setLockedAccounts(index, user);
    }

    static LockedAccountsCache getDefaultInstanceRef() {
        return DEFAULT_INSTANCE;
    }

    private void addAllLockedAccounts(Iterable<? extends LockedUser> users) {
        ensureLockedAccountsIsMutable();
        AbstractMessageLite.addAll(users, lockedAccounts_);
    }

    private void addLockedAccounts(int lockedAccount_, LockedUser accounts_) {
        accounts_.getClass();
        ensureLockedAccountsIsMutable();
        lockedAccounts_.add(lockedAccount_, accounts_);
    }

    private void addLockedAccounts(LockedUser user) {
        user.getClass();
        ensureLockedAccountsIsMutable();
        lockedAccounts_.add(user);
    }

    private void clearLastUpdatedTime() {
        lastUpdatedTime_ = 0;
    }

    private void clearLockedAccounts() {
        lockedAccounts_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureLockedAccountsIsMutable() {
        Internal.ProtobufList<LockedUser> protobufList = lockedAccounts_;
        if (!protobufList.isModifiable()) {
            lockedAccounts_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
    }

    private void removeLockedAccounts(int index) {
        ensureLockedAccountsIsMutable();
        lockedAccounts_.remove(index);
    }

    private void setLastUpdatedTime(long time) {
        lastUpdatedTime_ = time;
    }

    private void setLockedAccounts(int index, LockedUser user) {
        user.getClass();
        ensureLockedAccountsIsMutable();
        lockedAccounts_.set(index, user);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LockedAccountsCache, LockedAccountsCache.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(LockedAccountsCache.getDefaultInstanceRef());
        }

        public Builder addAllLockedAccounts(Iterable<? extends LockedUser> accounts) {
            copyOnWrite();
            LockedAccountsCache.addAllLockedAccountsOf(instance, accounts);
            return this;
        }

        public Builder addLockedAccounts(int index, LockedUser accounts) {
            copyOnWrite();
            LockedAccountsCache.addLockedAccountAt(instance, index, accounts);
            return this;
        }

        public Builder addLockedAccounts(int index, LockedUser.LockedUserBuilder user) {
            copyOnWrite();
            LockedAccountsCache.addLockedAccountAt(instance, index, user.build());
            return this;
        }

        public Builder addLockedAccounts(LockedUser accounts) {
            copyOnWrite();
            LockedAccountsCache.addLockedAccountOf(instance, accounts);
            return this;
        }

        public Builder addLockedAccounts(LockedUser.LockedUserBuilder user) {
            copyOnWrite();
            LockedAccountsCache.addLockedAccountOf(instance, user.build());
            return this;
        }

        public Builder clearLastUpdatedTime() {
            copyOnWrite();
            LockedAccountsCache.clearLastUpdatedTimeOf(instance);
            return this;
        }

        public Builder clearLockedAccounts() {
            copyOnWrite();
            LockedAccountsCache.clearLockedAccountsOf(instance);
            return this;
        }

        public Builder removeLockedAccounts(int index) {
            copyOnWrite();
            LockedAccountsCache.removeLockedAccountAt(instance, index);
            return this;
        }

        public Builder setLastUpdatedTime(long time) {
            copyOnWrite();
            LockedAccountsCache.setLastUpdatedTimeOf(instance, time);
            return this;
        }

        public long getLastUpdatedTime() {
            return instance.getLastUpdatedTime();
        }

        public LockedUser getLockedAccounts(int index) {
            return instance.getLockedAccounts(index);
        }

        public int getLockedAccountsCount() {
            return instance.getLockedAccountsCount();
        }

        public List<LockedUser> getLockedAccountsList() {
            return Collections.unmodifiableList(instance.getLockedAccountsList());
        }

        public Builder setLockedAccounts(int index, LockedUser user) {
            copyOnWrite();
            LockedAccountsCache.setLockedAccountAt(instance, index, user);
            return this;
        }

        public Builder setLockedAccounts(int index, LockedUser.LockedUserBuilder builder) {
            copyOnWrite();
            LockedAccountsCache.setLockedAccountAt(instance, index, builder.build());
            return this;
        }
    }
}
