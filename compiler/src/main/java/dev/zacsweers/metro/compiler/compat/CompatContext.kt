/*
 * Puts the compiler calls that change between Kotlin versions behind one interface, so plugin code
 * calls annotationsCompat and the like instead of the compiler API directly. CompatContextImpl
 * maps each call onto the Kotlin 2.4 API. The resolver takes it by delegation, and the registrar
 * hands the same object to both the resolver and the generator.
 */
package dev.zacsweers.metro.compiler.compat

import org.jetbrains.kotlin.backend.common.extensions.DeclarationFinder
import org.jetbrains.kotlin.backend.common.extensions.IrGeneratedDeclarationsRegistrar
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.ir.declarations.IrAnnotationContainer
import org.jetbrains.kotlin.ir.declarations.IrMutableAnnotationContainer
import org.jetbrains.kotlin.ir.expressions.IrAnnotation
import org.jetbrains.kotlin.ir.expressions.IrConstructorCall

/** The compiler calls whose form differs between Kotlin versions. */
interface CompatContext {
  /** The finder of classpath and built-in declarations. */
  fun IrPluginContext.finderForBuiltinsCompat(): DeclarationFinder

  /** The registrar that makes generated declarations visible in metadata. */
  fun createIrGeneratedDeclarationsRegistrar(pluginContext: IrPluginContext): IrGeneratedDeclarationsRegistrar

  /** This declaration's annotations. */
  fun IrAnnotationContainer.annotationsCompat(): List<IrConstructorCall>

  /** Adds [annotation] to this declaration. */
  fun IrMutableAnnotationContainer.addAnnotationCompat(annotation: IrConstructorCall)
}

/** [CompatContext] for Kotlin 2.4, whose annotations are [IrAnnotation]s. */
object CompatContextImpl : CompatContext {
  /**
   * Forwards to the plugin context's own finderForBuiltins.
   */
  override fun IrPluginContext.finderForBuiltinsCompat() = finderForBuiltins()

  override fun createIrGeneratedDeclarationsRegistrar(pluginContext: IrPluginContext) =
    pluginContext.metadataDeclarationRegistrar

  override fun IrAnnotationContainer.annotationsCompat() = annotations

  override fun IrMutableAnnotationContainer.addAnnotationCompat(annotation: IrConstructorCall) {
    // The list holds IrAnnotation, so the call passed in must already be one; any other
    // IrConstructorCall throws ClassCastException here.
    annotations += annotation as IrAnnotation
  }
}
