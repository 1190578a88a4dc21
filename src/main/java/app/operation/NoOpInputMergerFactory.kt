/*
 * An input merger factory that returns null for every class name.
 */
package app.operation

object NoOpInputMergerFactory : InputMergerFactory() {
    override fun createInputMerger(className: String): Nothing? = null
}
