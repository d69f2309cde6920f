package dev.zacsweers.metro.compiler.circuit

import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction

/** Predicate that keeps only [IrSimpleFunction] instances. */
object IsIrSimpleFunction : (Any?) -> Boolean {
  override fun invoke(value: Any?): Boolean {
    // A null argument yields false, since is-checks never match null.
    return value is IrSimpleFunction
  }
}
