/*
 * Walks every file of an IR module and, for each non-expect class (including nested ones) and each
 * annotated top-level function, creates a public final factory class for every
 * CircuitCodegenTarget the resolver accepts. Existing factories are left alone. Each new shell
 * gets the codegen target's factory type as its supertype, Metro inject and contributes-into-set
 * annotations, an optional qualifier and origin annotation, and a hidden deprecation. It also gets
 * fake overrides and a public primary constructor whose parameters come from the target. The class
 * and its constructor are registered as metadata-visible, and annotation constructors and builtin
 * lookups are resolved lazily once and shared by all shells.
 */
package dev.zacsweers.metro.compiler.circuit

import dev.zacsweers.metro.compiler.compat.CompatContext
import dev.zacsweers.metro.compiler.ir.buildAnnotation
import dev.zacsweers.metro.compiler.ir.finderFor
import dev.zacsweers.metro.compiler.ir.generateDefaultConstructorBody
import dev.zacsweers.metro.compiler.ir.kClassReference
import dev.zacsweers.metro.compiler.symbols.Symbols
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.descriptors.ClassKind
import org.jetbrains.kotlin.descriptors.DescriptorVisibilities
import org.jetbrains.kotlin.descriptors.Modality
import org.jetbrains.kotlin.ir.UNDEFINED_OFFSET
import org.jetbrains.kotlin.ir.builders.declarations.addValueParameter
import org.jetbrains.kotlin.ir.builders.declarations.buildClass
import org.jetbrains.kotlin.ir.builders.declarations.buildConstructor
import org.jetbrains.kotlin.ir.builders.irString
import org.jetbrains.kotlin.ir.declarations.IrClass
import org.jetbrains.kotlin.ir.declarations.IrDeclarationOrigin
import org.jetbrains.kotlin.ir.declarations.IrDeclarationParent
import org.jetbrains.kotlin.ir.declarations.IrEnumEntry
import org.jetbrains.kotlin.ir.declarations.IrFile
import org.jetbrains.kotlin.ir.declarations.IrModuleFragment
import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction
import org.jetbrains.kotlin.ir.expressions.impl.IrGetEnumValueImpl
import org.jetbrains.kotlin.ir.symbols.IrClassSymbol
import org.jetbrains.kotlin.ir.symbols.IrEnumEntrySymbol
import org.jetbrains.kotlin.ir.symbols.UnsafeDuringIrConstructionAPI
import org.jetbrains.kotlin.ir.types.IrType
import org.jetbrains.kotlin.ir.types.IrTypeSystemContextImpl
import org.jetbrains.kotlin.ir.types.defaultType
import org.jetbrains.kotlin.ir.util.addChild
import org.jetbrains.kotlin.ir.util.addFakeOverrides
import org.jetbrains.kotlin.ir.util.classIdOrFail
import org.jetbrains.kotlin.ir.util.constructors
import org.jetbrains.kotlin.ir.util.createThisReceiverParameter
import org.jetbrains.kotlin.ir.util.defaultType
import org.jetbrains.kotlin.ir.util.file
import org.jetbrains.kotlin.ir.util.isTopLevelDeclaration
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.name.StandardClassIds

/** Generates Circuit factory class shells for [CircuitIrFactoryTarget]s. */
internal class CircuitIrDeclarationGenerator(
  private val pluginContext: IrPluginContext,
  private val targetResolver: CircuitIrFactoryTargetResolver,
  private val compatContext: CompatContext,
) : CompatContext by compatContext {
  private val builtinsFinder by lazy { pluginContext.finderForBuiltinsCompat() }
  private val metadataDeclarationRegistrarCompat by lazy {
    compatContext.createIrGeneratedDeclarationsRegistrar(pluginContext)
  }
  private val irTypeSystemContext by lazy { IrTypeSystemContextImpl(pluginContext.irBuiltIns) }
  private val injectAnnotationCtor by lazy {
    // The `!!` throws if Metro's Inject annotation cannot be found, so it must be on the compile
    // classpath before the first shell is built.
    val injectAnnotationClass = builtinsFinder.findClass(Symbols.ClassIds.metroInject)!!
    injectAnnotationClass.constructors.first()
  }
  private val contributesIntoSetAnnotationCtor by lazy {
    val annotationClass = builtinsFinder.findClass(CONTRIBUTES_INTO_SET_CLASS_ID)!!
    annotationClass.constructors.first()
  }
  private val originAnnotationCtor by lazy {
    val originAnnotationClass = builtinsFinder.findClass(Symbols.ClassIds.metroOrigin)!!
    originAnnotationClass.constructors.first()
  }
  private val deprecatedAnnotationCtor by lazy {
    val deprecatedAnnotationClass = builtinsFinder.findClass(StandardClassIds.Annotations.Deprecated)!!
    // Deprecated is selected by its primary constructor so that the argument indices used in
    // markAsDeprecatedHidden line up with message, replaceWith and level.
    deprecatedAnnotationClass.constructors.first { it.owner.isPrimary }
  }
  private val deprecationLevel: IrClassSymbol by lazy {
    builtinsFinder.findClass(StandardClassIds.DeprecationLevel)!!
  }
  /**
   * `single` throws unless DeprecationLevel has exactly one enum entry with this name.
   */
  private val hiddenDeprecationLevel: IrEnumEntrySymbol by lazy {
    deprecationLevel.owner.declarations
      .filterIsInstance<IrEnumEntry>()
      .single { it.name.asString() == "HIDDEN" }
      .symbol
  }

  @OptIn(UnsafeDuringIrConstructionAPI::class)
  fun generateFactoryShells(moduleFragment: IrModuleFragment) {
    for (file in moduleFragment.files) {
      // The declarations are copied because createFactoryClass adds new classes to this same file
      // while the loop is running.
      for (declaration in file.declarations.toList()) {
        when (declaration) {
          is IrClass -> generateNestedFactoryShells(declaration)
          is IrSimpleFunction -> generateTopLevelFunctionFactoryShell(declaration)
        }
      }
    }
  }

  private fun generateNestedFactoryShells(targetClass: IrClass) {
    // Snapshot of the nested classes before any factories are added
    val nestedClasses = targetClass.declarations.filterIsInstance<IrClass>()
    // Expect classes get no factories, but the loop below still recurses into their nested
    // classes.
    if (!targetClass.isExpect) {
      for (codegenTarget in CircuitCodegenTarget.entries) {
        // A nested class that already has the factory's name blocks generation for that target, so
        // a second pass or a user-written class with that name causes no duplicate.
        if (!targetClass.hasFactoryClass(codegenTarget.nestedFactoryName)) {
          // A null result means this class is not a factory target for this codegen target, and
          // nothing is generated.
          targetResolver.resolve(targetClass, codegenTarget)?.let { factoryTarget ->
            targetClass.createFactoryClass(
              name = codegenTarget.nestedFactoryName,
              target = factoryTarget,
              origin =
                IrDeclarationOrigin.GeneratedByPlugin(
                  CircuitOrigins.FactoryClass(codegenTarget, factoryTarget.factoryType)
                ),
            )
          }
        }
      }
    }
    // Recursion uses the snapshot taken above, so factories added to this class are never visited
    // as targets themselves.
    for (nestedClass in nestedClasses) {
      generateNestedFactoryShells(nestedClass)
    }
  }

  private fun generateTopLevelFunctionFactoryShell(function: IrSimpleFunction) {
    if (!function.isTopLevelDeclaration || function.isExpect) return
    val annotations = function.annotationsCompat()
    // Functions without a Circuit inject annotation are dropped before the resolver is asked
    // anything.
    if (!annotations.any(targetResolver::isCircuitInjectAnnotation)) return
    for (codegenTarget in CircuitCodegenTarget.entries) {
      val factoryTarget = targetResolver.resolve(function, codegenTarget) ?: continue
      val file = function.file
      // Top-level factories are matched by full ClassId within the function's own file, so two
      // functions resolving to the same ClassId produce one class.
      if (!file.hasTopLevelFactoryClass(factoryTarget.factoryClassId)) {
        file.createFactoryClass(
          name = factoryTarget.factoryClassId.shortClassName,
          target = factoryTarget,
          origin =
            IrDeclarationOrigin.GeneratedByPlugin(
              CircuitOrigins.FactoryClass(codegenTarget, factoryTarget.factoryType)
            ),
        )
      }
    }
  }

  private fun IrClass.hasFactoryClass(name: Name): Boolean {
    return declarations.filterIsInstance<IrClass>().any { it.name == name }
  }

  private fun IrFile.hasTopLevelFactoryClass(classId: ClassId): Boolean {
    return declarations.filterIsInstance<IrClass>().any { it.classIdOrFail == classId }
  }

  /**
   * The class must be fully attached and typed before the constructor is built, because the
   * constructor's return type and parent refer to it.
   */
  private fun IrDeclarationParent.createFactoryClass(
    name: Name,
    target: CircuitIrFactoryTarget,
    origin: IrDeclarationOrigin,
  ) {
    val factoryClass =
      pluginContext.irFactory
        .buildClass {
          this.name = name
          this.origin = origin
          kind = ClassKind.CLASS
          visibility = DescriptorVisibilities.PUBLIC
          modality = Modality.FINAL
        }
        .apply {
          // The parent is set before the receiver is created so the class is linked to its
          // container from the start.
          parent = this@createFactoryClass
          createThisReceiverParameter()
        }

    // Only classes and files can hold a factory, and any other parent throws.
    when (val classParent = this) {
      is IrClass -> classParent.addChild(factoryClass)
      is IrFile -> classParent.addChild(factoryClass)
      else -> error("Unsupported Circuit factory parent: $classParent")
    }
    // `requireNotNull` throws if the resolver produced a target without a factory type, so it
    // cannot reach this point null.
    factoryClass.superTypes +=
      type(target.codegenTarget.factoryClassId(requireNotNull(target.factoryType)))
    factoryClass.addFactoryAnnotations(target)
    factoryClass.markAsDeprecatedHidden()
    // This must follow the supertype line, because fake overrides are computed from the supertypes
    // present at this moment.
    factoryClass.addFakeOverrides(irTypeSystemContext)
    metadataDeclarationRegistrarCompat.registerClassAsMetadataVisible(factoryClass)

    factoryClass
      .factory
      .buildConstructor {
        this.origin = CircuitOrigins.IrFactoryConstructor
        isPrimary = true
        visibility = DescriptorVisibilities.PUBLIC
        returnType = factoryClass.defaultType
      }
      .also { constructor ->
        factoryClass.declarations.add(constructor)
        constructor.parent = factoryClass
        // Parameters are added in the order of constructorParams, and a parameter's qualifier
        // annotation is copied onto the matching constructor parameter.
        for (param in target.constructorParams) {
          val ctorParam = constructor.addValueParameter(param.name, param.type)
          param.qualifier?.let { ctorParam.addAnnotationCompat(it) }
        }
        // The body is filled in only after every parameter exists, so the generated default body
        // sees the complete signature.
        constructor.body =
          generateDefaultConstructorBody(pluginContext, constructor)
        metadataDeclarationRegistrarCompat.registerConstructorAsMetadataVisible(constructor)
      }
  }

  private fun IrClass.addFactoryAnnotations(target: CircuitIrFactoryTarget) {
    val factoryClass = this
    factoryClass.addAnnotationCompat(
      buildAnnotation(pluginContext, factoryClass.symbol, injectAnnotationCtor)
    )
    // Every factory must contribute into a scope, and a target without scopeClass throws here.
    val scopeClass = requireNotNull(target.scopeClass)
    factoryClass.addAnnotationCompat(
      buildAnnotation(
        pluginContext,
        factoryClass.symbol,
        contributesIntoSetAnnotationCtor,
      ) { annotation ->
        annotation.arguments[0] = kClassReference(scopeClass)
      }
    )
    target.qualifier?.let { factoryClass.addAnnotationCompat(it) }
    // The origin class is looked up with a finder for the factory class instead of the builtins
    // finder, and generation stops with an error if it cannot be resolved.
    target.originClassId?.let { originClassId ->
      factoryClass.addAnnotationCompat(
        buildAnnotation(
          pluginContext,
          factoryClass.symbol,
          originAnnotationCtor,
        ) { annotation ->
          annotation.arguments[0] =
            kClassReference(
              pluginContext.finderFor(factoryClass)
                .findClass(originClassId)
                ?: error("Could not find Circuit origin class $originClassId")
            )
        }
      )
    }
  }

  /**
   * A supertype that cannot be found is a hard error instead of a silent skip.
   */
  private fun type(classId: ClassId): IrType {
    return builtinsFinder.findClass(classId)?.defaultType
      ?: error("Could not find $classId")
  }

  private fun IrClass.markAsDeprecatedHidden() {
    addAnnotationCompat(
      buildAnnotation(pluginContext, symbol, deprecatedAnnotationCtor) { annotation ->
        annotation.arguments[0] =
          irString("This synthesized declaration should not be used directly")
        // Index 2 is Deprecated's level parameter, and index 1 (replaceWith) is left at its
        // default. HIDDEN makes the generated class unusable from source while it stays in the
        // binary.
        annotation.arguments[2] =
          IrGetEnumValueImpl(
            UNDEFINED_OFFSET,
            UNDEFINED_OFFSET,
            deprecationLevel.defaultType,
            hiddenDeprecationLevel,
          )
      }
    )
  }
}
