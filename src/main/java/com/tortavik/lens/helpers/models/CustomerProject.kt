package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * This class is Serializable so it can be passed whole. customerId and isProject have no
 * SerializedName, so Gson maps them by their field names.
 */
class CustomerProject : Serializable {
    /**
     * The id of the project
     */
    @SerializedName("id")
    var id: Int? = null
    /**
     * The id of the customer
     */
    var customerId: Int? = null
    /**
     * True if this is a project, false if it is a customer
     */
    var isProject: Boolean? = null
        set(project) {
            field = project
        }
    /**
     * The name of the project
     */
    @SerializedName("name")
    var name: String? = null
}
