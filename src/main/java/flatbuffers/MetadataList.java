/*
 * Reads a list table from a FlatBuffers-style buffer: a version number and a vector of
 * MetadataItem tables. An absent field yields 0, or null for an item.
 */
package flatbuffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MetadataList extends Table {
  public static MetadataList getRootAsMetadataList(ByteBuffer _bb) { return getRootAsMetadataList(_bb, new MetadataList()); }
  /**
   * Sets the caller's buffer to little-endian, then follows the int at its position, an offset
   * relative to that position, to the root table.
   */
  public static MetadataList getRootAsMetadataList(ByteBuffer _bb, MetadataList obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public MetadataList __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public int version() { int o = __offset(4); return o != 0 ? buffer.getInt(o + position) : 0; }
  /**
   * Vector entries are 4-byte offsets, so entry j=2 starts 8 bytes in. The passed obj is reused
   * and returned, or null comes back when the field is absent.
   */
  public MetadataItem list(MetadataItem obj, int j) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), buffer) : null; }
  public int listLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
}
