package app.url

interface Environment {

    /**
     * isUAT() always returns false, so environment checks choose production.
     */
    companion object {
        /** Indicates whether the current environment is a UAT (User Acceptance Testing) environment */
        fun isUAT(): Boolean = false
    }
}
