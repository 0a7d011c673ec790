package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

/**
 * A cost code; its id is sent as cost_code_id.
 */
class Job {
    /**
     * Gson fills this from the "id" key; a missing key leaves it null.
     */
    @SerializedName("id")
    var id: Int? = null
}
