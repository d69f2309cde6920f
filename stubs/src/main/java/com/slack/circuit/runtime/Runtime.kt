// Stand-in for Circuit, which is not served here.
package com.slack.circuit.runtime

/** The state that a presenter produces and a UI shows. */
interface CircuitUiState

/** Moves between screens. */
interface Navigator
