package cl

internal open class z1_2 internal constructor(parent: y1_2?) : d2_2(true), b0_2 {
    init { initParentJob(parent) }
    override val onCancelComplete get() = true
    /**
     * Computed once, after the init block has set parentHandle; later changes to the parent are
     * not reflected.
     */
    override val handlesException = E()

    // Walks up the parent chain until a job that handles exceptions is found
    fun E(): Boolean {
        var handle = parentHandle
        while (true) {
            // Returns false at the first handle that is not a w_2.
            val parent = (handle as? w_2)?.job ?: return false
            if (parent.handlesException) return true
            handle = parent.parentHandle
        }
    }
}
