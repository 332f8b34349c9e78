/*
 * Draws a dial of 121 tick marks on a 100-degree arc at the top of the view, plus a pointer that
 * follows touch and reports a scaled angle to a listener. Touch events store the finger position
 * relative to the view centre and invalidate the view. onDraw then translates to the centre,
 * rebuilds two arc paths, measures them to place ticks and labels, and aims the pointer along the
 * ray toward the touch. drawLine must run before drawArrow, because it fills in the end points and
 * slopes that drawArrow clamps against. Pointer angles beyond ±44 degrees from vertical are
 * replaced by stored limit points.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ypcc.otgcamera.R;

import java.math.BigDecimal;

/**
 * @interface 带有刻度盘的圆形view
 */
public class DialScaleCircle extends View {

    private int width;//宽度
    private int height;//高度
    /**
     * 120 intervals, so the drawLine loop places 121 ticks, one every 100/120 degrees.
     */
    private int count = 120;//总刻度数
    private static int outerR = 650;//外圆半径
    private static int innerR = 585;//内圆半径
    private int startAngle;//起始角度
    private int sweepAngle;//表盘弧线扫过角度

    private int shortageAngle = 260;//表盘角度差
    private float nowX = 0;//当前位置横坐标
    private float nowY = 0;//当前位置纵坐标
    private static float percent = 0.8F;// 百分比
    /**
     * 650 * 0.8 = 520, which is the distance from the centre at which the pointer tip is taken
     * along the touch ray.
     */
    private float arrowLength = outerR * percent;// 指针长度
    private float[] leftEndPoint; // 左边竖线端点xy
    private float[] rightEndPoint; // 右边竖线端点xy
    private float leftEndTan; // 左边竖线端点斜率
    private float rightEndTan; // 右边竖线端点斜率
    /**
     * Fallback limit tips, used until a draw at exactly -44 or 44 degrees replaces them with the
     * measured point.
     */
    private float[] leftPoint = new float[]{-371.96808f, -363.3725f}; //左侧极限指针端点
    private float[] rightPoint = new float[]{374.08276f, -361.1951f};//右侧极限指针端点
    /**
     * Tip captured when the pointer sits at 0 degrees; a recover draw sends the pointer here.
     */
    private float[] centerPoint = new float[2];
    private Paint outerCirclePaint;//外圆
    private Paint innerCirclePaint;//内圆
    private Paint linePaint;//刻度
    private Paint arrowPaint;//指针
    private Paint textPaint;//刻度文字
    private Path outerCirclePath;//外圆轨迹
    private Path innerCirclePath;//内圆轨迹
    private Path linePath;//刻度轨迹
    private Path arrowPath;//指针轨迹
    private Path measureArrowPath;//用于测量角度的轨迹
    private RectF outRectF;
    private RectF innerRectF;
    private PathMeasure arrowMeasure;
    private boolean mIsRecover = false;//是否恢复
    private int mRotationAngle = 360;//总旋转角度
    private int mScaleColor = Color.WHITE;//刻度颜色
    private int mPointColor = Color.WHITE;//指针颜色
    private int mAngleColor1 = Color.WHITE;//特殊角度颜色
    private int mAngleColor2 = Color.WHITE;//普通角度颜色
    /**
     * Last value passed to the listener, used to compute the change; it is only updated while a
     * listener is set.
     */
    private int lastProgress;

    /**
     * 构造方法
     *
     * @param context
     */
    public DialScaleCircle(Context context) {
        super(context);
        initPaint();
        initAngle();
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public DialScaleCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        initPaint();
        initAngle();
    }

    /**
     * 构造方法(style)
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public DialScaleCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
        initPaint();
        initAngle();
    }

    /**
     * 初始化
     *
     * @param attrs
     */
    private void init(AttributeSet attrs) {
        // 获取自定义属性
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RotationDisc);
        // Attributes are read by index within the RotationDisc styleable, and each read falls back
        // to the colour or angle given when the attribute is absent.
        mRotationAngle = ta.getInt(2, 360);
        mScaleColor = ta.getColor(0, Color.RED);
        mPointColor = ta.getColor(1, Color.YELLOW);
        mAngleColor1 = ta.getColor(3, Color.YELLOW);
        mAngleColor2 = ta.getColor(4, Color.RED);
    }

    /**
     * onSizeChanged
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept so that onDraw and onTouchEvent can move the origin to the view centre.
        width = w;
        height = h;
        // (0, -1) points straight up, so after a resize the pointer starts at the 0-degree mark.
        nowX = 0f;
        nowY = -1f;
    }

    /**
     * 重写onDraw函数
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // From here on every coordinate is relative to the centre, with y growing downward.
        canvas.translate(width / 2, height / 2);
        // The arc paths are rebuilt on every frame because drawLine measures them. They are only
        // measured and never stroked onto the canvas.
        drawOuterCircle();
        drawInnerCircle();
        drawLine(canvas);
        drawArrow(canvas);
    }

    /**
     * 描绘外圆
     */
    private void drawOuterCircle() {
        outerCirclePath = new Path();
        // The bounds depend only on the static radii, so they are created once and reused.
        if (outRectF == null) {
            outRectF = new RectF(-outerR, -outerR, outerR, outerR);
        }
        outerCirclePath.addArc(outRectF, startAngle, sweepAngle);
    }

    /**
     * 描绘内圆
     */
    private void drawInnerCircle() {
        innerCirclePath = new Path();
        if (innerRectF == null) {
            innerRectF = new RectF(-innerR, -innerR, innerR, innerR);
        }
        innerCirclePath.addArc(innerRectF, startAngle, sweepAngle);
    }

    /**
     * 描线
     */
    private void drawLine(Canvas canvas) {
        linePath = new Path();
        PathMeasure outPm = new PathMeasure(outerCirclePath, false);
        float outL = outPm.getLength();
        float[] outXy = new float[2];

        PathMeasure innePm = new PathMeasure(innerCirclePath, false);
        float innerL = innePm.getLength();
        float[] innerXy = new float[2];

        // Computed once on the first draw. The inner arc starts at 220 degrees, so its start point
        // is about (-448.1, -376.0), scaled by 0.8 to about (-358.5, -300.8), which gives a slope
        // of about 0.84.
        if (leftEndPoint == null) {
            leftEndPoint = new float[2];
            innePm.getPosTan(0, leftEndPoint, null);
            leftEndPoint[0] = leftEndPoint[0] * percent;
            leftEndPoint[1] = leftEndPoint[1] * percent;
            leftEndTan = leftEndPoint[1] / leftEndPoint[0];
        }
        // The inner arc ends at 320 degrees, giving about (358.5, -300.8) after scaling, so the
        // slope is about -0.84.
        if (rightEndPoint == null) {
            rightEndPoint = new float[2];
            innePm.getPosTan(innerL, rightEndPoint, null);
            rightEndPoint[0] = rightEndPoint[0] * percent;
            rightEndPoint[1] = rightEndPoint[1] * percent;
            rightEndTan = rightEndPoint[1] / rightEndPoint[0];
        }

        // Tick i sits at the fraction i/120 along both arcs, so each outer point lines up with its
        // inner point on the same radius.
        for (int i = 0; i <= count; i++) {
            outPm.getPosTan(i * outL / (count * 1.0F), outXy, null);
            innePm.getPosTan(i * innerL / (count * 1.0F), innerXy, null);
            // linePath is not reset inside the loop, so each drawPath call redraws every tick
            // added so far, using the stroke width that is current at that moment.
            linePath.moveTo(outXy[0], outXy[1]);
            // Every tenth tick spans the full gap to the inner arc and gets a label 25 px below
            // its inner point.
            if (i % 10 == 0) {
                linePaint.setStrokeWidth(2);
                linePath.lineTo(innerXy[0], innerXy[1]);
                // i / 10 runs from 0 to 12. The labels mirror around the middle: 180, 150, … 0 at
                // tick 60, then back up to 180.
                switch (i / 10) {
                    case 0:
                    case 12:
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("180", innerXy[0], innerXy[1] + 25, textPaint);
                        break;
                    case 1:
                    case 11:
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("150", innerXy[0], innerXy[1] + 25, textPaint);
                        break;
                    case 2:
                    case 10:
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("120", innerXy[0], innerXy[1] + 25, textPaint);
                        break;
                    case 3:
                    case 9:
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("90", innerXy[0], innerXy[1] + 25, textPaint);
                        break;
                    case 4:
                    case 8:
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("60", innerXy[0], innerXy[1] + 25, textPaint);
                        break;
                    case 5:
                    case 7:
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("30", innerXy[0], innerXy[1] + 25, textPaint);
                        break;
                    case 6:
                        textPaint.setColor(mAngleColor1);
                        canvas.drawText("0", innerXy[0], innerXy[1] + 25, textPaint);
                        break;
                    default:
                        break;
                }
            } else if (i % 5 == 0) {
                linePaint.setStrokeWidth(1F);
                linePath.lineTo(innerXy[0] + (outXy[0] - innerXy[0]) / 3.0f, innerXy[1] + (outXy[1] - innerXy[1]) / 3.0f);
            } else {
                linePaint.setStrokeWidth(0.5f);
                // Other ticks stop three fifths of the way out from the inner arc, so they cover
                // two fifths of the gap.
                linePath.lineTo(innerXy[0] + (outXy[0] - innerXy[0]) / 5 * 3.0f, innerXy[1] + (outXy[1] - innerXy[1]) / 5 * 3.0f);
            }
            canvas.drawPath(linePath, linePaint);
        }
    }

    /**
     * 描指针
     */
    private void drawArrow(Canvas canvas) {
        measureArrowPath = new Path();
        arrowPath = new Path();
        arrowPath.reset();
        measureArrowPath.reset();
        float[] xy2 = new float[2];
        // 测量的路线
        measureArrowPath.moveTo(0, 0);
        measureArrowPath.lineTo(nowX, nowY);

        arrowMeasure = new PathMeasure(measureArrowPath, false);
        // 起始点到当前位置的距离
        float currArrowLength = arrowMeasure.getLength();
        // A touch closer than 520 px is pushed out to exactly 520 along the same direction. For
        // example, a touch at (0, -100) gives a = 5.2 and a target of (0, -520).
        if (currArrowLength < arrowLength) {
            float a = arrowLength / currArrowLength;
            measureArrowPath.reset();
            measureArrowPath.moveTo(0, 0);
            measureArrowPath.lineTo(nowX * a, nowY * a);

            arrowMeasure = new PathMeasure(measureArrowPath, false);
        }

        // The sampled point lies at distance 520 along the ray from the centre. Longer rays are
        // cut at 520 the same way, because only the first 520 px are sampled.
        arrowMeasure.getPosTan(arrowLength, xy2, null);

        //处理y轴右侧下半部分指针问题
        if (xy2[0] > 0 && xy2[1] > 0) {
            if (xy2[1] / xy2[0] > rightEndTan) {
                xy2[0] = rightEndPoint[0];
                xy2[1] = rightEndPoint[1];
            }
        }

        // 处理y轴左侧下半部分指针问题
        if (xy2[0] < 0 && xy2[1] > 1) {
            if (xy2[1]/xy2[0]<leftEndTan) {
                xy2[0] = leftEndPoint[0];
                xy2[1] = leftEndPoint[1];
            }
        }

        float startArrowX = 0;
        // The pointer pivots around a fixed spot 380 px above the centre, not around the dial
        // centre itself.
        float startArrowY = -380;
        arrowPath.moveTo(startArrowX, startArrowY);
        canvas.drawCircle(startArrowX, startArrowY, 20f, arrowPaint);
        // A recover request draws a single frame toward the captured 0-degree tip, then clears the
        // flag.
        if (mIsRecover) {
            xy2 = centerPoint;
            mIsRecover = false;
            arrowPath.lineTo(xy2[0], xy2[1]);
            canvas.drawPath(arrowPath, arrowPaint);
        } else {
            //求r
            double r = Math.sqrt(xy2[0] * xy2[0] + xy2[1] * xy2[1]);
            //求sinA即x坐标除以斜边
            double sinA = xy2[0] / r;

            // asin(x/r) ignores the sign of y, so value is the tip's angle from vertical in the
            // range -90 to 90. A snapped left end at 220 degrees has x/r = cos 220 ≈ -0.766, which
            // gives value -50.
            int value = Math.round((float) (Math.asin(sinA) / Math.PI * 180f));
            // Recording the tip at exactly ±44 degrees gives the out-of-range branch below a limit
            // point that matches the current drag.
            if (value == -44){
                leftPoint = xy2;
            } else if (value == 44) {
                rightPoint = xy2;
            }

            if (value == 0) {
                centerPoint = xy2;
            }
            //大于0度为正，小于0度为负
            if (Math.abs(value) <= 44) {

                arrowPath.lineTo(xy2[0], xy2[1]);
                canvas.drawPath(arrowPath, arrowPaint);

                // value / 44 is rounded half-up to three decimals and multiplied by
                // mRotationAngle. For example, 22 gives 0.500 × 360 = 180, and 1 gives 0.023 × 360
                // = 8.28, which is truncated to 8.
                int now = (int) (getRoundDecimal(value, 44, 3) * mRotationAngle);
                if (changeListener != null) {
                    // Called on every in-range draw, even when the value has not changed, in which
                    // case the change is 0.
                    changeListener.onProgressChange(now, now - lastProgress);
                    lastProgress = now;
                }
            } else {
                float[] tempXy2;
                // Angles past the limits pin the pointer to the stored left or right limit tip.
                if (value < 0) {
                    tempXy2 = leftPoint;
                } else {
                    tempXy2 = rightPoint;
                }
                arrowPath.lineTo(tempXy2[0], tempXy2[1]);
                canvas.drawPath(arrowPath, arrowPaint);
            }
        }
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN, UP and MOVE store the finger position relative to the centre. Any other action
        // only triggers a redraw with the previous position.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                nowX = event.getX();
                nowY = event.getY();
                nowX = nowX - width / 2;
                nowY = nowY - height / 2;
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * 监听改变
     */
    private OnProgressChangeListener changeListener;

    public interface OnProgressChangeListener {
        void onProgressChange(int now, int change);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        if (outerCirclePaint == null) {
            outerCirclePaint = new Paint();
            outerCirclePaint.setStyle(Paint.Style.STROKE);
            outerCirclePaint.setColor(Color.BLACK);
        }
        if (innerCirclePaint == null) {
            innerCirclePaint = new Paint();
            innerCirclePaint.setStyle(Paint.Style.STROKE);
            outerCirclePaint.setColor(Color.BLACK);
        }
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2);
            // -1 is the int value of Color.WHITE. A white scale colour, which the one-argument
            // constructor leaves in place because it never reads attributes, is therefore drawn as
            // red.
            if (mScaleColor == -1) {
                linePaint.setColor(Color.RED);
            } else {
                linePaint.setColor(mScaleColor);
            }
        }
        if (arrowPaint == null) {
            arrowPaint = new Paint();
            arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            arrowPaint.setStrokeWidth(4);
            if (mPointColor == -1) {
                arrowPaint.setColor(Color.YELLOW);
            } else {
                arrowPaint.setColor(mPointColor);
            }
        }
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextSize(spToPx(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.DEFAULT);
            // The text colour set here is only a starting value, since drawLine sets the colour
            // before drawing each label.
            if (mPointColor == -1) {
                textPaint.setColor(Color.YELLOW);
            } else {
                textPaint.setColor(mPointColor);
            }
        }
    }

    /**
     * 设置角度
     */
    private void initAngle() {
        // 360 - 260 gives a 100-degree arc, and 90 + 130 starts it at 220 degrees. Measured
        // clockwise from the positive x axis, the arc runs from upper-left to upper-right, centred
        // straight up at 270.
        sweepAngle = 360 - shortageAngle;
        startAngle = 90 + shortageAngle / 2;
    }

    /**
     * 计算double百分比
     *
     * @param num1
     * @param num2
     * @param scale
     * @return
     */
    private double getRoundDecimal(int num1, int num2, int scale) {
        // Going through Double.toString and BigDecimal keeps the division exact before rounding
        // half-up to scale digits. num2 must not be 0.
        BigDecimal bd1 = new BigDecimal(Double.toString(num1));
        BigDecimal bd2 = new BigDecimal(Double.toString(num2));
        double value = bd1.divide(bd2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        return value;
    }

    /**
     * sp转px
     */
    private int spToPx(int sp) {
        // Converts using the current display's scaled density, so label size follows the user's
        // font-size setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,  getResources().getDisplayMetrics());
    }

    public void setChangeListener(OnProgressChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public int getmRotationAngle() {
        return mRotationAngle;
    }

    /**
     * Takes effect on the next in-range draw, because it scales the value sent to the listener.
     */
    public void setmRotationAngle(int mRotationAngle) {
        this.mRotationAngle = mRotationAngle;
    }

    public boolean ismIsRecover() {
        return mIsRecover;
    }

    /**
     * Setting true makes the next draw point at the captured 0-degree tip. Before any draw has
     * reached 0 degrees, that tip is the centre (0, 0).
     */
    public void setmIsRecover(boolean mIsRecover) {
        this.mIsRecover = mIsRecover;
    }
}
