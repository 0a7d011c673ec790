/*
 * Sort orders for tags: by amount spent, receipt count or name.
 */
package com.tortavik.lens.helpers.models

enum class TagSort {
    SPENT,  // 0
    RECEIPTS_COUNT,  // 1
    NAME // 2
}
