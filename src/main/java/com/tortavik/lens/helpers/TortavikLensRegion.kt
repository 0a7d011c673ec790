/*
 * Holds the storage bucket, identity pool, log bucket, location and token settings for one region,
 * with defaults filled in. isValid checks that the required strings are present, and
 * defaultPartnerValues blanks them in place.
 */
package com.tortavik.lens.helpers

private const val US_WEST_2 = "us-west-2"

class TortavikLensRegion(

    var bucketRegion: String? = US_WEST_2,

    var bucketName: String? = "oregon",

    var bucket: String? = "uploads-example-us-west-2",

    var poolRegion: String? = US_WEST_2,

    var lat: Double? = 45.26,

    var lng: Double? = -120.82,

    var poolId: String? = "YOUR_IDENTITY_POOL_ID",

    var identityId: String? = "YOUR_IDENTITY_POOL_ID",

    var folder: String? = "documents",

    var logBucketRegion: String? = US_WEST_2,

    var logBucket: String? = "logs-example-us-west-2",

    var token: String? = null
) {

    /**
     * Latitude, longitude, identityId and token are not checked, so a region can be valid without
     * them.
     */
    fun isValid(): Boolean {
        return !bucketRegion.isNullOrEmpty() &&
            !bucketName.isNullOrEmpty() &&
            !bucket.isNullOrEmpty() &&
            !poolRegion.isNullOrEmpty() &&
            !poolId.isNullOrEmpty() &&
            !folder.isNullOrEmpty() &&
            !logBucket.isNullOrEmpty() &&
            !logBucketRegion.isNullOrEmpty()
    }

    /**
     * Mutates this instance and returns it for chaining. Afterward isValid() returns false until
     * the bucket and pool fields are set again.
     */
    fun defaultPartnerValues(): TortavikLensRegion {
        bucketRegion = ""
        bucketName = ""
        bucket = ""
        poolRegion = ""
        lng = 0.0
        lat = 0.0
        poolId = null
        identityId = ""
        folder = ""
        logBucket = ""
        logBucketRegion = ""
        token = null
        return this
    }
}
