package com.tortavik.lens.opencv

/**
 * The detector ImageProcessor keeps live; W2, W9 and bank statements run on the document detector.
 */
enum class DetectorMode {
    DocumentDetectorMode,
    CardDetectorMode,
    StitchingMode,
    CheckDetectorMode,
    W2DetectorMode,
    W9DetectorMode,
    OCRDetectorMode,
    BarcodesDetectorMode,
    BankStatementsMode,
}
