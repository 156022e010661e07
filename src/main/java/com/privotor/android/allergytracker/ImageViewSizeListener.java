/*
 * Callback that receives an ImageView together with its new width and height.
 */
package com.privotor.android.allergytracker;

import android.widget.ImageView;

public interface ImageViewSizeListener {
	public void onImageSizeChanged(ImageView view, int width, int height);
}
