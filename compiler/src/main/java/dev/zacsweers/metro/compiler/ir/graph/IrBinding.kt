package dev.zacsweers.metro.compiler.ir.graph

import dev.zacsweers.metro.compiler.ir.getAnnotationClass
import dev.zacsweers.metro.compiler.symbols.Symbols
import org.jetbrains.kotlin.ir.declarations.IrClass
import org.jetbrains.kotlin.ir.declarations.IrDeclarationContainer
import org.jetbrains.kotlin.ir.declarations.IrFunction
import org.jetbrains.kotlin.ir.declarations.IrPackageFragment
import org.jetbrains.kotlin.ir.declarations.IrProperty
import org.jetbrains.kotlin.ir.util.classId
import org.jetbrains.kotlin.ir.util.parents

/** Whether this binding's qualifier is the multibinding element annotation. */
val IrBinding.isIntoMultibinding: Boolean
  get() = typeKey.qualifier?.ir?.getAnnotationClass()?.classId == Symbols.ClassIds.multibindingElement

/** The nearest class or package fragment that contains this binding's reportable declaration. */
val IrBinding.hostParent: IrDeclarationContainer?
  get() {
    // Classes and package fragments are their own host; any other kind of reportable declaration,
    // or none, yields null.
    return when (val decl = reportableDeclaration) {
      is IrClass -> decl
      is IrPackageFragment -> decl
      is IrFunction,
      is IrProperty -> {
        // Walks outward from the declaration up through its file, so a member of a nested or local
        // class resolves to that innermost class.
        decl.parents.firstNotNullOfOrNull {
          (it as? IrClass) ?: (it as? IrPackageFragment)
        }
      }
      else -> null
    }
  }
