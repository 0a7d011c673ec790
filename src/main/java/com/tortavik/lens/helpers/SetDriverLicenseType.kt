/*
 * Every invoke overwrites the shared Ref.ObjectRef holder given at construction with
 * DocumentType.DRIVER_LICENSE.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetDriverLicenseType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.DRIVER_LICENSE
    }
}
