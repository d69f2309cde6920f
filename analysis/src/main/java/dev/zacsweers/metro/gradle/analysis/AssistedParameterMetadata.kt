package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/** An assisted parameter of an assisted-inject target. */
@Serializable
@ExperimentalMetroGradleApi
public data class AssistedParameterMetadata(
  public val name: String,
  /** The type key of the parameter. */
  public val key: String,
)
