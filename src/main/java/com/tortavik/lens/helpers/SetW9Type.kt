/*
 * Every invoke overwrites the Ref.ObjectRef holder given at construction with DocumentType.W9.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetW9Type(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.W9
    }
}
