package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

/**
 * A core tag offered for selection.
 */
class Tag {
    /**
     * Null when the JSON has no name; TagsAdapter drops such tags.
     */
    @SerializedName("name")
    var name: String? = null
}
