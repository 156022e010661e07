package com.privotor.android.allergytracker;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Listener on the resize of the circle icon where 'days since last reaction' is
 * located in order to resize the text.
 */
class DaysSinceSizeListener implements ImageViewSizeListener {
    final SelectorFragment fragment;

    DaysSinceSizeListener(SelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageSizeChanged(ImageView view, int radiusX, int radiusY) {
        // Zero sizes are ignored so the text is sized only after a real layout.
        if (radiusX > 0 && radiusY > 0) {
            TextView daysSinceText = (TextView) fragment.getActivity()
                    .findViewById(R.id.days_since_text);
            int maxTextSize = fragment.getResources().getInteger(
                    R.integer.days_since_text_size);
            // Scales by radiusY / radiusX. For example, a max of 40 with radii 200 and 100 gives
            // 40 * 0.5 = 20. The result stays at or below the max only while radiusY <= radiusX.
            int mTextSize = (int) (maxTextSize * (1.0 / ((double) radiusX / radiusY)));
            // The value is in sp. The listener then removes itself, so the text is sized once.
            daysSinceText.setTextSize(mTextSize);
            ((SizeableImageView) view)
                    .setOnImageViewSizeChanged(null);
        }
    }
}
