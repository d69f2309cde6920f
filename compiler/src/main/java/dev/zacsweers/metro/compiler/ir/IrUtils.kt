/*
 * Small IR-building helpers that the plugin shares: building annotation calls and KClass literals,
 * finding declarations as seen from a source file, giving a constructor its default body and
 * getting an annotation's class. The builder helpers each open a DeclarationIrBuilder scoped to a
 * symbol before making nodes. The default constructor body first delegates to Any's single
 * constructor and only then runs the class's instance initializers, so property initializers run
 * after the super call. getAnnotationClass reaches the class through the constructor the call
 * targets.
 */
@file:OptIn(UnsafeDuringIrConstructionAPI::class)

package dev.zacsweers.metro.compiler.ir

import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.backend.common.lower.DeclarationIrBuilder
import org.jetbrains.kotlin.ir.builders.IrBuilder
import org.jetbrains.kotlin.ir.builders.IrBuilderWithScope
import org.jetbrains.kotlin.ir.builders.irAnnotation
import org.jetbrains.kotlin.ir.builders.irBlockBody
import org.jetbrains.kotlin.ir.builders.irDelegatingConstructorCall
import org.jetbrains.kotlin.ir.declarations.IrClass
import org.jetbrains.kotlin.ir.declarations.IrConstructor
import org.jetbrains.kotlin.ir.declarations.IrDeclaration
import org.jetbrains.kotlin.ir.expressions.IrAnnotation
import org.jetbrains.kotlin.ir.expressions.IrConstructorCall
import org.jetbrains.kotlin.ir.expressions.impl.IrClassReferenceImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrInstanceInitializerCallImpl
import org.jetbrains.kotlin.ir.symbols.IrClassSymbol
import org.jetbrains.kotlin.ir.symbols.IrConstructorSymbol
import org.jetbrains.kotlin.ir.symbols.IrSymbol
import org.jetbrains.kotlin.ir.symbols.UnsafeDuringIrConstructionAPI
import org.jetbrains.kotlin.ir.types.starProjectedType
import org.jetbrains.kotlin.ir.types.typeWith
import org.jetbrains.kotlin.ir.util.constructedClass
import org.jetbrains.kotlin.ir.util.constructors
import org.jetbrains.kotlin.ir.util.file
import org.jetbrains.kotlin.ir.util.parentAsClass

/** An annotation call of [ctor], built in the scope of [symbol]; [body] sets its arguments. */
internal fun buildAnnotation(
  pluginContext: IrPluginContext,
  symbol: IrSymbol,
  ctor: IrConstructorSymbol,
  body: IrBuilderWithScope.(IrAnnotation) -> Unit = {},
): IrAnnotation = DeclarationIrBuilder(pluginContext, symbol).run { irAnnotation(ctor).also { body(it) } }

/** The `KClass` literal `C::class` of [classSymbol]. */
internal fun IrBuilder.kClassReference(classSymbol: IrClassSymbol): IrClassReferenceImpl {
  // Star projection gives C<*> for a generic class and plain C otherwise; the same type is also
  // passed as the referenced class type.
  val type = classSymbol.starProjectedType
  // The expression's type is KClass of that type, taken from the builtins, and it takes the
  // builder's offsets.
  return IrClassReferenceImpl(startOffset, endOffset, context.irBuiltIns.kClassClass.typeWith(type), classSymbol, type)
}

/** The finder of declarations seen from the file of [declaration]. */
internal fun IrPluginContext.finderFor(declaration: IrDeclaration) = finderForSource(declaration.file)

/** A body for [constructor] that calls `Any()`, then the class's initializers. */
internal fun generateDefaultConstructorBody(pluginContext: IrPluginContext, constructor: IrConstructor) =
  DeclarationIrBuilder(pluginContext, constructor.symbol).irBlockBody {
    +irDelegatingConstructorCall(context.irBuiltIns.anyClass.owner.constructors.single())
    +IrInstanceInitializerCallImpl(startOffset, endOffset, constructor.parentAsClass.symbol, context.irBuiltIns.unitType)
  }

/** The class of this annotation call. */
internal fun IrConstructorCall.getAnnotationClass(): IrClass = symbol.owner.constructedClass
