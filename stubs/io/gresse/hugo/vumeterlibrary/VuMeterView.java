package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the VU meter view library: draws its blocks as bars that move while it runs.
 */
public class VuMeterView extends View {
    private final Paint paint = new Paint();
    private int blocks = 3;
    private boolean running;
    private long step;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
    }

    /** Stops the bars. */
    public void pause() {
        running = false;
    }

    /** Starts the bars. */
    public void resume(boolean animate) {
        // The animate flag is ignored in this stub, unlike the library, where it sets whether the
        // bars animate as they resume.
        running = true;
        invalidate();
    }

    public void setBlockNumber(int blocks) {
        this.blocks = blocks;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) getWidth() / blocks;
        for (int i = 0; i < blocks; i++) {
            float level = running ? ((i * 7 + step) % 10) / 10f : 0.1f;
            canvas.drawRect(i * width, getHeight() * (1 - level), (i + 1) * width - 2, getHeight(), paint);
        }
        if (running) {
            step++;
            postInvalidateDelayed(100);
        }
    }
}
