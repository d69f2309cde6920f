package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/** A graph injector, a root that injects members into an instance. */
@Serializable
@ExperimentalMetroGradleApi
public data class InjectorMetadata(
  public val name: String,
  /** The type key of the injected instance. */
  public val key: String,
)
