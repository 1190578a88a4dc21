/*
 * Declares a generic class that only implements Contract, with no members of its own.
 */
package app.wrappers

import common.Contract

class GenericWrapper<T> : Contract
