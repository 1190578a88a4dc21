/*
 * Turns a JavaElement into a SourceElement by casting it to TormeTorAdapter and wrapping it. The
 * wrapper reports no containing file and prints its class name followed by the wrapped element.
 */
package javasource

import annotation.TormeTorAdapter
import eg.SourceElement
import eg.SourceElementFactory
import fg.JavaElement
import pf.NoSourceFile

object JavaSourceFactory : SourceElementFactory {
    class JavaSourceElement(private val javaElement: TormeTorAdapter) : SourceElement {

        /**
         * Every wrapper returns the same NO_SOURCE_FILE value, so no wrapped element is tied to a
         * file.
         */
        override fun getContainingFile(): NoSourceFile = NoSourceFile.NO_SOURCE_FILE

        override fun toString() = JavaSourceElement::class.java.name + ": " + javaElement

        override fun getJavaElement() = javaElement
    }
    /**
     * Throws ClassCastException unless the element is a TormeTorAdapter.
     */
    override fun source(javaElement: JavaElement): SourceElement =
        JavaSourceElement(javaElement as TormeTorAdapter)
}
