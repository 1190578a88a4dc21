package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.OperationHeader;
import com.google.gson.annotations.Expose;

/**
 * A UAF protocol message; its header tells the operation.
 */
public class UafMessage {

    @Expose
    public OperationHeader header;

    public OperationHeader.OperationType getOperationType() {
        return header != null ? header.op : null;
    }

    public boolean isValid() {
        return header != null && header.isValid();
    }
}
