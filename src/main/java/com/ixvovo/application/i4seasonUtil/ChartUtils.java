/*
 * Finds where an arc ends on a circle, given the centre, the radius and an angle in degrees
 * measured from the positive x-axis toward positive y.
 */
package com.ixvovo.application.i4seasonUtil;

import android.graphics.PointF;

public class ChartUtils {

    /**
     * Each quadrant uses its reference angle with the signs flipped as needed, and exactly 90, 180
     * or 270 returns exact offsets with no trig call. Example: centre (100,100), radius 50, angle
     * 135 gives reference angle 45, so x ≈ 64.64 and y ≈ 135.36.
     */
    public static PointF calcArcEndPointXY(float cx, float cy, float radius, float cutAngle) {
        float arcAngle = (float) (Math.PI * cutAngle / 180.0);
        float x = 0;
        float y = 0;
        if (cutAngle < 90) {
            x = cx + (float) Math.cos(arcAngle) * radius;
            y = cy + (float) Math.sin(arcAngle) * radius;
        } else if (cutAngle == 90) {
            x = cx;
            y = cy + radius;
        } else if (cutAngle > 90 && cutAngle < 180) {
            arcAngle = (float) (Math.PI * (180 - cutAngle) / 180.0);
            x = cx - (float) Math.cos(arcAngle) * radius;
            y = cy + (float) Math.sin(arcAngle) * radius;
        } else if (cutAngle == 180) {
            x = cx - radius;
            y = cy;
        } else if (cutAngle > 180 && cutAngle < 270) {
            arcAngle = (float) (Math.PI * (cutAngle - 180) / 180.0);
            x = cx - (float) Math.cos(arcAngle) * radius;
            y = cy - (float) Math.sin(arcAngle) * radius;
        } else if (cutAngle == 270) {
            x = cx;
            y = cy - radius;
        } else {
            arcAngle = (float) (Math.PI * (360 - cutAngle) / 180.0);
            x = cx + (float) Math.cos(arcAngle) * radius;
            y = cy - (float) Math.sin(arcAngle) * radius;
        }

        return new PointF(x, y);
    }

    public static PointF calcArcEndPointXY(float cx, float cy, float radius, float cutAngle,
            float startAngle) {
        // Java's % keeps the sign, so 300 plus 90 becomes 30, while a negative sum stays negative
        // and falls into the first branch.
        cutAngle = (cutAngle + startAngle) % 360;
        return calcArcEndPointXY(cx,cy,radius,cutAngle);
    }
}
