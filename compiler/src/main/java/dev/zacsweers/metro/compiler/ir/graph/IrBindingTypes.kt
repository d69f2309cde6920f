package dev.zacsweers.metro.compiler.ir.graph

import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.expressions.IrConstructorCall

/** A binding of a dependency graph. */
class IrBinding(
  val typeKey: IrTypeKey,
  /** Where the binding is declared: a class, file, function or property. */
  val reportableDeclaration: IrElement?,
)

/** The key that a binding is looked up by. */
class IrTypeKey(val qualifier: IrQualifier?)

/** A key's qualifier annotation. */
class IrQualifier(val ir: IrConstructorCall)
