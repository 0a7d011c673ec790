/*
 * Lowers the saved gallery counter, if preferences are initialized, by the image count when that
 * count is positive and undetected-document submission is off, otherwise by one.
 */
package com.tortavik.lens.camera.dialogs.base

import com.tortavik.lens.helpers.TortavikLensHelper

object GalleryCounterHelper {
    fun reduceGalleryCounter() {
        TortavikLensHelper.runIfPreferencesAreInitialized { preferences ->
            preferences.galleryCounter = preferences.galleryCounter
                .minus(if (preferences.imagesCount > 0 && !TortavikLensHelper.settings.allowSubmitUndetectedDocsIsOn) preferences.imagesCount else 1)
        }
    }
}
