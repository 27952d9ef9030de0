package com.norletor.asmartuninstaller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that draws a ruled line under each line of text.
 */
public class CFCeditText extends EditText {
    private Rect bounds = new Rect();
    private Paint linePaint = new Paint();

    public CFCeditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(context.getResources().getColor(R.color.black));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineCount = this.getLineCount();
        Rect bounds = this.bounds;   // cache this for performance
        Paint linePaint = this.linePaint;  // cache this for performance
        int height = this.getHeight();

        for (int i = 0; i < lineCount; i++) {
            // getLineBounds returns the line's baseline; adding 1 puts the rule just below the
            // text.
            int baseline = this.getLineBounds(i, bounds) + 1;

            // With several lines, underline each one; with a single line, draw at the bottom of the view
            if (lineCount > 1) {
                canvas.drawLine(bounds.left, baseline, bounds.right, baseline, linePaint);
            } else {
                canvas.drawLine(bounds.left, height - 1, bounds.right, height - 1, linePaint);
            }
        }

        // The rules are drawn first so the text paints over them.
        super.onDraw(canvas);
    }
}
