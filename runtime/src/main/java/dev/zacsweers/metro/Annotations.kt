package dev.zacsweers.metro

import kotlin.reflect.KClass

/** Marks a class that the graph creates through its constructor. */
annotation class Inject

/** Contributes the class into the set of its supertype in the graph of [scope]. */
annotation class ContributesIntoSet(val scope: KClass<*>)

/** Names the declaration that a generated class was made for. */
annotation class Origin(val value: KClass<*>)

/** Marks an annotation class as a qualifier of bindings. */
annotation class Qualifier
