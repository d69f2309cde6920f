package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/** The set of *roots*: accessors and injectors. */
@ExperimentalMetroGradleApi
@Serializable
public data class RootsMetadata(
  val accessors: List<AccessorMetadata> = emptyList(),
  val injectors: List<InjectorMetadata> = emptyList(),
)
