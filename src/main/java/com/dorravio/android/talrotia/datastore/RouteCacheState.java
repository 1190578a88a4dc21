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

public final class RouteCacheState extends GeneratedMessageLite<RouteCacheState, RouteCacheState.Builder> implements MessageLiteOrBuilder {
  public static final int CACHE_EXPIRY_TIME_FIELD_NUMBER = 3;
  private static final RouteCacheState DEFAULT_INSTANCE;
  public static final int LAST_REQUEST_CACHES_FIELD_NUMBER = 6;
  public static final int LAST_REQUEST_TIME_FIELD_NUMBER = 5;
  public static final int LAST_UPDATED_TIME_FIELD_NUMBER = 1;
  public static final int LATENCY_CACHES_FIELD_NUMBER = 4;
  private static volatile Parser<RouteCacheState> PARSER = null;
  public static final int SELECTED_ROUTE_FIELD_NUMBER = 2;
  private long cacheExpiryTime_;
  private MapFieldLite<String, Long> lastRequestCaches_ = MapFieldLite.emptyMapField();
  private long lastRequestTime_;
  private long lastUpdatedTime_;
  private MapFieldLite<String, Long> latencyCaches_ = MapFieldLite.emptyMapField();
  private String selectedRoute_ = "";

  public static final class Builder extends GeneratedMessageLite.Builder<RouteCacheState, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(RouteCacheState.DEFAULT_INSTANCE);
    }

    public long getLastUpdatedTime() {
      return this.instance.getLastUpdatedTime();
    }

    public Builder setLastUpdatedTime(long value) {
      copyOnWrite();
      this.instance.setLastUpdatedTime(value);
      return this;
    }

    public Builder clearLastUpdatedTime() {
      copyOnWrite();
      this.instance.clearLastUpdatedTime();
      return this;
    }

    public String getSelectedRoute() {
      return this.instance.getSelectedRoute();
    }

    public ByteString getSelectedRouteBytes() {
      return this.instance.getSelectedRouteBytes();
    }

    public Builder setSelectedRoute(String value) {
      copyOnWrite();
      this.instance.setSelectedRoute(value);
      return this;
    }

    public Builder clearSelectedRoute() {
      copyOnWrite();
      this.instance.clearSelectedRoute();
      return this;
    }

    public Builder setSelectedRouteBytes(ByteString value) {
      copyOnWrite();
      this.instance.setSelectedRouteBytes(value);
      return this;
    }

    public long getCacheExpiryTime() {
      return this.instance.getCacheExpiryTime();
    }

    public Builder setCacheExpiryTime(long value) {
      copyOnWrite();
      this.instance.setCacheExpiryTime(value);
      return this;
    }

    public Builder clearCacheExpiryTime() {
      copyOnWrite();
      this.instance.clearCacheExpiryTime();
      return this;
    }

    public int getLatencyCachesCount() {
      return this.instance.getLatencyCachesMap().size();
    }

    public boolean containsLatencyCaches(String key) {
      if (key != null) {
        return this.instance.getLatencyCachesMap().containsKey(key);
      }
      throw new NullPointerException();
    }

    @Deprecated
    public Map<String, Long> getLatencyCaches() {
      return getLatencyCachesMap();
    }

    public Map<String, Long> getLatencyCachesMap() {
      return Collections.unmodifiableMap(this.instance.getLatencyCachesMap());
    }

    public long getLatencyCachesOrDefault(String key, long defaultValue) {
      if (key != null) {
        Map<String, Long> map = this.instance.getLatencyCachesMap();
        return map.containsKey(key) ? map.get(key).longValue() : defaultValue;
      } else {
        throw new NullPointerException();
      }
    }

    public long getLatencyCachesOrThrow(String key) {
      if (key != null) {
        Map<String, Long> map = this.instance.getLatencyCachesMap();
        if (map.containsKey(key)) {
          return map.get(key).longValue();
        }
        throw new IllegalArgumentException();
      }
      throw new NullPointerException();
    }

    public Builder clearLatencyCaches() {
      copyOnWrite();
      this.instance.getMutableLatencyCachesMap().clear();
      return this;
    }

    public Builder removeLatencyCaches(String key) {
      if (key != null) {
        copyOnWrite();
        this.instance.getMutableLatencyCachesMap().remove(key);
        return this;
      }
      throw new NullPointerException();
    }

    public Builder putLatencyCaches(String key, long value) {
      if (key == null) {
        throw new NullPointerException();
      }
      copyOnWrite();
      this.instance.getMutableLatencyCachesMap().put(key, Long.valueOf(value));
      return this;
    }

    public Builder putAllLatencyCaches(Map<String, Long> values) {
      copyOnWrite();
      this.instance.getMutableLatencyCachesMap().putAll(values);
      return this;
    }

    public long getLastRequestTime() {
      return this.instance.getLastRequestTime();
    }

    public Builder setLastRequestTime(long value) {
      copyOnWrite();
      this.instance.setLastRequestTime(value);
      return this;
    }

    public Builder clearLastRequestTime() {
      copyOnWrite();
      this.instance.clearLastRequestTime();
      return this;
    }

    public int getLastRequestCachesCount() {
      return this.instance.getLastRequestCachesMap().size();
    }

    public boolean containsLastRequestCaches(String key) {
      if (key != null) {
        return this.instance.getLastRequestCachesMap().containsKey(key);
      }
      throw new NullPointerException();
    }

    @Deprecated
    public Map<String, Long> getLastRequestCaches() {
      return getLastRequestCachesMap();
    }

    public Map<String, Long> getLastRequestCachesMap() {
      return Collections.unmodifiableMap(this.instance.getLastRequestCachesMap());
    }

    public long getLastRequestCachesOrDefault(String key, long defaultValue) {
      if (key != null) {
        Map<String, Long> map = this.instance.getLastRequestCachesMap();
        return map.containsKey(key) ? map.get(key).longValue() : defaultValue;
      } else {
        throw new NullPointerException();
      }
    }

    public long getLastRequestCachesOrThrow(String key) {
      if (key != null) {
        Map<String, Long> map = this.instance.getLastRequestCachesMap();
        if (map.containsKey(key)) {
          return map.get(key).longValue();
        }
        throw new IllegalArgumentException();
      }
      throw new NullPointerException();
    }

    public Builder clearLastRequestCaches() {
      copyOnWrite();
      this.instance.getMutableLastRequestCachesMap().clear();
      return this;
    }

    public Builder removeLastRequestCaches(String key) {
      if (key != null) {
        copyOnWrite();
        this.instance.getMutableLastRequestCachesMap().remove(key);
        return this;
      }
      throw new NullPointerException();
    }

    public Builder putLastRequestCaches(String key, long value) {
      if (key == null) {
        throw new NullPointerException();
      }
      copyOnWrite();
      this.instance.getMutableLastRequestCachesMap().put(key, Long.valueOf(value));
      return this;
    }

    public Builder putAllLastRequestCaches(Map<String, Long> values) {
      copyOnWrite();
      this.instance.getMutableLastRequestCachesMap().putAll(values);
      return this;
    }
  }

  private static final class LastRequestCachesDefaultEntryHolder {
    static final MapEntryLite<String, Long> defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.INT64, Long.valueOf(0));

    private LastRequestCachesDefaultEntryHolder() {
    }
  }

  private static final class LatencyCachesDefaultEntryHolder {
    static final MapEntryLite<String, Long> defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.INT64, Long.valueOf(0));

    private LatencyCachesDefaultEntryHolder() {
    }
  }

  private RouteCacheState() {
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

  public String getSelectedRoute() {
    return this.selectedRoute_;
  }

  public ByteString getSelectedRouteBytes() {
    return ByteString.copyFromUtf8(this.selectedRoute_);
  }

  private void setSelectedRoute(String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    this.selectedRoute_ = value;
  }

  private void clearSelectedRoute() {
    this.selectedRoute_ = getDefaultInstance().getSelectedRoute();
  }

  private void setSelectedRouteBytes(ByteString value) {
    checkByteStringIsUtf8(value);
    this.selectedRoute_ = value.toStringUtf8();
  }

  public long getCacheExpiryTime() {
    return this.cacheExpiryTime_;
  }

  private void setCacheExpiryTime(long value) {
    this.cacheExpiryTime_ = value;
  }

  private void clearCacheExpiryTime() {
    this.cacheExpiryTime_ = 0;
  }

  private MapFieldLite<String, Long> internalGetLatencyCaches() {
    return this.latencyCaches_;
  }

  private MapFieldLite<String, Long> internalGetMutableLatencyCaches() {
    if (!this.latencyCaches_.isMutable()) {
      this.latencyCaches_ = this.latencyCaches_.mutableCopy();
    }
    return this.latencyCaches_;
  }

  public int getLatencyCachesCount() {
    return internalGetLatencyCaches().size();
  }

  public boolean containsLatencyCaches(String key) {
    if (key != null) {
      return internalGetLatencyCaches().containsKey(key);
    }
    throw new NullPointerException();
  }

  @Deprecated
  public Map<String, Long> getLatencyCaches() {
    return getLatencyCachesMap();
  }

  public Map<String, Long> getLatencyCachesMap() {
    return Collections.unmodifiableMap(internalGetLatencyCaches());
  }

  public long getLatencyCachesOrDefault(String key, long defaultValue) {
    if (key != null) {
      MapFieldLite<String, Long> map = internalGetLatencyCaches();
      return map.containsKey(key) ? map.get(key).longValue() : defaultValue;
    } else {
      throw new NullPointerException();
    }
  }

  public long getLatencyCachesOrThrow(String key) {
    if (key != null) {
      MapFieldLite<String, Long> map = internalGetLatencyCaches();
      if (map.containsKey(key)) {
        return map.get(key).longValue();
      }
      throw new IllegalArgumentException();
    }
    throw new NullPointerException();
  }

  private Map<String, Long> getMutableLatencyCachesMap() {
    return internalGetMutableLatencyCaches();
  }

  public long getLastRequestTime() {
    return this.lastRequestTime_;
  }

  private void setLastRequestTime(long value) {
    this.lastRequestTime_ = value;
  }

  private void clearLastRequestTime() {
    this.lastRequestTime_ = 0;
  }

  private MapFieldLite<String, Long> internalGetLastRequestCaches() {
    return this.lastRequestCaches_;
  }

  private MapFieldLite<String, Long> internalGetMutableLastRequestCaches() {
    if (!this.lastRequestCaches_.isMutable()) {
      this.lastRequestCaches_ = this.lastRequestCaches_.mutableCopy();
    }
    return this.lastRequestCaches_;
  }

  public int getLastRequestCachesCount() {
    return internalGetLastRequestCaches().size();
  }

  public boolean containsLastRequestCaches(String key) {
    if (key != null) {
      return internalGetLastRequestCaches().containsKey(key);
    }
    throw new NullPointerException();
  }

  @Deprecated
  public Map<String, Long> getLastRequestCaches() {
    return getLastRequestCachesMap();
  }

  public Map<String, Long> getLastRequestCachesMap() {
    return Collections.unmodifiableMap(internalGetLastRequestCaches());
  }

  public long getLastRequestCachesOrDefault(String key, long defaultValue) {
    if (key != null) {
      MapFieldLite<String, Long> map = internalGetLastRequestCaches();
      return map.containsKey(key) ? map.get(key).longValue() : defaultValue;
    } else {
      throw new NullPointerException();
    }
  }

  public long getLastRequestCachesOrThrow(String key) {
    if (key != null) {
      MapFieldLite<String, Long> map = internalGetLastRequestCaches();
      if (map.containsKey(key)) {
        return map.get(key).longValue();
      }
      throw new IllegalArgumentException();
    }
    throw new NullPointerException();
  }

  private Map<String, Long> getMutableLastRequestCachesMap() {
    return internalGetMutableLastRequestCaches();
  }

  public static RouteCacheState parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static RouteCacheState parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static RouteCacheState parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static RouteCacheState parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static RouteCacheState parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static RouteCacheState parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static RouteCacheState parseFrom(InputStream input) throws IOException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }

  public static RouteCacheState parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static RouteCacheState parseDelimitedFrom(InputStream input) throws IOException {
    return (RouteCacheState) parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static RouteCacheState parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (RouteCacheState) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static RouteCacheState parseFrom(CodedInputStream input) throws IOException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }

  public static RouteCacheState parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return (RouteCacheState) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(RouteCacheState prototype) {
    return (Builder) ((Builder) DEFAULT_INSTANCE.createBuilder(prototype));
  }

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    Parser<RouteCacheState> parser = null;
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new RouteCacheState();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        return newMessageInfo(DEFAULT_INSTANCE, "\0\u0006\0\0\u0001\u0006\u0006\u0002\0\0\u0001\u0002\u0002\u0208\u0003\u0002\u00042\u0005\u0002\u00062", new Object[]{"lastUpdatedTime_", "selectedRoute_", "cacheExpiryTime_", "latencyCaches_", LatencyCachesDefaultEntryHolder.defaultEntry, "lastRequestTime_", "lastRequestCaches_", LastRequestCachesDefaultEntryHolder.defaultEntry});
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<RouteCacheState> parser2 = PARSER;
        if (parser2 == null) {
          synchronized (RouteCacheState.class) {
            Parser<RouteCacheState> parser3 = PARSER;
            parser2 = parser3;
            if (parser3 == null) {
              parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              parser2 = parser;
              PARSER = parser;
            }
          }
        }
        return parser2;
      case GET_MEMOIZED_IS_INITIALIZED:
        return Byte.valueOf((byte) 1);
      default:
        throw new NullPointerException();
    }
  }

  static {
    RouteCacheState defaultInstance = new RouteCacheState();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(RouteCacheState.class, defaultInstance);
  }

  public static RouteCacheState getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<RouteCacheState> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
