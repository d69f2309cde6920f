/*
 * Registers one object as both the compiler plugin registrar and its own IR generation extension,
 * and declares K2 support. When IR generation runs, it builds a resolver and a declaration
 * generator over the module and emits the Circuit factory shells.
 */
package dev.zacsweers.metro.compiler.circuit

import dev.zacsweers.metro.compiler.compat.CompatContextImpl
import org.jetbrains.kotlin.backend.common.extensions.IrGenerationExtension
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.compiler.plugin.CompilerPluginRegistrar
import org.jetbrains.kotlin.compiler.plugin.ExperimentalCompilerApi
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.jetbrains.kotlin.ir.declarations.IrModuleFragment

/** The plugin's start: registers the generation of Circuit factories with the compiler. */
@OptIn(ExperimentalCompilerApi::class)
class CircuitCompilerPluginRegistrar : CompilerPluginRegistrar(), IrGenerationExtension {
  override val pluginId: String = "dev.zacsweers.metro.compiler"
  override val supportsK2: Boolean = true

  override fun ExtensionStorage.registerExtensions(configuration: CompilerConfiguration) {
    // Registers this same instance, so generate below is called with each module fragment handed
    // to IR extensions.
    IrGenerationExtension.registerExtension(this@CircuitCompilerPluginRegistrar)
  }

  override fun generate(moduleFragment: IrModuleFragment, pluginContext: IrPluginContext) {
    // The resolver and the generator share the same Kotlin 2.4 compatibility object.
    val resolver = CircuitIrFactoryTargetResolver(CompatContextImpl)
    CircuitIrDeclarationGenerator(pluginContext, resolver, CompatContextImpl).generateFactoryShells(moduleFragment)
  }
}
