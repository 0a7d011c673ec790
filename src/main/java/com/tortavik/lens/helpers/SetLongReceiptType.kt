/*
 * Every invoke overwrites the shared Ref.ObjectRef holder given at construction with
 * DocumentType.LONG_RECEIPT.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetLongReceiptType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.LONG_RECEIPT
    }
}
