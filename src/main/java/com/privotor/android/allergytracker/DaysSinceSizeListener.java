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
    public void onImageSizeChanged(ImageView view, int width, int height) {
        // Zero sizes are ignored so the text is sized only after a real layout.
        if (width > 0 && height > 0) {
            TextView daysSinceText = (TextView) fragment.getActivity()
                    .findViewById(R.id.days_since_text);
            int maxTextSize = fragment.getResources().getInteger(
                    R.integer.days_since_text_size);
            // Scales by height / width. For example, a max of 40 with width 200 and height 100
            // gives 40 * 0.5 = 20. The result stays at or below the max only while height <= width.
            int textSize = (int) (maxTextSize * (1.0 / ((double) width / height)));
            // The value is in sp. The listener then removes itself, so the text is sized once.
            daysSinceText.setTextSize(textSize);
            ((SizeableImageView) view)
                    .setOnImageViewSizeChanged(null);
        }
    }
}
