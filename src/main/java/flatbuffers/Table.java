package flatbuffers;

import java.nio.ByteBuffer;

/**
 * Base class of the tables read from a buffer; subclasses add their own accessors.
 */
public class Table {
  protected int position;  // The position of the table
  protected ByteBuffer buffer;  // The underlying ByteBuffer
  private int vtable;  // The offset of the vtable
  private int vtableLength;  // The size of the vtable in bytes
  TableDefaults defaults = TableDefaults.getDefault();

  /**
   * Retrieve the relative offset of the data, accounting for the vtable location
   *
   * @param vtableOffset The shortcut id of the property being retrieved, eg. its slot
   * @return The offset relative to the associated vtable
   */
  protected int __offset(int vtableOffset) {
    // A slot beyond this vtable means the field was not written; 0 tells callers to use the
    // default.
    return vtableOffset < vtableLength ? buffer.getShort(vtable + vtableOffset) : 0;
  }

  protected void __reset(int pos, ByteBuffer buffer) {
    this.buffer = buffer;
    if (buffer != null) {
      this.position = pos;
      // The table's first int is a signed offset back to its vtable, whose first short is its byte
      // length.
      this.vtable = pos - buffer.getInt(pos);
      this.vtableLength = this.buffer.getShort(vtable);
    } else {
      this.position = 0;
      this.vtable = 0;
      this.vtableLength = 0;
    }
  }

  protected int __indirect(int offset) {
    return offset + buffer.getInt(offset);
  }

  protected int __vector(int offset) {
    offset += position;
    // Skips the 4-byte length prefix: a field at position+8 holding 20 gives elements from
    // position+32.
    return offset + buffer.getInt(offset) + 4;
  }

  protected int __vector_len(int offset) {
    offset += position;
    offset += buffer.getInt(offset);
    return buffer.getInt(offset);
  }

}
