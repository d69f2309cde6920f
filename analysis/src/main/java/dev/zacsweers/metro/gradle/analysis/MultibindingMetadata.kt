package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.Serializable

/**
 * Metadata about a multibinding.
 *
 * @property type The type of the multibinding.
 * @property allowEmpty Whether the multibinding allows empty collections.
 * @property sources The sources that contribute to this multibinding.
 */
@Serializable
@ExperimentalMetroGradleApi
public data class MultibindingMetadata(
  val type: String,
  val allowEmpty: Boolean,
  val sources: List<String>,
)
