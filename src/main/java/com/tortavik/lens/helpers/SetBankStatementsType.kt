/*
 * Every invoke overwrites the shared Ref.ObjectRef holder given at construction with
 * DocumentType.BANK_STATEMENTS.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetBankStatementsType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.BANK_STATEMENTS
    }
}
