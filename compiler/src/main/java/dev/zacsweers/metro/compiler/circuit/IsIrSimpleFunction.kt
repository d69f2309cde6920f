package dev.zacsweers.metro.compiler.circuit

import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction

// Predicate that keeps only IrSimpleFunction instances.
object IsIrSimpleFunction : Function1<Any?, Boolean> {
  override fun invoke(o: Any?): Boolean {
    // A null argument yields false, since is-checks never match null.
    return o is IrSimpleFunction
  }
}
