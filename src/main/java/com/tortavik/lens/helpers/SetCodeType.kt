/*
 * Every invoke overwrites the Ref.ObjectRef holder given at construction with DocumentType.CODE.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetCodeType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.CODE
    }
}
