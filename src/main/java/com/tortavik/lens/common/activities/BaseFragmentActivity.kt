package com.tortavik.lens.common.activities

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import com.tortavik.lens.R
import com.tortavik.lens.customviews.contentFragment.BaseContentHolderActivity

/**
 * A content holder that sets its own layout, which has a toolbar (id toolbar) and the holder view
 * for its fragment.
 */
abstract class BaseFragmentActivity : BaseContentHolderActivity() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Looked up on every access. It resolves only after setContentView in onCreate.
     */
    protected val toolbar: Toolbar
        get() = findViewById(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set after super.onCreate, so the toolbar and holder view exist once this
        // returns.
        setContentView(getLayoutId())
    }
}
