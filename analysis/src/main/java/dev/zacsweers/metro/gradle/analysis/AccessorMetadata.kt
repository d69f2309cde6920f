package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/** A graph accessor, a root that exposes a type key. */
@Serializable
@ExperimentalMetroGradleApi
public data class AccessorMetadata(
  public val name: String,
  /** The type key that the accessor returns. */
  public val key: String,
)
