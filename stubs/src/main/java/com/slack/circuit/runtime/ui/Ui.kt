// Stand-in for Circuit, which is not served here.
package com.slack.circuit.runtime.ui

/** A UI, which shows a screen's state. */
interface Ui {
  /** Creates UIs. */
  interface Factory
}
