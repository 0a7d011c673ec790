package com.tortavik.lens.helpers

/**
 *  Analytics Params enum class. Contains all possible values that should be sent
 *  to Analytics SDK.
 */
enum class AnalyticsParams(val value: String) {
  // Generic Params
  SOURCE("source"),
  /**
   * Each value string is used as the key inside the "params" JSON object and as the broadcast
   * PARAMS extra.
   */
  VERSION("version"),
  TYPE("type"),
  DOCUMENT_QUEUE("document_queue"),
  ACTION("action"),
  DOCUMENT_TYPE("document_type"),
  STATUS("status"),

  // Lens specific params
  ERROR("error"),
  INDEX("index"),
  VALUE("value"),
  IMAGES_COUNT("images_count")
}
