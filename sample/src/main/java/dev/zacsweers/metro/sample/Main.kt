/*
 * Resolves the model class by name at run time and decodes with that class's serializer, so an
 * unknown name fails before the file is read.
 */
package dev.zacsweers.metro.sample

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/** Reads the JSON file `args[1]` as the analysis model named by `args[0]` and prints the value. */
fun main(args: Array<String>) {
  val model = Class.forName("dev.zacsweers.metro.gradle.analysis.${args[0]}")
  println(Json.decodeFromString(serializer(model), File(args[1]).readText()))
}
