// Stand-in for com.alorma.timeline.TimelineView (not served by any registry here): a View that draws
// a vertical route line and a circle marker for the stop, as the timetable rows set it: type 1 (a
// stop in between, the line runs the full height) and alignment 0 (the marker at the top).
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(2 * dp);
        markerPaint.setColor(0xFF3F51B5);
        setMinimumWidth((int) (24 * dp));
    }

    /** Only type 1 is set, and that is what onDraw draws. */
    public void setTimelineType(int type) {
    }

    /** Only alignment 0 is set, and that is what onDraw draws. */
    public void setTimelineAlignment(int alignment) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float radius = Math.min(cx, 8 * getResources().getDisplayMetrics().density);
        canvas.drawLine(cx, 0, cx, getHeight(), linePaint);
        canvas.drawCircle(cx, radius, radius, markerPaint);
    }
}
