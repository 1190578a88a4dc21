package com.dorravio.android.talrotia.datastore;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/** Read side of {@link LockedUser}, as the list accessors of {@link LockedAccountsCache} return it. */
public interface LockedUserOrBuilder extends MessageLiteOrBuilder {
    String getUsername();

    ByteString getUsernameBytes();

    long getLockedTime();
}
