package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.graph.ExperimentalMetroGraphApi
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

@OptIn(ExperimentalMetroGraphApi::class)
class GraphDependencyMetadataTest {
  @Test
  fun roundTripsWithDefaults() {
    val edge = Json.decodeFromString<GraphDependencyMetadata>("""{"ownerKey":"AppGraph"}""")
    assertEquals(GraphDependencyMetadata("AppGraph", null, false), edge)
    val full = GraphDependencyMetadata("ChildGraph", "AppGraph", true)
    assertEquals(full, Json.decodeFromString<GraphDependencyMetadata>(Json.encodeToString(full)))
  }
}
