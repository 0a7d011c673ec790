package com.tortavik.lens.helpers

/**
 * Six-digit #RRGGBB hex string, kept as text rather than an int.
 */
const val BLUE_COLOR = "#005AC1"
