/*
 * Every invoke overwrites the shared Ref.ObjectRef holder given at construction with
 * DocumentType.ANY_DOCUMENT.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetAnyDocumentType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.ANY_DOCUMENT
    }
}
