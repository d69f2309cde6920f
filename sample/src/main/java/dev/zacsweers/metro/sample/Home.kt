package dev.zacsweers.metro.sample

import com.slack.circuit.codegen.annotations.CircuitInject
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

/** The app graph's scope. */
abstract class AppScope

/** The home screen. */
object HomeScreen

/** What the home screen shows. */
class HomeState : CircuitUiState

/** A dependency from the graph. */
class Greeter

/** Presents the home screen. */
@CircuitInject(HomeScreen::class, AppScope::class)
class HomePresenter(val greeter: Greeter, val navigator: Navigator) : Presenter

/** Shows the home screen. */
@CircuitInject(HomeScreen::class, AppScope::class)
fun Home(state: HomeState, greeter: Greeter) {}
