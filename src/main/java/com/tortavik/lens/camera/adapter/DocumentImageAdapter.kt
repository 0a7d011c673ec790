/*
 * RecyclerView adapter that shows the image file names of the first session document, one item per
 * name, each sized from the height and width given at construction. The list is read once, when
 * the adapter is built, and delete and deleteImages change that list in place. Each name is handed
 * to an ImageViewHolder, which loads the file.
 */
package com.tortavik.lens.camera.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortavik.lens.R
import com.tortavik.lens.databinding.PhotoLensBinding
import com.tortavik.lens.helpers.SessionHelper

internal class DocumentImageAdapter(
    private val callback: AdapterCallback,
    private val itemHeight: Int,
    private val itemWidth: Int,
) : RecyclerView.Adapter<ImageViewHolder>(), CameraAdapterCallback {

    private var files: ArrayList<String>

    init {
        // Falls back to an empty list when there are no session documents or the first one has no
        // file list.
        val imageFiles = SessionHelper.getSessionDocuments()?.first()?.files
        files = imageFiles ?: ArrayList()
    }

    fun deleteImages() {
        files.clear()
    }

    fun delete(position: Int) {
        // Positions at or past the end are ignored, so a stale index removes nothing.
        if (files.size > position) {
            files.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    interface AdapterCallback {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding = PhotoLensBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.layoutParams.height = itemHeight
        return ImageViewHolder(
            binding,
            itemHeight - parent.resources.getDimensionPixelSize(R.dimen.tortavik_lens_stitch_img_bottom_margin),
            itemWidth
        )
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.setItem(this, callback, files[position])
    }

    override fun getItemCount(): Int = files.size

    /**
     * Returns an empty string instead of throwing for positions past the end.
     */
    fun getItemByPosition(position: Int): String {
        if (position < files.size) {
            return files[position]
        }
        return ""
    }

}
