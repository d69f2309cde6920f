/*
 * Turns a declaration that carries @CircuitInject into a CircuitIrFactoryTarget. The annotation's
 * two class arguments give the screen and the scope. The declaration's shape gives the factory
 * type and the factory name. Its regular parameters, minus those Circuit supplies, become the
 * factory's constructor parameters. Annotations are read through the CompatContext the resolver
 * delegates to, and anything without @CircuitInject resolves to null.
 */
@file:OptIn(UnsafeDuringIrConstructionAPI::class)

package dev.zacsweers.metro.compiler.circuit

import dev.zacsweers.metro.compiler.compat.CompatContext
import dev.zacsweers.metro.compiler.ir.getAnnotationClass
import dev.zacsweers.metro.compiler.symbols.Symbols
import org.jetbrains.kotlin.ir.declarations.IrClass
import org.jetbrains.kotlin.ir.declarations.IrDeclaration
import org.jetbrains.kotlin.ir.declarations.IrParameterKind
import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction
import org.jetbrains.kotlin.ir.expressions.IrClassReference
import org.jetbrains.kotlin.ir.expressions.IrConstructorCall
import org.jetbrains.kotlin.ir.symbols.IrClassSymbol
import org.jetbrains.kotlin.ir.symbols.UnsafeDuringIrConstructionAPI
import org.jetbrains.kotlin.ir.types.classOrNull
import org.jetbrains.kotlin.ir.types.isUnit
import org.jetbrains.kotlin.ir.util.classId
import org.jetbrains.kotlin.ir.util.classIdOrFail
import org.jetbrains.kotlin.ir.util.file
import org.jetbrains.kotlin.ir.util.getAllSuperclasses
import org.jetbrains.kotlin.ir.util.hasAnnotation
import org.jetbrains.kotlin.ir.util.primaryConstructor
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.Name

private val CIRCUIT_INJECT = ClassId.fromString("com/slack/circuit/codegen/annotations/CircuitInject")
private val CIRCUIT_UI_STATE = ClassId.fromString("com/slack/circuit/runtime/CircuitUiState")
private val NAVIGATOR = ClassId.fromString("com/slack/circuit/runtime/Navigator")
private val MODIFIER = ClassId.fromString("androidx/compose/ui/Modifier")

/** Reads a `@CircuitInject` declaration into the target of its factory. */
internal class CircuitIrFactoryTargetResolver(compatContext: CompatContext) : CompatContext by compatContext {
  /** Whether [call] is Circuit's `@CircuitInject`. */
  fun isCircuitInjectAnnotation(call: IrConstructorCall): Boolean =
    call.getAnnotationClass().classId == CIRCUIT_INJECT

  /** The factory target of a class or function, or null without `@CircuitInject`. */
  fun resolve(declaration: IrDeclaration, codegenTarget: CircuitCodegenTarget): CircuitIrFactoryTarget? {
    // Only the first @CircuitInject is read; without one, the declaration is not a target.
    val annotation = declaration.annotationsCompat().firstOrNull(::isCircuitInjectAnnotation) ?: return null
    // An argument that is unset or is not a class literal becomes null instead of failing.
    val (screen, scope) = annotation.arguments.map { (it as? IrClassReference)?.symbol as? IrClassSymbol }
    val targetClass = declaration as? IrClass
    // For a class, the primary constructor takes the function's place; a class without one yields
    // no constructor params.
    val function = declaration as? IrSimpleFunction ?: targetClass?.primaryConstructor
    // This is non-null only for a class, and then the supertypes alone decide the factory type,
    // with no fallback to the return type, so a class with neither supertype gets a null
    // factoryType.
    val supertypes = targetClass?.getAllSuperclasses()?.map { it.classId }
    // Circuit itself passes these, and any CircuitUiState, to the presenter or UI.
    val supplied = listOfNotNull(screen?.owner?.classId, NAVIGATOR, MODIFIER, CIRCUIT_UI_STATE)
    // Example: fun Home(state: HomeState, greeter: Greeter) returns Unit, so it becomes a UI named
    // HomeFactory in its file's package, with only greeter as a parameter. A class P instead gets
    // the nested id P.CircuitFactory and the origin P.
    return CircuitIrFactoryTarget(
      codegenTarget = codegenTarget,
      factoryType =
        if (supertypes != null) CircuitFactoryType.entries.firstOrNull { it.classId in supertypes }
        else if (function!!.returnType.isUnit()) CircuitFactoryType.UI
        else CircuitFactoryType.PRESENTER,
      factoryClassId =
        targetClass?.classIdOrFail?.createNestedClassId(codegenTarget.nestedFactoryName)
          ?: ClassId(
            declaration.file.packageFqName,
            Name.identifier(function!!.name.asString().replaceFirstChar(Char::uppercase) + "Factory"),
          ),
      scopeClass = scope,
      qualifier = declaration.qualifier(),
      originClassId = targetClass?.classIdOrFail,
      constructorParams =
        function?.parameters.orEmpty().filter { param ->
          val typeClass = param.type.classOrNull?.owner
          // Only regular parameters are kept, never receivers. Types in supplied and any type
          // whose superclasses include CircuitUiState are dropped. A parameter whose type is not a
          // class keeps its place.
          param.kind == IrParameterKind.Regular && typeClass?.classId !in supplied &&
            typeClass?.getAllSuperclasses().orEmpty().none { it.classId == CIRCUIT_UI_STATE }
        }.map { CircuitIrFactoryTarget.Parameter(it.name, it.type, it.qualifier()) },
    )
  }

  /** The annotation on this declaration whose class is a `@Qualifier`. */
  private fun IrDeclaration.qualifier(): IrConstructorCall? =
    annotationsCompat().firstOrNull { it.getAnnotationClass().hasAnnotation(Symbols.ClassIds.metroQualifier) }
}
