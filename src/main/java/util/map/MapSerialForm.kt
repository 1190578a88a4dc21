/*
 * Serializes a map as a zero flag byte, the entry count, and then each key followed by its value.
 * On deserialization readExternal rebuilds the map, and readResolve returns that map in place of
 * the wrapper.
 */
package util.map

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * Serial form of a [Map]: its entries are written by [writeExternal], read back by
 * [readExternal], and the read map replaces this object on deserialization.
 */
internal class MapSerialForm(private var map: Map<*, *>) :
    Externalizable {

    /**
     * Externalizable deserialization needs this no-argument constructor; readExternal then
     * replaces the empty map.
     */
    constructor() : this(emptyMap<Nothing, Nothing>())

    private fun readResolve(): Any = map

    override fun readExternal(input: ObjectInput): Unit = input.run {
        val flags = readByte()
        // Only flag 0, the value writeExternal writes, is accepted.
        if (flags != 0.toByte()) {
            throw InvalidObjectException("Unsupported flags value: ${flags.toInt()}")
        }
        val size = readInt()
        if (size < 0) {
            throw InvalidObjectException("Illegal size value: $size.")
        }
        // Entries are read in write order, key then value; a repeated key keeps its last value.
        map = buildMap<Any?, Any?>(size) {
            for (i in 0 until size) {
                put(readObject(), readObject())
            }
        }
    }

    override fun writeExternal(output: ObjectOutput): Unit = output.run {
        writeByte(0)
        writeInt(map.size)
        for ((key, value) in map) {
            writeObject(key)
            writeObject(value)
        }
    }

    private companion object {
        private const val serialVersionUID: Long = 0
    }

}
