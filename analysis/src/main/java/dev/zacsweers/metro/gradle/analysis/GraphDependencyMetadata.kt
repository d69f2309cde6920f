package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.graph.ExperimentalMetroGraphApi
import kotlinx.serialization.Serializable

/** Metadata for a graph dependency edge. */
@Serializable
@ExperimentalMetroGraphApi
public data class GraphDependencyMetadata(
  val ownerKey: String,
  val ownerGraph: String? = null,
  val fromParent: Boolean = false,
)
