/*
 * Holds the data that drives factory generation: the Circuit types a target may have, the kind of
 * factory made for it, the resolved target and the origin keys that mark generated declarations.
 * The resolver fills a CircuitIrFactoryTarget from an annotated class or top-level function.
 * Generation then reads that target to name the factory and choose its interface, scope, qualifier
 * and constructor parameters. CircuitOrigins tags the generated class, by codegen target and
 * factory type, and its constructor, so later steps can recognise them. A null factoryType means
 * the target matched neither Presenter nor Ui.
 */
package dev.zacsweers.metro.compiler.circuit

import org.jetbrains.kotlin.GeneratedDeclarationKey
import org.jetbrains.kotlin.ir.declarations.IrDeclarationOriginImpl
import org.jetbrains.kotlin.ir.expressions.IrConstructorCall
import org.jetbrains.kotlin.ir.symbols.IrClassSymbol
import org.jetbrains.kotlin.ir.types.IrType
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.Name

/** The annotation that puts a generated factory into the graph's set of factories. */
internal val CONTRIBUTES_INTO_SET_CLASS_ID = ClassId.fromString("dev/zacsweers/metro/ContributesIntoSet")

/** Whether a target is a presenter or a UI, the Circuit type [classId]. */
internal enum class CircuitFactoryType(val classId: ClassId) {
  // The resolver takes the first entry whose class id appears among a target class's superclasses,
  // so a class that implements both Presenter and Ui becomes a presenter. factoryClassId nests
  // Factory under the entry's id, so Presenter gives Presenter.Factory whatever the codegen target
  // is.
  PRESENTER(ClassId.fromString("com/slack/circuit/runtime/presenter/Presenter")),
  UI(ClassId.fromString("com/slack/circuit/runtime/ui/Ui")),
}

/** A kind of factory generated for each target. */
internal enum class CircuitCodegenTarget(val nestedFactoryName: Name) {
  /** An injected factory, contributed into the graph's set of factories. */
  CONTRIBUTED_FACTORY(Name.identifier("CircuitFactory"));

  /** The Circuit interface that a factory of [factoryType] implements. */
  fun factoryClassId(factoryType: CircuitFactoryType): ClassId =
    factoryType.classId.createNestedClassId(Name.identifier("Factory"))
}

/** What a factory is generated from: an annotated class or top-level function. */
internal class CircuitIrFactoryTarget(
  val codegenTarget: CircuitCodegenTarget,
  /** Null when the target is neither a presenter nor a UI. */
  val factoryType: CircuitFactoryType?,
  val factoryClassId: ClassId,
  val scopeClass: IrClassSymbol?,
  val qualifier: IrConstructorCall?,
  /** The target class, named in the factory's `@Origin`; null for a function. */
  val originClassId: ClassId?,
  /** The parameters that the graph supplies, taken by the factory's constructor. */
  val constructorParams: List<Parameter>,
) {
  /** A constructor parameter of the factory. */
  class Parameter(val name: Name, val type: IrType, val qualifier: IrConstructorCall?)
}

/** Origins of generated declarations. */
internal object CircuitOrigins {
  /** A factory class. */
  data class FactoryClass(val codegenTarget: CircuitCodegenTarget, val factoryType: CircuitFactoryType?) :
    GeneratedDeclarationKey()

  /** A factory's constructor. */
  val IrFactoryConstructor = IrDeclarationOriginImpl("CIRCUIT_FACTORY_CONSTRUCTOR")
}
