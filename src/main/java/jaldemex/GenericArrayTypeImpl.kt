/*
 * Represents an array type whose elements have any reflection Type, and compares equal to any
 * GenericArrayType with an equal component type.
 */
package jaldemex

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type

private class GenericArrayTypeImpl(private val elementType: Type) : GenericArrayType {
    override fun getGenericComponentType() = elementType

    override fun getTypeName() = typeToString(elementType) + "[]"

    /**
     * Equality uses only the component type, so instances also match other GenericArrayType
     * implementations; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        return other is GenericArrayType && genericComponentType == other.genericComponentType
    }

    override fun hashCode(): Int {
        return genericComponentType.hashCode()
    }

    override fun toString() = typeName
}
