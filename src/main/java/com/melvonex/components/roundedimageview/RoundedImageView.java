package com.melvonex.components.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners: the canvas is clipped to a rounded
 * rectangle around the picture, so any drawable and scale type can be used. The background is
 * drawn as it is.
 */
public class RoundedImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 6f;

    private final RectF pictureRect = new RectF();
    private final Path clipPath = new Path();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        cornerRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || !computePictureRect(drawable)) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        clipPath.addRoundRect(pictureRect, cornerRadius, cornerRadius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Sets pictureRect to where the picture shows: its bounds placed by the image matrix, within
     * the padding. Returns false when nothing of it shows.
     */
    private boolean computePictureRect(Drawable drawable) {
        pictureRect.set(drawable.getBounds());
        getImageMatrix().mapRect(pictureRect);
        pictureRect.offset(getPaddingLeft(), getPaddingTop());
        return pictureRect.intersect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }
}
