/*
 * Declares a separate FileProvider subclass that adds no behavior of its own.
 */
package com.tortavik.lens.extrahelpers

import androidx.core.content.FileProvider

class TortavikLensFileProvider : FileProvider()
