/*
 * Declares an empty AppCompatActivity that adds no behaviour of its own.
 */
package com.tortavik.lens.helpers

import androidx.appcompat.app.AppCompatActivity

class StubActivity: AppCompatActivity()
