/*
 * Stand-in for the JNI library "veryficpp" (libveryficpp.so), the native detector layer that
 * com.tortavik.lens.cpp loads with System.loadLibrary("veryficpp") (detectors/BaseDetectorCpp.kt,
 * detectors/ImageHelper.kt). The real library runs encrypted TensorFlow Lite models and OpenCV;
 * neither the models nor the library are available, so this one holds no model and finds nothing.
 *
 * It has every `external fun` declared under src/main/java/com/tortavik/lens/cpp/ (66, all
 * instance methods) and answers each one the way the Kotlin caller reads "nothing there":
 *   - a model can't be loaded here, so every init* answers 0, the handle the callers keep for
 *     "no detector" (they skip the delete/close of a handle <= 0); the calls that take a handle
 *     do nothing with it;
 *   - frames: no document (Result.DocumentNotDetectedError, AutoCaptureResult.ErrorDocumentNotDetected),
 *     no stitching rectangle (StitchingResult.ErrorRectEmpty), nothing cropped (0), corner Mats
 *     left empty, auto-capture progress 0;
 *   - not blurry, no glare, no LCD/screen, no fraud objects, OCR not ok, no text, empty card fields;
 *   - OpenCL not supported.
 * Codes are the ordinals of the Kotlin enums named beside them.
 *
 * Built by the Maven build with gcc into target/native/libveryficpp.so (see pom.xml).
 */
#include <jni.h>

/* com.tortavik.lens.cpp.detectors.models.Result.DocumentNotDetectedError */
#define RESULT_DOCUMENT_NOT_DETECTED 6
/* com.tortavik.lens.cpp.detectors.models.AutoCaptureResult.ErrorDocumentNotDetected */
#define AUTO_CAPTURE_DOCUMENT_NOT_DETECTED 1
/* StitchingDetector.StitchingResult.ErrorRectEmpty */
#define STITCHING_RECT_EMPTY 12
/* BlurDetector: detectBlur answers -1 when no model can run, and the caller then uses the
   non-model measure, where a value at or below 10 means blurred. */
#define BLUR_NO_MODEL (-1.0)
#define BLUR_MEASURE_SHARP 100.0
/* GlareDetector.hasGlare reads a level above 80 as no glare. */
#define GLARE_LEVEL_NONE 100.0
/* Six card fields: number, date, first name, last name, type, CVC (CardTextExtraction). */
#define CARD_FIELDS 6

#define FN(cls, name) JNICALL Java_com_tortavik_lens_cpp_##cls##_##name

static const char *OPENCL_NOT_SUPPORTED = "OpenCL not supported";

/* ---- helpers that build the Java objects some methods return ------------------------------ */

/* new org.opencv.core.Mat(): an empty Mat (OpenCV's Java library is loaded by the callers). */
static jobject new_mat(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "org/opencv/core/Mat");
    if (cls == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (init == NULL) return NULL;
    return (*env)->NewObject(env, cls, init);
}

/* A new Mat holding a copy of the Mat at address src (Mat.n_copyTo(src, dst)). */
static jobject copy_of_mat(JNIEnv *env, jlong src) {
    jobject dst = new_mat(env);
    if (dst == NULL || src == 0) return dst;
    jclass cls = (*env)->FindClass(env, "org/opencv/core/Mat");
    jfieldID nativeObj = (*env)->GetFieldID(env, cls, "nativeObj", "J");
    jmethodID copyTo = (*env)->GetStaticMethodID(env, cls, "n_copyTo", "(JJ)V");
    if (nativeObj == NULL || copyTo == NULL) return NULL;
    (*env)->CallStaticVoidMethod(env, cls, copyTo, src, (*env)->GetLongField(env, dst, nativeObj));
    return dst;
}

/* String[CARD_FIELDS] of empty strings: no card field read. */
static jobjectArray empty_card_fields(JNIEnv *env) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL) return NULL;
    jstring empty = (*env)->NewStringUTF(env, "");
    if (empty == NULL) return NULL;
    return (*env)->NewObjectArray(env, CARD_FIELDS, stringClass, empty);
}

/* Float[] { value } */
static jobjectArray boxed_floats(JNIEnv *env, jfloat value) {
    jclass floatClass = (*env)->FindClass(env, "java/lang/Float");
    if (floatClass == NULL) return NULL;
    jmethodID valueOf = (*env)->GetStaticMethodID(env, floatClass, "valueOf", "(F)Ljava/lang/Float;");
    if (valueOf == NULL) return NULL;
    jobject boxed = (*env)->CallStaticObjectMethod(env, floatClass, valueOf, value);
    if (boxed == NULL) return NULL;
    return (*env)->NewObjectArray(env, 1, floatClass, boxed);
}

/* new ocr.TextReaderResult(score 0, text "", croppedMat, fraud 0) */
static jobject no_text(JNIEnv *env, jobject croppedMat) {
    if (croppedMat == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "com/tortavik/lens/cpp/detectors/ocr/TextReaderResult");
    if (cls == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(DLjava/lang/String;Lorg/opencv/core/Mat;F)V");
    jstring text = (*env)->NewStringUTF(env, "");
    if (init == NULL || text == NULL) return NULL;
    return (*env)->NewObject(env, cls, init, (jdouble) 0.0, text, croppedMat, (jfloat) 0.0f);
}

/* ---- cpp.TortavikCpp ------------------------------------------------------------------------ */

JNIEXPORT jstring FN(TortavikCpp, getOpenCLVersion)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, OPENCL_NOT_SUPPORTED);
}

JNIEXPORT jstring FN(TortavikCpp, getOpenCLPlatformProfile)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, OPENCL_NOT_SUPPORTED);
}

/* ---- cpp.detectors.ImageHelper -------------------------------------------------------------- */

JNIEXPORT jboolean FN(detectors_ImageHelper, estimateOcrOk)(JNIEnv *env, jobject thiz, jlong mat) {
    return JNI_FALSE;
}

/* ---- cpp.detectors.blur.BlurDetector -------------------------------------------------------- */

JNIEXPORT jlong FN(detectors_blur_BlurDetector, initBlurDetector)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jdouble threshold) {
    return 0;
}

JNIEXPORT jdouble FN(detectors_blur_BlurDetector, detectBlur)(JNIEnv *env, jobject thiz,
        jlong mat, jlong blurDetector) {
    return BLUR_NO_MODEL;
}

JNIEXPORT void FN(detectors_blur_BlurDetector, closeBlurDetector)(JNIEnv *env, jobject thiz,
        jlong blurDetector) {
}

JNIEXPORT jdouble FN(detectors_blur_BlurDetector, blurDetectionCpp)(JNIEnv *env, jobject thiz, jlong mat) {
    return BLUR_MEASURE_SHARP;
}

/* ---- cpp.detectors.glare.GlareDetector ------------------------------------------------------ */

JNIEXPORT jdouble FN(detectors_glare_GlareDetector, glareDetectionCpp)(JNIEnv *env, jobject thiz, jlong mat) {
    return GLARE_LEVEL_NONE;
}

/* ---- cpp.detectors.documents.DocumentDetectorContractImpl ----------------------------------- */

#define DOC(name) FN(detectors_documents_DocumentDetectorContractImpl, name)

JNIEXPORT jint DOC(cropDocumentImageCpp)(JNIEnv *env, jobject thiz,
        jlong mat, jlong out1, jlong out2, jlong out3,
        jfloatArray probabilities, jfloatArray rotationProbabilities,
        jboolean cleanBorders, jboolean autoRotate, jboolean autoCapture, jboolean isDocumentDetected,
        jboolean autoSkewCorrection, jboolean dewarp, jlong documentDetector) {
    return 0;
}

JNIEXPORT void DOC(deleteDocumentDetectorCpp)(JNIEnv *env, jobject thiz, jlong documentDetector) {
}

JNIEXPORT jfloat DOC(getDocumentAutoCaptureProgress)(JNIEnv *env, jobject thiz, jlong documentDetector) {
    return 0.0f;
}

JNIEXPORT void DOC(getDocumentRectCpp)(JNIEnv *env, jobject thiz, jlong mat, jlong documentDetector) {
}

JNIEXPORT jlong DOC(initDocumentDetectorCpp)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jboolean gpuEnabled, jint framesToFinish) {
    return 0;
}

JNIEXPORT void DOC(initTextModelCpp)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jlong documentDetector) {
}

JNIEXPORT jint DOC(processFrameDocumentAutoCaptureCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height, jboolean forceInside, jlong documentDetector) {
    return AUTO_CAPTURE_DOCUMENT_NOT_DETECTED;
}

JNIEXPORT jint DOC(processFrameDocumentDetectorCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height, jlong documentDetector) {
    return RESULT_DOCUMENT_NOT_DETECTED;
}

JNIEXPORT void DOC(setDocumentFastModelCpp)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jlong documentDetector) {
}

JNIEXPORT void DOC(setInsideCheckerCpp)(JNIEnv *env, jobject thiz, jdouble margin, jlong documentDetector) {
}

/* No binarization model: the image stays as it is. */
JNIEXPORT void DOC(softBinarizationItself)(JNIEnv *env, jobject thiz, jlong mat) {
}

JNIEXPORT jobject DOC(softBinarization)(JNIEnv *env, jobject thiz, jlong mat) {
    return copy_of_mat(env, mat);
}

/* ---- cpp.detectors.documents.FraudDetector -------------------------------------------------- */

#define FRAUD(name) FN(detectors_documents_FraudDetector, name)

/* ObjectResult[0][]: no frame with objects. */
JNIEXPORT jobjectArray FRAUD(findObjects)(JNIEnv *env, jobject thiz, jintArray order, jlong fraudDetector) {
    jclass rowClass = (*env)->FindClass(env, "[Lcom/tortavik/lens/cpp/detectors/documents/ObjectResult;");
    if (rowClass == NULL) return NULL;
    return (*env)->NewObjectArray(env, 0, rowClass, NULL);
}

/* Pair(LCD probabilities, screen probabilities), one value each: 0, no LCD and no screen. The
   caller reads the last value of each array. */
JNIEXPORT jobject FRAUD(findLCDProbabilities)(JNIEnv *env, jobject thiz, jlong fraudDetector) {
    jobjectArray lcd = boxed_floats(env, 0.0f);
    jobjectArray screen = boxed_floats(env, 0.0f);
    if (lcd == NULL || screen == NULL) return NULL;
    jclass pairClass = (*env)->FindClass(env, "kotlin/Pair");
    if (pairClass == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, pairClass, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    if (init == NULL) return NULL;
    return (*env)->NewObject(env, pairClass, init, lcd, screen);
}

JNIEXPORT jlong FRAUD(initFraudDetector)(JNIEnv *env, jobject thiz,
        jobject objectModel, jlong objectModelSize, jobject lcdModel, jlong lcdModelSize,
        jlong frameLCD, jlong frameObjectDetect, jlong processRate) {
    return 0;
}

JNIEXPORT void FRAUD(attachFraudDetector)(JNIEnv *env, jobject thiz, jlong fraudDetector, jlong textDetector) {
}

JNIEXPORT void FRAUD(attachFraudCardDetector)(JNIEnv *env, jobject thiz, jlong fraudDetector, jlong textDetector) {
}

JNIEXPORT void FRAUD(closeFraudDetector)(JNIEnv *env, jobject thiz, jlong fraudDetector) {
}

/* ---- cpp.detectors.checks.CheckDetectorContractImpl ----------------------------------------- */

#define CHECK(name) FN(detectors_checks_CheckDetectorContractImpl, name)

JNIEXPORT jlong CHECK(initCheckDetectorCpp)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jboolean gpuEnabled, jint framesToFinish) {
    return 0;
}

JNIEXPORT void CHECK(setCheckFrontCpp)(JNIEnv *env, jobject thiz, jlong checkDetector) {
}

JNIEXPORT void CHECK(setCheckBackCpp)(JNIEnv *env, jobject thiz, jlong checkDetector) {
}

JNIEXPORT jint CHECK(processFrameCheckDetectorCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height, jint orientation, jlong checkDetector) {
    return RESULT_DOCUMENT_NOT_DETECTED;
}

JNIEXPORT jint CHECK(processFrameCheckAutoCaptureCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height, jint orientation, jboolean autoCaptureFlag,
        jlong checkDetector) {
    return AUTO_CAPTURE_DOCUMENT_NOT_DETECTED;
}

JNIEXPORT void CHECK(getCheckRectCpp)(JNIEnv *env, jobject thiz,
        jlong mat, jint width, jint height, jint orientation, jlong checkDetector) {
}

JNIEXPORT jfloat CHECK(getCheckAutoCaptureProgress)(JNIEnv *env, jobject thiz, jlong checkDetector) {
    return 0.0f;
}

JNIEXPORT jint CHECK(cropCheckImageCpp)(JNIEnv *env, jobject thiz,
        jlong mat, jlong out1, jlong out2, jlong out3,
        jfloatArray probabilities, jfloatArray rotationProbabilities,
        jboolean isAutoCaptured, jboolean isDocumentFixerEnabled, jint orientation, jlong checkDetector) {
    return 0;
}

JNIEXPORT void CHECK(deleteCheckDetectorCpp)(JNIEnv *env, jobject thiz, jlong checkDetector) {
}

JNIEXPORT void CHECK(setInsideCheckerCpp)(JNIEnv *env, jobject thiz, jdouble margin, jlong checkDetector) {
}

JNIEXPORT void CHECK(setFastCheckModelCpp)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jlong checkDetector) {
}

/* ---- cpp.detectors.cards.CardDetectorContractImpl ------------------------------------------- */

#define CARD(name) FN(detectors_cards_CardDetectorContractImpl, name)

JNIEXPORT jlong CARD(initCardDetectorCpp)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jboolean gpuEnabled) {
    return 0;
}

JNIEXPORT jint CARD(processFrameCardDetectorCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height, jlong cardDetector) {
    return RESULT_DOCUMENT_NOT_DETECTED;
}

JNIEXPORT jint CARD(processFrameWithAutoCaptureCardDetectorCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height, jlong cardDetector) {
    return AUTO_CAPTURE_DOCUMENT_NOT_DETECTED;
}

JNIEXPORT jint CARD(processFrameWithAutoCaptureBusinessCardDetectorCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height, jlong cardDetector) {
    return AUTO_CAPTURE_DOCUMENT_NOT_DETECTED;
}

JNIEXPORT jint CARD(cropCardImageCpp)(JNIEnv *env, jobject thiz,
        jlong mat, jlong out1, jlong out2, jlong out3,
        jfloatArray probabilities, jfloatArray rotationProbabilities,
        jboolean isCardDetected, jboolean isAutoRotationOn, jlong cardDetector) {
    return 0;
}

JNIEXPORT void CARD(getCardRectCpp)(JNIEnv *env, jobject thiz, jlong mat, jlong cardDetector) {
}

JNIEXPORT void CARD(deleteCardDetectorCpp)(JNIEnv *env, jobject thiz, jlong cardDetector) {
}

JNIEXPORT void CARD(setFieldsCardDetectorCpp)(JNIEnv *env, jobject thiz,
        jboolean number, jboolean holderName, jboolean date, jboolean cvc, jlong cardDetector) {
}

JNIEXPORT jobjectArray CARD(getPartialCardText)(JNIEnv *env, jobject thiz, jlong cardDetector) {
    return empty_card_fields(env);
}

JNIEXPORT void CARD(setCardFastModelCpp)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jlong cardDetector) {
}

JNIEXPORT jobjectArray CARD(getCardText)(JNIEnv *env, jobject thiz, jlong cardDetector) {
    return empty_card_fields(env);
}

JNIEXPORT void CARD(resetCardDetectorAutoCaptureCpp)(JNIEnv *env, jobject thiz, jlong cardDetector) {
}

JNIEXPORT jobjectArray CARD(getCardTextExtraction)(JNIEnv *env, jobject thiz,
        jobject fieldsModel, jlong fieldsSize, jobject numModel, jlong numSize,
        jobject dateModel, jlong dateSize, jobject nameModel, jlong nameSize,
        jobject tongramsModel, jlong tongramsSize, jlong mat) {
    return empty_card_fields(env);
}

JNIEXPORT jobjectArray CARD(getCardTextFrame)(JNIEnv *env, jobject thiz, jlong outMat, jlong cardDetector) {
    return empty_card_fields(env);
}

/* false: the reading models were not attached. */
JNIEXPORT jboolean CARD(initCardAutoCaptureCpp)(JNIEnv *env, jobject thiz,
        jobject fieldsModel, jlong fieldsSize, jobject numModel, jlong numSize,
        jobject dateModel, jlong dateSize, jobject nameModel, jlong nameSize,
        jobject tongramsModel, jlong tongramsSize, jboolean gpuEnabled,
        jint marginTop, jint marginBottom, jint autoCaptureMode, jlong cardDetector) {
    return JNI_FALSE;
}

/* ---- cpp.detectors.ocr.OCRDetectorContractImpl ---------------------------------------------- */

#define OCR(name) FN(detectors_ocr_OCRDetectorContractImpl, name)

JNIEXPORT jlong OCR(initLocalizedOCRCpp)(JNIEnv *env, jobject thiz,
        jobject detectorModel, jlong detectorSize, jobject readerModel, jlong readerSize,
        jstring regex, jboolean isPepsi) {
    return 0;
}

JNIEXPORT void OCR(cleanAutoCaptureOCRCpp)(JNIEnv *env, jobject thiz, jlong ocrDetector) {
}

JNIEXPORT void OCR(closeTensorFlowOCRCpp)(JNIEnv *env, jobject thiz, jlong ocrDetector) {
}

JNIEXPORT jobject OCR(readTextOCRCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height,
        jint x1, jint y1, jint x2, jint y2, jint x3, jint y3, jint x4, jint y4, jlong ocrDetector) {
    return no_text(env, new_mat(env));
}

/* No text; nothing is cropped, so the image handed back is the whole input. */
JNIEXPORT jobject OCR(readTextOCRFromMatCpp)(JNIEnv *env, jobject thiz, jlong mat,
        jint x1, jint y1, jint x2, jint y2, jint x3, jint y3, jint x4, jint y4, jlong ocrDetector) {
    return no_text(env, copy_of_mat(env, mat));
}

/* new ocr.AutoCaptureResult(AutoCaptureResultEmpty, "", 0, empty Mat, 0): no text in the frame. */
JNIEXPORT jobject OCR(processFrameWithAutoCaptureOCRCpp)(JNIEnv *env, jobject thiz,
        jobject frame, jint width, jint height,
        jint x1, jint y1, jint x2, jint y2, jint x3, jint y3, jint x4, jint y4, jlong ocrDetector) {
    const char *stateSig = "Lcom/tortavik/lens/cpp/detectors/ocr/AutoCaptureState;";
    jclass stateClass = (*env)->FindClass(env, "com/tortavik/lens/cpp/detectors/ocr/AutoCaptureState");
    if (stateClass == NULL) return NULL;
    jfieldID emptyField = (*env)->GetStaticFieldID(env, stateClass, "AutoCaptureResultEmpty", stateSig);
    if (emptyField == NULL) return NULL;
    jobject state = (*env)->GetStaticObjectField(env, stateClass, emptyField);
    jclass cls = (*env)->FindClass(env, "com/tortavik/lens/cpp/detectors/ocr/AutoCaptureResult");
    if (cls == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
            "(Lcom/tortavik/lens/cpp/detectors/ocr/AutoCaptureState;Ljava/lang/String;DLorg/opencv/core/Mat;F)V");
    jstring text = (*env)->NewStringUTF(env, "");
    jobject mat = new_mat(env);
    if (init == NULL || text == NULL || mat == NULL) return NULL;
    return (*env)->NewObject(env, cls, init, state, text, (jdouble) 0.0, mat, (jfloat) 0.0f);
}

/* ---- cpp.detectors.stitching.StitchingDetectorContractImpl ---------------------------------- */

#define STITCH(name) FN(detectors_stitching_StitchingDetectorContractImpl, name)

JNIEXPORT jlong STITCH(initStitcherCpp)(JNIEnv *env, jobject thiz,
        jobject model, jlong modelSize, jboolean gpuEnabled) {
    return 0;
}

JNIEXPORT jint STITCH(processFrameStitcherCpp)(JNIEnv *env, jobject thiz, jlong mat, jlong stitcher) {
    return STITCHING_RECT_EMPTY;
}

JNIEXPORT void STITCH(getStitcherRectCpp)(JNIEnv *env, jobject thiz, jlong mat, jlong stitcher) {
}

JNIEXPORT void STITCH(detectRectangleStitcherCpp)(JNIEnv *env, jobject thiz, jlong mat, jlong stitcher) {
}

JNIEXPORT void STITCH(getStitchedImageCpp)(JNIEnv *env, jobject thiz, jlong mat, jlong stitcher) {
}

JNIEXPORT void STITCH(getStitchedPreviewCpp)(JNIEnv *env, jobject thiz, jlong mat, jlong stitcher) {
}

JNIEXPORT void STITCH(cropWithStitcherCpp)(JNIEnv *env, jobject thiz, jlong mat, jlong outMat, jlong stitcher) {
}

JNIEXPORT void STITCH(deleteStitcherCpp)(JNIEnv *env, jobject thiz, jlong stitcher) {
}
