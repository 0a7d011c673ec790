/*
 * Every invoke overwrites the shared Ref.ObjectRef holder given at construction with
 * DocumentType.INSURANCE_CARD.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetInsuranceCardType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.INSURANCE_CARD
    }
}
