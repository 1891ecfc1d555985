package com.quaretec.lth.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley's NetworkImageView drawn inside a circle (doctor photos, option icons). Usable from XML.
 */
public class NetworkImageViewRounded extends NetworkImageView {

    private final Path mClip = new Path();

    public NetworkImageViewRounded(Context context) {
        super(context);
    }

    public NetworkImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageViewRounded(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the shorter side and stays centred.
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
