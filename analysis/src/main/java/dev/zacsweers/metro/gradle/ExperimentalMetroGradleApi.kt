package dev.zacsweers.metro.gradle

/** Marks the graph-analysis models, whose shape may still change, as requiring an opt-in. */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
public annotation class ExperimentalMetroGradleApi
