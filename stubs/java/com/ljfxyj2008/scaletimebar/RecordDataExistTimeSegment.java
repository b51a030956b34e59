/*
 * Stand-in for ScalableTimebar's RecordDataExistTimeSegment (com.ljfxyj2008.scaletimebar, not
 * served by any registry): a span of recorded time the timebar marks, in its colour, drawn above
 * segments of a lower draw layer.
 */
package com.ljfxyj2008.scaletimebar;

public class RecordDataExistTimeSegment {

    final long startTimeInMillisecond, endTimeInMillisecond;
    int color = 0xFF4CAF50;
    int drawLayer;

    public RecordDataExistTimeSegment(long startTimeInMillisecond, long endTimeInMillisecond) {
        this.startTimeInMillisecond = startTimeInMillisecond;
        this.endTimeInMillisecond = endTimeInMillisecond;
    }

    public RecordDataExistTimeSegment setColor(int color) {
        this.color = color;
        return this;
    }

    public long getStartTimeInMillisecond() {
        return startTimeInMillisecond;
    }

    public long getEndTimeInMillisecond() {
        return endTimeInMillisecond;
    }

    public int getColor() {
        return color;
    }

    /** Segments of a higher layer are drawn over those of a lower one. */
    public void setDrawLayer(int drawLayer) {
        this.drawLayer = drawLayer;
    }
}
