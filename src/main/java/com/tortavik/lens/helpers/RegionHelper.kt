package com.tortavik.lens.helpers

import android.content.Context
import android.location.Location
import android.util.Log
import com.amazonaws.regions.Regions
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles getting closest region based on partner or not.
 */
internal object RegionHelper {

    private const val TAG = "RegionHelper"
    private const val REGIONS = "regions"
    private const val LAT = "lat"
    private const val LNG = "lng"
    private const val POOL_ID = "pool_id"
    private const val BUCKET = "bucket"
    private const val ID = "id"
    private const val BUCKET_NAME = "name"
    private const val BUCKET_REGION = "bucket_region"
    private const val POOL_REGION = "pool_region"
    private const val TOKEN = "token"
    private const val LOG_BUCKET = "log_bucket"
    private const val LOG_BUCKET_REGION = "log_bucket_region"

    // Partner
    private const val IDENTITY_ID = "identity_id"
    private const val POOL = "pool"
    private const val FOLDER = "folder"

    /**
     * Get the AWS Region for the given name, or the default region when the name is empty.
     * @param region: An AWS Region like: sa-east-1
     */
    fun getRegion(region: String, context: Context? = null): Regions {
        ExportLogsHelper.appendLog("RegionHelper.getRegion: $region", context)
        if (region.isEmpty()) {
            return Regions.DEFAULT_REGION
        }
        return Regions.fromName(region)
    }

    /**
     * Get Retrieved Region (tortavik lens region) data based on regions from the response body that is stored
     * on the preferences.
     * @param applicationContext: Application context.
     * @param location: Location (the closest point will be found).
     * @param settings: Tortavik Lens Settings.
     */
    fun getTortavikLensRegion(applicationContext: Context, location: Location?, settings: TortavikLensSettings): TortavikLensRegion {
        val tortavikLensRegion: TortavikLensRegion
        val preferences = Preferences(applicationContext)
        val stringObj = preferences.uploadRegionsJson
        Log.d(TAG, "Preferences regions: $stringObj")
        // Regions JSON is absent until the server response has been stored; the fallbacks below
        // build a region without any bucket data.
        if (!stringObj.isNullOrEmpty()) {
            val awsRegion = settings.awsRegion
            // Only a null or empty awsRegion setting switches to picking by distance; any other
            // value is matched against bucket_region.
            tortavikLensRegion = if (awsRegion.isNullOrEmpty()) {
                closeTortavikLensRegion(stringObj, location, applicationContext)
            } else {
                // load region specified on settings
                loadTortavikLensRegion(stringObj, settings, applicationContext)
            }
        } else {
            // Solve case where default are needed for either partner or user
            if (HeaderHelper.isPartner()) {
                tortavikLensRegion = TortavikLensRegion().defaultPartnerValues()

            } else {
                tortavikLensRegion = TortavikLensRegion()
            }
        }
        return tortavikLensRegion
    }

    /**
     * Load a region specified on the settings.
     * @param jsonObjectString: a json object string that will be used to get the closest region.
     * @param settings: Tortavik Lens Settings.
     * @param context: Application context.
     */
    private fun loadTortavikLensRegion(jsonObjectString: String, settings: TortavikLensSettings, context: Context): TortavikLensRegion {
        val jsonObject = JSONObject(jsonObjectString)
        val tortavikLensRegion = TortavikLensRegion()
        val jsonArrayRegions = jsonObject.getJSONArray(REGIONS)
        var identityId = ""
        var token = ""
        // Partners take identity id and token from the shared "pool" object rather than from each
        // region entry.
        if (HeaderHelper.isPartner()) {
            if (jsonObject.has(POOL)) {
                val pool = jsonObject.getJSONObject(POOL)
                identityId = pool.getString(IDENTITY_ID)
                token = pool.getString(TOKEN)
                if (pool.has(ID)) {
                    tortavikLensRegion.poolId = pool.getString(ID)
                }
            } else {
                // Without a pool object a partner gets an empty region back and client validation
                // runs again, so callers must tolerate unset fields.
                PartnerHelper.validateClientId(null, context, true) {}
                return tortavikLensRegion
            }
        }
        // The last entry whose bucket_region matches wins; with no match index 0 is used, so an
        // empty regions array throws here.
        var selectedIndex = 0
        for (i in 0 until jsonArrayRegions.length()) {
            val jsonObjectRegion = jsonArrayRegions.getJSONObject(i)
            if (jsonObjectRegion.getString(BUCKET_REGION) == settings.awsRegion) {
                selectedIndex = i
            }
        }
        // Falls back to the first region when none matches the settings
        val jsonObjectSelected = jsonArrayRegions.getJSONObject(selectedIndex)
        jsonObjectSelected.let {
            if (HeaderHelper.isPartner()) {
                tortavikLensRegion.identityId = identityId
            } else {
                tortavikLensRegion.identityId = it.getString(POOL_ID)
            }
            tortavikLensRegion.bucketName = it.getString(BUCKET_NAME)
            tortavikLensRegion.bucketRegion = it.getString(BUCKET_REGION)
            tortavikLensRegion.bucket = it.getString(BUCKET)
            // split always returns at least one element, so the catch never runs and poolRegion is
            // the text before the first ":" of the region's identity id.
            val regionString = try {
                tortavikLensRegion.identityId!!.split(":").first()
            } catch (e: Exception) {
                it.getString(BUCKET_REGION)
            }
            tortavikLensRegion.poolRegion = regionString
            tortavikLensRegion.lat = it.getDouble(LAT)
            tortavikLensRegion.lng = it.getDouble(LNG)
            tortavikLensRegion.token = token
            // folder is required here as in extractDataToLensRegion, but log_bucket fields are not
            // read on this path.
            tortavikLensRegion.folder = it.getString(FOLDER)
            ExportLogsHelper.appendLog("Region selected: \n${jsonObjectSelected.toString(2)}", context)
        }
        return tortavikLensRegion
    }

    /**
     * Get closest Region Info Object stored on the user's preferences based on the location received
     * from the response body and stored on the preferences.
     * @param jsonObjectString: a json object string that will be used to get the closest region.
     * @param location: Location (the closest point will be found).
     * @param context: Application context.
     */
    private fun closeTortavikLensRegion(jsonObjectString: String, location: Location?, context: Context): TortavikLensRegion {
        val jsonObject = JSONObject(jsonObjectString)
        val tortavikLensRegion = TortavikLensRegion()
        val jsonArrayRegions = jsonObject.getJSONArray(REGIONS)
        var identityId = ""
        var token = ""
        if (HeaderHelper.isPartner()) {
            if (jsonObject.has(POOL)) {
                val pool = jsonObject.getJSONObject(POOL)
                identityId = pool.getString(IDENTITY_ID)
                token = pool.getString(TOKEN)
                if (pool.has(ID)) {
                    tortavikLensRegion.poolId = pool.getString(ID)
                }
            } else {
                PartnerHelper.validateClientId(null, context, true) {}
                return tortavikLensRegion
            }
        }
        // A null location falls back to the first region instead of failing.
        location?.let { notNullLocation ->
            val (minDistance, closestRegionIndex) = getMinDistanceAndPosition(notNullLocation, jsonArrayRegions)
            val jsonObjectSelected = jsonArrayRegions.getJSONObject(closestRegionIndex)
            extractDataToLensRegion(tortavikLensRegion, jsonObjectSelected, identityId, token)
            LogHelper.d(TAG, "minDistance: $minDistance")
            LogHelper.d(TAG, "region name: ${tortavikLensRegion.bucketName}")
            ExportLogsHelper.appendLog("Region selected: \n${jsonObjectSelected.toString(2)}", context)

        } ?: kotlin.run {
            // Index 0 must exist; an empty regions array throws JSONException.
            generateTortavikLensRegionIfLocationIsNull(context, jsonArrayRegions, tortavikLensRegion, identityId, token)
        }
        return tortavikLensRegion
    }

    /**
     * When location is not accessible we send the first region by default.
     * @param context: Application context.
     * @param jsonArrayRegions: JSONArray containing all regions.
     * @param tortavikLensRegion: TortavikLensRegion that will be updated.
     * @param identityId: Identity Id for partner region.
     * @param token: token for partner region.
     */
    private fun generateTortavikLensRegionIfLocationIsNull(context: Context, jsonArrayRegions: JSONArray, tortavikLensRegion: TortavikLensRegion, identityId : String, token : String) {
        // First entry, not the nearest, because there is no location to measure from.
        val jsonObjectSelected = jsonArrayRegions.getJSONObject(0)
        extractDataToLensRegion(tortavikLensRegion, jsonObjectSelected, identityId, token)
        ExportLogsHelper.appendLog("Region selected: \n${jsonObjectSelected.toString(2)}", context)
    }

    /**
     * Extract data from JSONObject to TortavikLensRegion Object
     * @param tortavikLensRegion: TortavikLensRegion that will be updated.
     * @param jsonObjectSelected: JSONObject selected.
     * @param identityId: Identity Id for partner region.
     * @param token: token for partner region.
     */
    private fun extractDataToLensRegion(tortavikLensRegion: TortavikLensRegion,
                                        jsonObjectSelected: JSONObject,
                                        identityId: String,
                                        token: String) {
        // For non-partners identityId is read from the region's pool_id, so poolRegion below is
        // taken from that value.
        tortavikLensRegion.identityId = if (HeaderHelper.isPartner()) identityId else {
            jsonObjectSelected.getString(POOL_ID)
        }
        tortavikLensRegion.bucketName = jsonObjectSelected.getString(BUCKET_NAME)
        tortavikLensRegion.bucketRegion = jsonObjectSelected.getString(BUCKET_REGION)
        tortavikLensRegion.bucket = jsonObjectSelected.getString(BUCKET)
        var regionString: String
        try {
            // The catch only fires when identityId is null, which getString never returns; e.g.
            // "us-east-1:abc" gives poolRegion "us-east-1".
            regionString = tortavikLensRegion.identityId!!.split(":").first()
        } catch (e: Exception) {
            regionString = jsonObjectSelected.getString(BUCKET_REGION)
        }
        tortavikLensRegion.poolRegion = regionString
        tortavikLensRegion.lat = jsonObjectSelected.getDouble(LAT)
        tortavikLensRegion.lng = jsonObjectSelected.getDouble(LNG)
        tortavikLensRegion.token = token
        tortavikLensRegion.folder = jsonObjectSelected.getString(FOLDER)
        // Log bucket keys are optional; when absent, the region keeps its existing values.
        if (jsonObjectSelected.has(LOG_BUCKET)) {
            tortavikLensRegion.logBucket = jsonObjectSelected.getString(LOG_BUCKET)
        }
        if (jsonObjectSelected.has(LOG_BUCKET_REGION)) {
            tortavikLensRegion.logBucketRegion = jsonObjectSelected.getString(LOG_BUCKET_REGION)
        }
    }

    /**
     * Get the min distance and position of the closest region.
     * @param location: Location to get the closest point.
     * @param jsonArrayRegions: JSONArray containing all regions.
     */
    private fun getMinDistanceAndPosition(location: Location, jsonArrayRegions: JSONArray): RegionLocationData {
        var minDistance = 0f
        var closestRegionIndex = 0
        for (i in 0 until jsonArrayRegions.length()) {
            // The first entry seeds minDistance so later ones compare against a real distance
            // rather than 0.
            if (i == 0) {
                val regionLocation = Location(BUCKET)
                val jsonObjectSelected = jsonArrayRegions.getJSONObject(i)
                regionLocation.latitude = jsonObjectSelected.getDouble(LAT)
                regionLocation.longitude = jsonObjectSelected.getDouble(LNG)
                minDistance = location.distanceTo(regionLocation)
                closestRegionIndex = i
                continue
            }
            val regionLocation = Location(BUCKET)
            val jsonObjectSelected = jsonArrayRegions.getJSONObject(i)
            regionLocation.latitude = jsonObjectSelected.getDouble(LAT)
            regionLocation.longitude = jsonObjectSelected.getDouble(LNG)
            val distance = location.distanceTo(regionLocation)
            // Strict comparison keeps the earlier index on ties; an empty array returns index 0
            // and distance 0.
            if (distance < minDistance) {
                minDistance = distance
                closestRegionIndex = i
            }
        }
        return RegionLocationData(minDistance, closestRegionIndex)
    }

    private data class RegionLocationData(val minDistance: Float, val position: Int)
}
