package dev.zacsweers.metro.graph

/** Marks the graph metadata models, whose shape may still change, as requiring an opt-in. */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
public annotation class ExperimentalMetroGraphApi
