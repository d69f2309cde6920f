package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/** The type that an optional wrapper binding wraps. */
@Serializable
@ExperimentalMetroGradleApi
public data class OptionalWrapperMetadata(
  /** The type key of the wrapped target type. */
  public val wrappedKey: String,
)
