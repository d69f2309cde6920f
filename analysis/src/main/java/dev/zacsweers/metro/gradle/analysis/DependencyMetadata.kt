package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/** A dependency of a binding, by the type key it requests. */
@Serializable
@ExperimentalMetroGradleApi
public data class DependencyMetadata(
  /** The type key of the requested dependency. */
  public val key: String,
)
