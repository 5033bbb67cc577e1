// Stand-in for com.alorma.timeline.TimelineView (not served by any registry here): a View that draws
// a vertical route line (full, lower half or upper half) and a circle marker for the stop.
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    /** First stop: the line runs from the marker down. */
    public static final int TYPE_START = 0;
    /** Stop in between: the line runs the full height. */
    public static final int TYPE_MIDDLE = 1;
    /** Last stop: the line runs from the top down to the marker. */
    public static final int TYPE_END = 2;

    /** Marker at the top of the view. */
    public static final int ALIGNMENT_START = 0;
    /** Marker in the vertical centre of the view. */
    public static final int ALIGNMENT_MIDDLE = 1;
    /** Marker at the bottom of the view. */
    public static final int ALIGNMENT_END = 2;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int timelineType = TYPE_MIDDLE;
    private int timelineAlignment = ALIGNMENT_MIDDLE;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(2 * dp);
        markerPaint.setColor(0xFF3F51B5);
        setMinimumWidth((int) (24 * dp));
    }

    public void setTimelineType(int type) {
        timelineType = type;
        invalidate();
    }

    public int getTimelineType() {
        return timelineType;
    }

    public void setTimelineAlignment(int alignment) {
        timelineAlignment = alignment;
        invalidate();
    }

    public int getTimelineAlignment() {
        return timelineAlignment;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float cx = w / 2f;
        float radius = Math.min(w / 2f, 8 * getResources().getDisplayMetrics().density);
        float cy = timelineAlignment == ALIGNMENT_START ? radius
                : timelineAlignment == ALIGNMENT_END ? h - radius : h / 2f;
        float top = timelineType == TYPE_START ? cy : 0;
        float bottom = timelineType == TYPE_END ? cy : h;
        canvas.drawLine(cx, top, cx, bottom, linePaint);
        canvas.drawCircle(cx, cy, radius, markerPaint);
    }
}
