package com.tortavik.lens.camera.views

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tortavik.lens.databinding.InfoViewBinding
import com.tortavik.lens.helpers.TortavikLensHelper

/**
 * Shows the fragment supplied by the settings; with none set, the screen stays empty.
 */
class InfoActivity : AppCompatActivity() {

    private lateinit var binding: InfoViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = InfoViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Show the configured info fragment
        if (savedInstanceState == null) TortavikLensHelper.settings.showInfoButton?.let {
            // On recreation the restored fragment is kept, so it is added only on first creation.
            supportFragmentManager.beginTransaction().add(binding.lensLayoutContent.id, it).commit()
        }
    }
}
