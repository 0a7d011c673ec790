/*
 * Every invoke overwrites the Ref.ObjectRef holder given at construction with DocumentType.BILL.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetBillType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.BILL
    }
}
