/*
 * Lists the entity classes DatabaseHelper.onCreate creates tables for.
 */
package com.tortavik.lens.database

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil

object DatabaseClasses : OrmLiteConfigUtil() {
    val classes: Array<Class<*>> = arrayOf(
            DatabaseUploadTable::class.java
    )
}
