package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/**
 * Serializable result listing paths from each target key back to [rootKey].
 */
@ExperimentalMetroGradleApi
@Serializable
public data class PathsToRootResult(
  val rootKey: String,
  /** Map of target key → path strings from that target to [rootKey]. */
  val paths: Map<String, List<String>>,
)
