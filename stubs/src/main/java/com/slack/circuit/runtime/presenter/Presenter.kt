// Stand-in for Circuit, which is not served here.
package com.slack.circuit.runtime.presenter

/** A presenter, which produces a screen's state. */
interface Presenter {
  /** Creates presenters. */
  interface Factory
}
