/*
 * Holds the ClassIds of the Metro runtime annotations that the plugin looks for. ClassIds compare
 * by value; the resolver checks qualifier annotations against metroQualifier.
 */
package dev.zacsweers.metro.compiler.symbols

import org.jetbrains.kotlin.name.ClassId

/** Names of the declarations that the plugin reads and generates. */
internal object Symbols {
  /** Class ids of the runtime's annotations. */
  object ClassIds {
    val metroInject = ClassId.fromString("dev/zacsweers/metro/Inject")
    val metroOrigin = ClassId.fromString("dev/zacsweers/metro/Origin")
    val metroQualifier = ClassId.fromString("dev/zacsweers/metro/Qualifier")
    val multibindingElement = ClassId.fromString("dev/zacsweers/metro/internal/MultibindingElement")
  }
}
