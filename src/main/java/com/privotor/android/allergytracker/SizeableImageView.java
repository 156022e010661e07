package com.privotor.android.allergytracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that reports its size changes to the listener set with setOnImageViewSizeChanged.
 */
public class SizeableImageView extends ImageView {
	private ImageViewSizeListener sizeListener;

	public SizeableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * null removes the listener.
	 */
	public void setOnImageViewSizeChanged(ImageViewSizeListener listener) {
		sizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (sizeListener != null) {
			sizeListener.onImageSizeChanged(this, width, height);
		}
	}
}
