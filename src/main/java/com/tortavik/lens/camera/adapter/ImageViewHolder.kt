/*
 * Binds one entry of the document image list. It applies the theme's confirmation-screen
 * background when one is configured, sets the row height and loads the named file into a
 * pinch-zoom image view.
 */
package com.tortavik.lens.camera.adapter

import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.R
import com.tortavik.lens.customviews.pinchview.ImageViewPinchZoom
import com.tortavik.lens.databinding.PhotoLensBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.ImageViewHelper

internal class ImageViewHolder(
    private val binding: PhotoLensBinding,
    private val itemHeight: Int,
    private val maxWidth: Int,
) : RecyclerView.ViewHolder(binding.root) {

    private val image: ImageViewPinchZoom = binding.photo

    fun setItem(
        positionProvider: CameraAdapterCallback,
        callback: DocumentImageAdapter.AdapterCallback,
        uploadItem: String,
    ) {
        // The theme color is optional; when it is null, the layout keeps its existing background.
        ThemeHelper.getBackgroundConfirmationScreen(binding.itemLayout.context)?.let { color ->
            binding.itemLayout.setBackgroundColor(color.toInt())
        }

        val file = FilesHelper.getFileByName(image.context, uploadItem)
        // Restores the full row height by adding back the margin that the adapter subtracted.
        binding.root.layoutParams.height =
            itemHeight + binding.root.resources.getDimensionPixelSize(R.dimen.tortavik_lens_stitch_img_bottom_margin)

        // The file is found by name with FilesHelper before the image is loaded into the view.
        ImageViewHelper.loadImage(image.context, image, file)
        image.setOnClickListener {
        }

    }

    companion object

}
