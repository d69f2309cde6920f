package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/**
 * Metadata for an `@AssistedInject` target. This represents the target class that has assisted
 * injection.
 */
@Serializable
@ExperimentalMetroGradleApi
public data class AssistedTargetMetadata(
  /** The type key that this target binds. */
  public val key: String,
  public val bindingKind: String,
  /** Rendered qualified scope annotation, or null for unscoped bindings. */
  public val scope: String? = null,
  /** Whether this target is scoped. */
  public val isScoped: Boolean = false,
  public val nameHint: String,
  public val dependencies: List<DependencyMetadata>,
  public val origin: String? = null,
  public val declaration: String? = null,
  public val multibinding: MultibindingMetadata? = null,
  /** Present when this target is an optional wrapper around its target type. */
  public val optionalWrapper: OptionalWrapperMetadata? = null,
  public val isSynthetic: Boolean = false,
  public val assistedParameters: List<AssistedParameterMetadata> = emptyList(),
)
