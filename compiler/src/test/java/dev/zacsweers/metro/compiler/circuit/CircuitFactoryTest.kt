/*
 * Compiles small Kotlin sources with the plugin through the command-line compiler, loads the
 * output and checks the generated factories by reflection. Class targets must get a nested
 * CircuitFactory with the right interface, annotations and constructor. Top-level functions must
 * get factories named after them. A nested class that already has the factory's name is kept, and
 * a target that is neither presenter nor UI must fail to compile.
 */
package dev.zacsweers.metro.compiler.circuit

import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import dev.zacsweers.metro.ContributesIntoSet
import dev.zacsweers.metro.Origin
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class CircuitFactoryTest {
  @Test
  fun presenterClassGetsNestedFactory() {
    // P takes d, a Navigator and the screen S. Only D should reach the factory constructor, with
    // P's qualifier Q on the parameter.
    val factory = compile("@Q @CircuitInject(S::class, A::class) class P(@Q val d: D, val n: Navigator, val s: S) : Presenter")!!
      .loadClass("P\$CircuitFactory")
    assertEquals(listOf(Presenter.Factory::class.java), factory.interfaces.toList())
    // The order is asserted too. Deprecated at HIDDEN keeps the factory out of reach from source,
    // and Metadata is the marker every Kotlin class carries.
    assertEquals(
      listOf("Inject", "ContributesIntoSet", "Q", "Origin", "Deprecated", "Metadata"),
      factory.annotations.map { it.annotationClass.simpleName },
    )
    assertEquals("A", factory.getAnnotation(ContributesIntoSet::class.java).scope.simpleName)
    assertEquals("P", factory.getAnnotation(Origin::class.java).value.simpleName)
    assertEquals(DeprecationLevel.HIDDEN, factory.getAnnotation(Deprecated::class.java).level)
    val constructor = factory.constructors.single()
    assertEquals("D", constructor.parameterTypes.single().name)
    assertEquals("Q", constructor.parameterAnnotations[0].single().annotationClass.simpleName)
  }

  @Test
  fun topLevelFunctionsGetFactoriesInTheirFile() {
    // ui drops State and Modifier and presenter drops Navigator, so each factory takes only D.
    // Modifier lives in a second file, which gets no header.
    val loader = compile(
      """
      @CircuitInject(S::class, A::class) fun ui(s: State, d: D, m: androidx.compose.ui.Modifier) {}
      @CircuitInject(S::class, A::class) fun presenter(n: Navigator, d: D) = State()
      """,
      "package androidx.compose.ui\ninterface Modifier",
    )!!
    for ((name, type) in mapOf("UiFactory" to Ui.Factory::class, "PresenterFactory" to Presenter.Factory::class)) {
      val factory = loader.loadClass(name)
      assertEquals(listOf(type.java), factory.interfaces.toList())
      assertNull(factory.getAnnotation(Origin::class.java))
      assertEquals("D", factory.constructors.single().parameterTypes.single().name)
    }
  }

  @Test
  fun existingFactoryNameIsKeptAndNonPresenterFails() {
    // The user's empty CircuitFactory stays as written, so it implements no interface.
    val loader = compile("@CircuitInject(S::class, A::class) class P : Presenter { class CircuitFactory }")!!
    assertEquals(0, loader.loadClass("P\$CircuitFactory").interfaces.size)
    // Plain implements neither Presenter nor Ui, and compiling it must fail, which compile reports
    // as null.
    assertNull(compile("@CircuitInject(S::class, A::class) class Plain"))
  }

  /** Compiles [sources], the first after shared declarations, with the plugin; null on failure. */
  private fun compile(vararg sources: String): ClassLoader? {
    val dir = Files.createTempDirectory("circuit").toFile()
    val header =
      """
      import com.slack.circuit.codegen.annotations.CircuitInject
      import com.slack.circuit.runtime.*
      import com.slack.circuit.runtime.presenter.Presenter
      abstract class A
      object S
      class State : CircuitUiState
      class D
      @dev.zacsweers.metro.Qualifier annotation class Q
      """
    // Files are named by index, and only the first gets the shared header.
    val files = sources.mapIndexed { i, s -> File(dir, "$i.kt").apply { writeText(if (i == 0) header + s else s) }.path }
    // The test classpath supplies the runtime and the stubs, -no-stdlib stops the compiler from
    // adding its own stdlib, and the plugin is loaded from target/classes.
    val args = files + listOf("-d", "$dir", "-no-stdlib", "-cp", System.getProperty("java.class.path"), "-Xplugin=target/classes")
    if (K2JVMCompiler().exec(System.err, *args.toTypedArray()) != ExitCode.OK) return null
    return URLClassLoader(arrayOf(dir.toURI().toURL()), javaClass.classLoader)
  }
}
