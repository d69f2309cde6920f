/*
 * Builds minimal IR by hand, with no compiler run: one file holding classes and functions. It
 * checks whether a binding counts as going into a multibinding, which class or file hosts a
 * binding, and the IsIrSimpleFunction filter.
 */
package dev.zacsweers.metro.compiler.ir.graph

import dev.zacsweers.metro.compiler.circuit.IsIrSimpleFunction
import org.jetbrains.kotlin.builtins.DefaultBuiltIns
import org.jetbrains.kotlin.ir.builders.declarations.addConstructor
import org.jetbrains.kotlin.ir.builders.declarations.buildClass
import org.jetbrains.kotlin.ir.builders.declarations.buildFun
import org.jetbrains.kotlin.ir.declarations.IrDeclarationContainer
import org.jetbrains.kotlin.ir.declarations.impl.IrFactoryImpl
import org.jetbrains.kotlin.ir.declarations.impl.IrFileImpl
import org.jetbrains.kotlin.ir.declarations.impl.IrModuleFragmentImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrAnnotationImpl
import org.jetbrains.kotlin.ir.expressions.impl.fromSymbolOwner
import org.jetbrains.kotlin.ir.symbols.impl.IrFileSymbolImpl
import org.jetbrains.kotlin.ir.util.NaiveSourceBasedFileEntryImpl
import org.jetbrains.kotlin.ir.util.addChild
import org.jetbrains.kotlin.ir.util.createThisReceiverParameter
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IrBindingTest {
  /**
   * The package equals that of MultibindingElement, so a class built here with that name gets the
   * same class id as Symbols.ClassIds.multibindingElement.
   */
  private val file =
    IrFileImpl(NaiveSourceBasedFileEntryImpl("A.kt"), IrFileSymbolImpl(), FqName("dev.zacsweers.metro.internal"),
      IrModuleFragmentImpl(DefaultBuiltIns.Instance.builtInsModule))

  /**
   * Adds the class to this container, which sets its parent, and gives it a this receiver.
   */
  private fun IrDeclarationContainer.klass(name: String) =
    IrFactoryImpl.buildClass { this.name = Name.identifier(name) }
      .also { addChild(it); it.createThisReceiverParameter() }

  private fun IrDeclarationContainer.function() =
    IrFactoryImpl.buildFun { name = Name.identifier("f") }.also(::addChild)

  @Test
  fun isIntoMultibindingOnlyForMultibindingElement() {
    // Only a qualifier whose annotation class is MultibindingElement counts; a Named qualifier and
    // a missing qualifier both give false.
    val intoMultibinding =
      listOf("MultibindingElement", "Named", null).map { qualifier ->
        val ctor = qualifier?.let { file.klass(it).addConstructor() }
        val call = ctor?.let { IrAnnotationImpl.fromSymbolOwner(it.returnType, it.symbol) }
        IrBinding(IrTypeKey(call?.let(::IrQualifier)), null).isIntoMultibinding
      }
    assertEquals(listOf(true, false, false), intoMultibinding)
  }

  @Test
  fun hostParentIsNearestClassOrFile() {
    val outer = file.klass("Outer")
    val nested = outer.klass("Nested")
    // A class hosts itself, a function's host is the class or file around it, and a binding with
    // no declaration has no host.
    val hosts = listOf(outer, nested.function(), file.function(), null).map { IrBinding(IrTypeKey(null), it).hostParent }
    assertEquals(listOf(outer, nested, file, null), hosts)
  }

  @Test
  fun isIrSimpleFunctionKeepsOnlySimpleFunctions() {
    val function = file.function()
    // null, a file and a class are all dropped; only the function built by buildFun passes.
    assertEquals(listOf(function), listOf(null, file, file.klass("C"), function).filter(IsIrSimpleFunction))
  }
}
