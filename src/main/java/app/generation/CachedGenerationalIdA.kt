/*
 * Declares a generic class with no body that implements gl.f_2 for its type parameter.
 */
package app.generation

class CachedGenerationalIdA<T> : gl.f_2<T>
