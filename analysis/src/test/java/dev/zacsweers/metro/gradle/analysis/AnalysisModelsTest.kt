/*
 * Checks that the analysis models decode from JSON, fill left-out fields with their defaults and
 * come back unchanged from a round trip. Every case decodes through one helper that also
 * re-encodes the value and compares it.
 */
package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import dev.zacsweers.metro.graph.ExperimentalMetroGraphApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

@OptIn(ExperimentalMetroGradleApi::class, ExperimentalMetroGraphApi::class)
class AnalysisModelsTest {
  /**
   * Decodes json, then encodes the result and decodes it again, asserting both values are equal,
   * so each case also checks that encoding keeps everything decoding read.
   */
  private inline fun <reified T> decode(json: String): T =
    Json.decodeFromString<T>(json).also { assertEquals(it, Json.decodeFromString<T>(Json.encodeToString(it))) }

  @Test
  fun assistedTargetDecodesWithDefaults() {
    val multibinding = """"multibinding":{"type":"SET","allowEmpty":true,"sources":["s"]}"""
    assertEquals(
      AssistedTargetMetadata("K", "B", null, false, "n", listOf(DependencyMetadata("D")), null, null,
        MultibindingMetadata("SET", true, listOf("s")), null, false, emptyList()),
      decode<AssistedTargetMetadata>("""{"key":"K","bindingKind":"B","nameHint":"n","dependencies":[{"key":"D"}],$multibinding}"""),
    )
    // Leaving out both dependencies and multibinding makes decoding throw, so at least one of
    // those two fields has no default.
    assertThrows<SerializationException> { decode<AssistedTargetMetadata>("""{"key":"K","bindingKind":"B","nameHint":"n"}""") }
  }

  @Test
  fun rootsDefaultToEmptyAndPathsKeepTheirMap() {
    assertEquals(RootsMetadata(emptyList(), emptyList()), decode<RootsMetadata>("{}"))
    assertEquals(PathsToRootResult("R", mapOf("L" to listOf("L", "R"))), decode<PathsToRootResult>("""{"rootKey":"R","paths":{"L":["L","R"]}}"""))
  }

  @Test
  fun graphDependencyDecodesWithDefaults() {
    // Only ownerKey is required; the other two fields fall back to null and false.
    assertEquals(GraphDependencyMetadata("A", null, false), decode<GraphDependencyMetadata>("""{"ownerKey":"A"}"""))
  }
}
