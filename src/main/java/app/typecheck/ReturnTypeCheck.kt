/*
 * Three singleton rules, for Int, Unit and Boolean, each pass a function whose return type equals
 * the matching type taken from that function's own BuiltIns. The description names the expected
 * type, for example "must return Unit".
 */
package app.typecheck

import builtins.BuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import resolve.builtIns
import types.TypeInfo

internal sealed class ReturnTypeCheck(private val name: String,
                                      private val typeProvider: BuiltIns.() -> TypeInfo)
  : ReturnTypeRule {

  override val description: String = "must return $name"

  override fun check(functionDescriptor: FunctionDescriptor): Boolean {
    val builtIns: BuiltIns = functionDescriptor.builtIns
    return functionDescriptor.returnType == typeProvider(builtIns)
  }

  object IntCheck : ReturnTypeCheck("Int", { intType })

  object UnitCheck : ReturnTypeCheck("Unit", { unitType })

  object BooleanCheck : ReturnTypeCheck("Boolean", { booleanType })
}
