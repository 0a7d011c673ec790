/*
 * Stores and reads the library's persistent values in one private SharedPreferences file. Each
 * getter and setter pair maps one fixed key to one type, boolean, int, float, long or String, and
 * the getter returns its own built-in default until the setter has run. Setters write with apply,
 * so a new value is visible to reads in this process at once while the disk write finishes in the
 * background. Beyond the plain pairs, getUuid makes and stores a value on first read,
 * fillPreferencesCache forces the file to load, and isRunningTest looks at the classpath instead
 * of the file.
 */
package com.tortavik.lens.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * The library's stored values: user switches from the settings sheet, counters, the last results
 * of a capture and what client validation answered. Every instance reads and writes the same
 * SharedPreferences file, so a value written through one instance is read through any other.
 */
public class Preferences {
    /**
     * Changing this name or any key string below leaves stored values unreachable, so every getter
     * falls back to its default.
     */
    private static final String PREFERENCES_NAME = "tortavik_lens_preferences";

    /**
     * Each key is read with one type only; if a key held another type, its getter would throw
     * ClassCastException rather than return the default.
     */
    private final SharedPreferences preferences;

    public Preferences(@NonNull Context context) {
        // The application context is used, so an instance keeps no activity alive; the same name
        // gives the same file to all instances.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True under an instrumented UI test run, where nothing is sent to the server.
     */
    public boolean isRunningTest() {
        try {
            // Only the presence of the Espresso class on the classpath is checked; nothing is read
            // from the file, so no setter can change the answer.
            Class.forName("androidx.test.espresso.Espresso");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Loads the file into memory, so later reads on the main thread don't wait for the disk.
     */
    public void fillPreferencesCache() {
        // The returned map is discarded; the call is made because getAll blocks until the file is
        // loaded, after which getters return from memory.
        preferences.getAll();
    }

    /**
     * A random id made on first use and kept, sent as the device id.
     */
    @NonNull
    public String getUuid() {
        // First call: no value is stored, so a random UUID is made and saved; later calls return
        // it. apply makes it readable at once, so an immediate second call returns the same id,
        // while clearing app data yields a new one.
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public boolean getAutoDocumentDetectCrop() {
        // Each boolean key has its own default; this one is true, so a fresh install has automatic
        // cropping on until the setter writes false.
        return preferences.getBoolean("auto_document_detect_crop", true);
    }

    public void setAutoDocumentDetectCrop(boolean value) {
        preferences.edit().putBoolean("auto_document_detect_crop", value).apply();
    }

    public boolean getBlurDetection() {
        return preferences.getBoolean("blur_detection", true);
    }

    public void setBlurDetection(boolean value) {
        preferences.edit().putBoolean("blur_detection", value).apply();
    }

    public boolean getGlareDetection() {
        return preferences.getBoolean("glare_detection", true);
    }

    public void setGlareDetection(boolean value) {
        preferences.edit().putBoolean("glare_detection", value).apply();
    }

    public boolean getAutoLightDetection() {
        return preferences.getBoolean("auto_light_detection", true);
    }

    public void setAutoLightDetection(boolean value) {
        preferences.edit().putBoolean("auto_light_detection", value).apply();
    }

    public boolean getHandsFreeDocumentCapture() {
        // Unlike most switches here, hands-free capture defaults to false.
        return preferences.getBoolean("hands_free_document_capture", false);
    }

    public void setHandsFreeDocumentCapture(boolean value) {
        preferences.edit().putBoolean("hands_free_document_capture", value).apply();
    }

    public boolean getBackUpImageInGallery() {
        return preferences.getBoolean("back_up_image_in_gallery", true);
    }

    public void setBackUpImageInGallery(boolean value) {
        preferences.edit().putBoolean("back_up_image_in_gallery", value).apply();
    }

    public boolean getAfterCaptureCloseView() {
        return preferences.getBoolean("after_capture_close_view", true);
    }

    public void setAfterCaptureCloseView(boolean value) {
        preferences.edit().putBoolean("after_capture_close_view", value).apply();
    }

    public boolean getMultipleDocuments() {
        // Default true, so multiple documents are allowed until false is written.
        return preferences.getBoolean("multiple_documents", true);
    }

    public void setMultipleDocuments(boolean value) {
        preferences.edit().putBoolean("multiple_documents", value).apply();
    }

    public boolean getUserSettingsEnabled() {
        // Default false, so user settings stay disabled until a setter writes true.
        return preferences.getBoolean("user_settings_enabled", false);
    }

    public void setUserSettingsEnabled(boolean value) {
        preferences.edit().putBoolean("user_settings_enabled", value).apply();
    }

    public boolean getViaVoiceAnimation() {
        return preferences.getBoolean("via_voice_animation", true);
    }

    public void setViaVoiceAnimation(boolean value) {
        preferences.edit().putBoolean("via_voice_animation", value).apply();
    }

    public boolean getStitchGallery() {
        // stitch_gallery and torch_mode_enabled both default to false.
        return preferences.getBoolean("stitch_gallery", false);
    }

    public void setStitchGallery(boolean value) {
        preferences.edit().putBoolean("stitch_gallery", value).apply();
    }

    public boolean getTorchModeEnabled() {
        return preferences.getBoolean("torch_mode_enabled", false);
    }

    public void setTorchModeEnabled(boolean value) {
        preferences.edit().putBoolean("torch_mode_enabled", value).apply();
    }

    public boolean getCollectCategory() {
        return preferences.getBoolean("collect_category", true);
    }

    public void setCollectCategory(boolean value) {
        preferences.edit().putBoolean("collect_category", value).apply();
    }

    public boolean getCollectTag() {
        return preferences.getBoolean("collect_tag", true);
    }

    public void setCollectTag(boolean value) {
        preferences.edit().putBoolean("collect_tag", value).apply();
    }

    public boolean getCollectProjectCustomer() {
        return preferences.getBoolean("collect_project_customer", true);
    }

    public void setCollectProjectCustomer(boolean value) {
        preferences.edit().putBoolean("collect_project_customer", value).apply();
    }

    public boolean getCollectCostCodes() {
        return preferences.getBoolean("collect_cost_codes", true);
    }

    public void setCollectCostCodes(boolean value) {
        preferences.edit().putBoolean("collect_cost_codes", value).apply();
    }

    public boolean getCollectNotes() {
        return preferences.getBoolean("collect_notes", true);
    }

    public void setCollectNotes(boolean value) {
        preferences.edit().putBoolean("collect_notes", value).apply();
    }

    public boolean getCollectExternalId() {
        return preferences.getBoolean("collect_external_id", true);
    }

    public void setCollectExternalId(boolean value) {
        preferences.edit().putBoolean("collect_external_id", value).apply();
    }

    public boolean getPDFBrowse() {
        return preferences.getBoolean("pdf_browse", false);
    }

    public void setPDFBrowse(boolean value) {
        preferences.edit().putBoolean("pdf_browse", value).apply();
    }

    public boolean getDetect() {
        return preferences.getBoolean("detect", false);
    }

    public void setDetect(boolean value) {
        preferences.edit().putBoolean("detect", value).apply();
    }

    public boolean getBlurDetected() {
        return preferences.getBoolean("blur_detected", false);
    }

    public void setBlurDetected(boolean value) {
        preferences.edit().putBoolean("blur_detected", value).apply();
    }

    public boolean getDocumentDetected() {
        // detect defaults to false, document_detected to true and blur_detected to false: what an
        // unset key means is decided by each getter's default, not by a shared rule.
        return preferences.getBoolean("document_detected", true);
    }

    public void setDocumentDetected(boolean value) {
        preferences.edit().putBoolean("document_detected", value).apply();
    }

    public boolean isValidClient() {
        // False until something writes true; the value outlives the process, so it stays true
        // across restarts until setValidClient(false) runs.
        return preferences.getBoolean("valid_client", false);
    }

    public void setValidClient(boolean value) {
        preferences.edit().putBoolean("valid_client", value).apply();
    }

    public boolean isLogVideoOn() {
        return preferences.getBoolean("log_video_on", false);
    }

    public void setLogVideoOn(boolean value) {
        preferences.edit().putBoolean("log_video_on", value).apply();
    }

    public boolean isFraudDetectionOn() {
        return preferences.getBoolean("fraud_detection_on", false);
    }

    public void setFraudDetectionOn(boolean value) {
        preferences.edit().putBoolean("fraud_detection_on", value).apply();
    }

    public boolean isShowPoweredByTortavik() {
        return preferences.getBoolean("show_powered_by_tortavik", true);
    }

    public void setShowPoweredByTortavik(boolean value) {
        preferences.edit().putBoolean("show_powered_by_tortavik", value).apply();
    }

    public boolean isGPUTested() {
        return preferences.getBoolean("gpu_tested", false);
    }

    public void setGPUTested(boolean value) {
        preferences.edit().putBoolean("gpu_tested", value).apply();
    }

    public boolean isGPUSupported() {
        // gpu_supported starts true while gpu_tested starts false, so before any check the GPU
        // reads as supported but untested.
        return preferences.getBoolean("gpu_supported", true);
    }

    public void setGPUSupported(boolean value) {
        preferences.edit().putBoolean("gpu_supported", value).apply();
    }

    public boolean isSecretLogsOn() {
        return preferences.getBoolean("secret_logs_on", false);
    }

    public void setSecretLogsOn(boolean value) {
        preferences.edit().putBoolean("secret_logs_on", value).apply();
    }

    public int getGuideCounter() {
        // Int counters have no increment method: a caller reads, adds and writes back, e.g.
        // getGuideCounter() returns 2, then setGuideCounter(3).
        return preferences.getInt("guide_counter", 0);
    }

    public void setGuideCounter(int value) {
        preferences.edit().putInt("guide_counter", value).apply();
    }

    public int getGalleryCounter() {
        return preferences.getInt("gallery_counter", 0);
    }

    public void setGalleryCounter(int value) {
        preferences.edit().putInt("gallery_counter", value).apply();
    }

    public int getImagesCount() {
        return preferences.getInt("images_count", 0);
    }

    public void setImagesCount(int value) {
        preferences.edit().putInt("images_count", value).apply();
    }

    public int getLastSelectedDocumentType() {
        // An int index with default 0, so before any choice is saved the first entry of whatever
        // list the caller indexes is selected.
        return preferences.getInt("last_selected_document_type", 0);
    }

    public void setLastSelectedDocumentType(int value) {
        preferences.edit().putInt("last_selected_document_type", value).apply();
    }

    public int getCropToastCount() {
        return preferences.getInt("crop_toast_count", 0);
    }

    public void setCropToastCount(int value) {
        preferences.edit().putInt("crop_toast_count", value).apply();
    }

    public int getBlurDialogCount() {
        return preferences.getInt("blur_dialog_count", 0);
    }

    public void setBlurDialogCount(int value) {
        preferences.edit().putInt("blur_dialog_count", value).apply();
    }

    public int getCameraToastCount() {
        return preferences.getInt("camera_toast_count", 0);
    }

    public void setCameraToastCount(int value) {
        preferences.edit().putInt("camera_toast_count", value).apply();
    }

    public int getCameraLandscapeToastCount() {
        return preferences.getInt("camera_landscape_toast_count", 0);
    }

    public void setCameraLandscapeToastCount(int value) {
        preferences.edit().putInt("camera_landscape_toast_count", value).apply();
    }

    public int getBroadcastClient() {
        return preferences.getInt("broadcast_client", 0);
    }

    public void setBroadcastClient(int value) {
        preferences.edit().putInt("broadcast_client", value).apply();
    }

    public int getValidateClientRetry() {
        // Default 0; the count keeps its value across restarts until a setter writes another one.
        return preferences.getInt("validate_client_retry", 0);
    }

    public void setValidateClientRetry(int value) {
        preferences.edit().putInt("validate_client_retry", value).apply();
    }

    public int getStitchedFramesCount() {
        return preferences.getInt("stitched_frames_count", 0);
    }

    public void setStitchedFramesCount(int value) {
        preferences.edit().putInt("stitched_frames_count", value).apply();
    }

    public int getDeviceAngle() {
        return preferences.getInt("device_angle", 0);
    }

    public void setDeviceAngle(int value) {
        preferences.edit().putInt("device_angle", value).apply();
    }

    public float getBlurScore() {
        // Returns 0f when no score has been stored, which looks the same as a stored score of 0.
        return preferences.getFloat("blur_score", 0f);
    }

    public void setBlurScore(float value) {
        preferences.edit().putFloat("blur_score", value).apply();
    }

    public float getZoomLevel() {
        // Zoom defaults to 1f rather than 0f, so an unset level reads as a factor of one.
        return preferences.getFloat("zoom_level", 1f);
    }

    public void setZoomLevel(float value) {
        preferences.edit().putFloat("zoom_level", value).apply();
    }

    public long getExpirationDate() {
        // 0L when never set; callers cannot tell a stored 0 from an unset key.
        return preferences.getLong("expiration_date", 0L);
    }

    public void setExpirationDate(long value) {
        preferences.edit().putLong("expiration_date", value).apply();
    }

    @Nullable
    public String getSource() {
        return preferences.getString("source", null);
    }

    public void setSource(@Nullable String value) {
        // Passing null to this or any string setter removes the key, as the SharedPreferences
        // editor does, so the getter then returns its default again.
        preferences.edit().putString("source", value).apply();
    }

    @Nullable
    public String getScanInternalSource() {
        return preferences.getString("scan_internal_source", null);
    }

    public void setScanInternalSource(@Nullable String value) {
        preferences.edit().putString("scan_internal_source", value).apply();
    }

    @Nullable
    public String getOrientation() {
        return preferences.getString("orientation", null);
    }

    public void setOrientation(@Nullable String value) {
        preferences.edit().putString("orientation", value).apply();
    }

    @Nullable
    public String getUploadingSpeed() {
        // Upload speed and time are kept as strings, so the caller formats them before storing and
        // parses them after reading.
        return preferences.getString("uploading_speed", null);
    }

    public void setUploadingSpeed(@Nullable String value) {
        preferences.edit().putString("uploading_speed", value).apply();
    }

    @Nullable
    public String getUploadingTime() {
        return preferences.getString("uploading_time", null);
    }

    public void setUploadingTime(@Nullable String value) {
        preferences.edit().putString("uploading_time", value).apply();
    }

    @Nullable
    public String getBarcodes() {
        return preferences.getString("barcodes", null);
    }

    public void setBarcodes(@Nullable String value) {
        preferences.edit().putString("barcodes", value).apply();
    }

    @Nullable
    public String getUploadRegionsJson() {
        return preferences.getString("upload_regions_json", null);
    }

    public void setUploadRegionsJson(@Nullable String value) {
        preferences.edit().putString("upload_regions_json", value).apply();
    }

    @Nullable
    public String getLastOCRJson() {
        // The only string with a non-null default: an unset key, or one removed by
        // setLastOCRJson(null), reads as "{}", an empty JSON object, so parsing it needs no null
        // check.
        return preferences.getString("last_ocr_json", "{}");
    }

    public void setLastOCRJson(@Nullable String value) {
        preferences.edit().putString("last_ocr_json", value).apply();
    }

    @Nullable
    public String getCropModelKey() {
        // Null until a key is stored; the crop, stitch and card model keys are independent
        // entries.
        return preferences.getString("crop_model_key", null);
    }

    public void setCropModelKey(@Nullable String value) {
        preferences.edit().putString("crop_model_key", value).apply();
    }

    @Nullable
    public String getStitchModelKey() {
        return preferences.getString("stitch_model_key", null);
    }

    public void setStitchModelKey(@Nullable String value) {
        preferences.edit().putString("stitch_model_key", value).apply();
    }

    @Nullable
    public String getCropCardModelKey() {
        return preferences.getString("crop_card_model_key", null);
    }

    public void setCropCardModelKey(@Nullable String value) {
        preferences.edit().putString("crop_card_model_key", value).apply();
    }

    @Nullable
    public String getDetectedObjects() {
        return preferences.getString("detected_objects", null);
    }

    public void setDetectedObjects(@Nullable String value) {
        preferences.edit().putString("detected_objects", value).apply();
    }

    @Nullable
    public String getLcdScores() {
        return preferences.getString("lcd_scores", null);
    }

    public void setLcdScores(@Nullable String value) {
        preferences.edit().putString("lcd_scores", value).apply();
    }

    @Nullable
    public String getLcdResults() {
        return preferences.getString("lcd_results", null);
    }

    public void setLcdResults(@Nullable String value) {
        preferences.edit().putString("lcd_results", value).apply();
    }

    @Nullable
    public String getCorners() {
        // Stored as a single string in whatever format the setter's caller writes; getCorners
        // returns it unchanged.
        return preferences.getString("corners", null);
    }

    public void setCorners(@Nullable String value) {
        preferences.edit().putString("corners", value).apply();
    }

    @Nullable
    public String getImageSize() {
        return preferences.getString("image_size", null);
    }

    public void setImageSize(@Nullable String value) {
        // apply rather than commit: the write returns no success flag, so a failed disk write is
        // not reported to the caller.
        preferences.edit().putString("image_size", value).apply();
    }
}
