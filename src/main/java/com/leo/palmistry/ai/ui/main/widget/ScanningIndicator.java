/*
 * Draws a red 5-pixel line that sweeps up and down the view. Each onDraw records the canvas height
 * and, while animating, posts scanRunnable with no delay. The runnable calls advance, which moves
 * the line and invalidates, and that triggers the next onDraw, so drawing and stepping keep
 * driving each other. Because animating starts true, the loop begins with the first draw, even if
 * start is never called.
 */
package com.leo.palmistry.ai.ui.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ScanningIndicator extends View {

    private Paint linePaint = new Paint();
    private int linePosition = 0;
    private int viewHeight;
    private boolean animating = true;
    private boolean lineVisible = true;
    private boolean movingDown = true;
    private Handler handler;
    private Runnable scanRunnable;

    public ScanningIndicator(Context context) {
        super(context);
        init();
    }

    public ScanningIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanningIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(5);
        // With no arguments, the handler binds to the looper of the thread that constructs the
        // view.
        handler = new Handler();
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                advance();
            }
        };
    }

    // Moves the line 5px per step, bouncing between the top and the bottom of the view.
    private void advance() {
        if (movingDown) {
            linePosition += 5;
            // With viewHeight 12 and the line at 10, a step gives 15, which is clamped to 12 and
            // reverses direction, so the line always reaches each edge.
            if (linePosition > viewHeight) {
                linePosition = viewHeight;
                movingDown = false;
            }
        } else {
            linePosition -= 5;
            if (linePosition < 0) {
                linePosition = 0;
                movingDown = true;
            }
        }
        invalidate();
    }

    public void start() {
        animating = true;
        lineVisible = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // advance bounces against the height captured from the latest draw.
        viewHeight = canvas.getHeight();
        if (lineVisible) {
            canvas.drawLine(0, linePosition, canvas.getWidth(), linePosition, linePaint);
        }
        if (animating) {
            // Posting, instead of calling advance directly, keeps invalidate out of the draw pass,
            // and each frame schedules one step.
            handler.postDelayed(scanRunnable, 0);
        }
    }
}
