package graph

import pf.PropertyDescriptor

/** Returns true if this property is a Java field, i.e. it has no getter. */
val PropertyDescriptor.isJavaField: Boolean
    get() = getter == null
