/*
 * Declares init and close calls plus register and unregister calls for a nullable grpcode;
 * register returns a Boolean.
 */
package com.talrotia.library.android.interfaces

interface ICcogAction {
    fun initCcog()

    fun regCcog(grpcode: String?): Boolean

    fun closeCcog()
    fun unRegCcog(grpcode: String?)
}
