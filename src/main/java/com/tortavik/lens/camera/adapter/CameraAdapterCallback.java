/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package com.tortavik.lens.camera.adapter;

public interface CameraAdapterCallback {
}
