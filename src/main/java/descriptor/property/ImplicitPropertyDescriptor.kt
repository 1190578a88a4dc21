package descriptor.property

import annotations.Annotations
import declaration.OwnerDescriptor
import declaration.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.g_2

// The property is mutable exactly when a setter method is present
class ImplicitPropertyDescriptor(
    ownerDescriptor: OwnerDescriptor,
    private val getterMethod: g_2,
    private val setterMethod: g_2?,
    private val overriddenProperty: PropertyDescriptor
) : BasePropertyDescriptor(
    ownerDescriptor,
    Annotations.EMPTY,
    getterMethod.getModality(),
    getterMethod.getVisibility(),
    setterMethod != null,
    overriddenProperty.getName(),
    getterMethod.getSource(),
    null,
    CallableMemberDescriptor.Kind.DECLARATION,
    false,
    null
) {

}
