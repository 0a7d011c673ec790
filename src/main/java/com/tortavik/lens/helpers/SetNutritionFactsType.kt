/*
 * Every invoke overwrites the shared Ref.ObjectRef holder given at construction with
 * DocumentType.NUTRITION_FACTS.
 */
package com.tortavik.lens.helpers

import kotlin.jvm.internal.Ref

internal class SetNutritionFactsType(private val typeToAdd: Ref.ObjectRef<DocumentType>) : Function0<Unit> {
    override fun invoke() {
        typeToAdd.element = DocumentType.NUTRITION_FACTS
    }
}
