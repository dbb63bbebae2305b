package com.brasanex.bt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: hue runs round the circle, saturation grows from white at the centre to full at
 * the rim. A touch inside the wheel hands the colour under it to the listener.
 */
public class GColorPickView extends View {

    public interface OnColorChangedListener {
        void sendColor(int color);
    }

    /**
     * Hues 0, 60, ..., 360 in the sweep's clockwise order, so the drawn hue matches the angle
     * read back in pick.
     */
    private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED };

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY, radius;
    private OnColorChangedListener listener;

    public GColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // Radius fits the padded area. Example: 300x200 with no padding gives radius 100 about
        // (150, 100).
        radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f;
        // Before layout the size can be 0: no shaders are made, and onDraw and onTouchEvent check
        // radius, so nothing is drawn or picked.
        if (radius <= 0) {
            return;
        }
        // With null positions the seven colours sit evenly, 60 degrees apart.
        huePaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
        // Opaque white at the centre fading to transparent at the rim lowers saturation toward the
        // middle, as distance / radius does when picking.
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00ffffff,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, huePaint);
            canvas.drawCircle(centerX, centerY, radius, saturationPaint);
        }
    }

    /**
     * Down outside the wheel is not taken, so the gesture goes to the views behind; moves outside
     * it pick nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // radius > 0 also keeps distance / radius from dividing by zero.
        boolean inside = radius > 0 && distance <= radius;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inside) {
                    return false;
                }
                // fall through: the down itself picks
            case MotionEvent.ACTION_MOVE:
                if (inside && listener != null) {
                    // y grows downwards, so atan2 grows clockwise like the sweep gradient.
                    float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                    // atan2 gives -180..180, HSV wants 0..360. Example: dx 0, dy -1 gives -90, so
                    // 270.
                    if (hue < 0) {
                        hue += 360;
                    }
                    // Saturation runs 0 at the centre to 1 at the rim, value always 1. Example:
                    // halfway out to the right is hue 0, saturation 0.5, a light red.
                    listener.sendColor(Color.HSVToColor(new float[] { hue, distance / radius, 1f }));
                }
                // Consumed even outside, so a gesture that began inside keeps its moves.
                return true;
            default:
                // Up and cancel are taken but send no colour.
                return true;
        }
    }
}
