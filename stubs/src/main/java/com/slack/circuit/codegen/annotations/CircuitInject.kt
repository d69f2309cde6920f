// Stand-in for Circuit, which is not served here.
package com.slack.circuit.codegen.annotations

import kotlin.reflect.KClass

/** Asks for a factory of the annotated presenter or UI, for [screen], in the graph of [scope]. */
annotation class CircuitInject(val screen: KClass<*>, val scope: KClass<*>)
