package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.graph.ExperimentalMetroGraphApi
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

@OptIn(ExperimentalMetroGraphApi::class)
class GraphDependencyMetadataTest {
  @Test
  fun decodesWithDefaultsAndRoundTrips() {
    val edge = Json.decodeFromString<GraphDependencyMetadata>("""{"ownerKey":"A"}""")
    assertEquals(GraphDependencyMetadata("A", null, false), edge)
    assertEquals(edge, Json.decodeFromString<GraphDependencyMetadata>(Json.encodeToString(edge)))
  }
}
