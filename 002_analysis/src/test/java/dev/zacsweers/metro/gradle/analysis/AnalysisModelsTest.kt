package dev.zacsweers.metro.gradle.analysis

import dev.zacsweers.metro.gradle.ExperimentalMetroGradleApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

@OptIn(ExperimentalMetroGradleApi::class)
class AnalysisModelsTest {
  @Test
  fun assistedTargetRoundTripsWithDefaults() {
    val json =
      """
      {"key":"Foo","bindingKind":"Assisted","nameHint":"foo",
       "dependencies":[{"key":"Bar"}],
       "multibinding":{"type":"SET","allowEmpty":true,"sources":["a","b"]},
       "assistedParameters":[{"name":"id","key":"kotlin.Int"}]}
      """
    val target = Json.decodeFromString<AssistedTargetMetadata>(json)
    assertEquals(
      AssistedTargetMetadata(
        key = "Foo",
        bindingKind = "Assisted",
        scope = null,
        isScoped = false,
        nameHint = "foo",
        dependencies = listOf(DependencyMetadata("Bar")),
        origin = null,
        declaration = null,
        multibinding = MultibindingMetadata("SET", true, listOf("a", "b")),
        optionalWrapper = null,
        isSynthetic = false,
        assistedParameters = listOf(AssistedParameterMetadata("id", "kotlin.Int")),
      ),
      target,
    )
    assertEquals(target, Json.decodeFromString<AssistedTargetMetadata>(Json.encodeToString(target)))
  }

  @Test
  fun rootsDefaultToEmptyAndPathsRoundTrip() {
    assertEquals(RootsMetadata(emptyList(), emptyList()), Json.decodeFromString<RootsMetadata>("{}"))
    val paths = PathsToRootResult("Root", mapOf("Leaf" to listOf("Leaf", "Mid", "Root")))
    assertEquals(paths, Json.decodeFromString<PathsToRootResult>(Json.encodeToString(paths)))
  }

  @Test
  fun missingRequiredFieldIsRefused() {
    assertThrows<SerializationException> {
      Json.decodeFromString<AssistedTargetMetadata>("""{"key":"Foo","bindingKind":"B","nameHint":"f"}""")
    }
  }
}
