/*
 * Every invoke overwrites the shared Ref.ObjectRef holder given at construction with
 * DocumentType.SHIPPING_LABEL.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetShippingLabelType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.SHIPPING_LABEL
    }
}
