/*
 * Extension properties on d_2 that cast to kotlin-reflect internal types to list non-extension o_2
 * member properties and find the primary constructor. Two more properties test whether a callable
 * has an extension receiver.
 */
package reflect.ext

import kotlin.reflect.jvm.internal.KCallableImpl
import kotlin.reflect.jvm.internal.KClassImpl
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor

import ri.d_2
import ri.h_2
import ri.o_2

@Suppress("UNCHECKED_CAST")
val <T : Any> d_2<T>.memberProperties: Collection<o_2<T, *>>
    get() = (this as KClassImpl<T>).data().allNonStaticMembers
        .filter { it.isNotExtension && it is o_2<*, *> } as Collection<o_2<T, *>>

/**
 * Null when no constructor descriptor is marked primary.
 */
val <T : Any> d_2<T>.primaryConstructor: h_2<T>?
    get() = (this as KClassImpl<T>).constructors.firstOrNull {
        ((it as KFunctionImpl).descriptor as ConstructorDescriptor).isPrimary
    }

val KCallableImpl<*>.isExtension: Boolean
    get() {
        return descriptor.extensionReceiverParameter != null
    }

val KCallableImpl<*>.isNotExtension: Boolean
    get() {
        return this.isExtension.not()
    }
