/*
 * Draws a fixed-size arc gauge on each onDraw: a thick track with a round dot at each end, an
 * optional thin highlight arc along the whole track, a thin progress arc from startAngle sweeping
 * progressSweep degrees, and an optional dot in the progress color at endAngle. Every dimension,
 * angle and color comes from the field defaults here, and the geometry uses the size field, not
 * the view's measured size.
 */
package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressbar extends View {
    private int arcWidth = 44;// 圆环宽度
    private int progressWidth = 15;// 进度条宽度
    private int trackColor = Color.GRAY; // 圆环底色
    private int progressColor = Color.RED; // 进度颜色
    private int highlightColor = Color.WHITE; // 高亮颜色
    /**
     * Zero by default, so the progress arc draws nothing until this value changes.
     */
    private int progressSweep = 0; // 进度扫过角度
    private int endAngle = 140;// 结束角度
    /**
     * Canvas angles run clockwise from three o'clock with y pointing down, so 140 is lower left;
     * sweeping 260 from there ends at 400, that is 40, which is why the second end dot is placed
     * at 180 - startAngle.
     */
    private int startAngle = 140;// 开始角度
    private int sweepAngle = 260;// 扫过角度
    private Paint progressPaint = null; // 决定画面的样式
    private Paint highlightPaint = null;// 高亮画笔
    private Paint trackPaint = null;
    private Paint capPaint = null;
    private RectF arcRect = null;// 指定圆弧的外轮廓矩形区域
    private int size = 450;// 正方形
    private boolean showHighlight = true; // 高亮开关（在draw中重新绘制一段圆弧，颜色为白色）
    private boolean showEndCap = true;// 底部圆点开关

    public ArcProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // With the defaults the rect spans 15 to 450, the center is (450 + 15) / 2 = 232 and the
        // radius is (450 - 15) / 2 = 217 in integer division, so the dots sit on the arc's center
        // line.
        arcRect = new RectF(progressWidth, progressWidth, size, size);
        final int centerX = (size + progressWidth) / 2;
        final int centerY = (size + progressWidth) / 2;
        final int progressRadius = (size - progressWidth) / 2;
        // 绘制圆环底部园
        capPaint = new Paint();
        capPaint.setAntiAlias(true);
        capPaint.setColor(trackColor);
        // The dot radius is half the track width (22 for 44), so each dot rounds off one end of
        // the track.
        canvas.drawCircle(
                (float) (centerX + progressRadius
                        * Math.cos(startAngle * 3.14 / 180)),
                (float) (centerY + progressRadius
                        * Math.sin(startAngle * 3.14 / 180)), arcWidth / 2,
                capPaint);
        canvas.drawCircle(
                (float) (centerX + progressRadius
                        * Math.cos((180 - startAngle) * 3.14 / 180)),
                (float) (centerY + progressRadius
                        * Math.sin((180 - startAngle) * 3.14 / 180)),
                arcWidth / 2, capPaint);
        // 绘制进度条轨道（灰色）
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(arcWidth);
        trackPaint.setColor(trackColor);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, trackPaint); // 绘制圆弧
        // 绘制进度条轨道（灰色）内高亮
        if (showHighlight) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setStrokeWidth(progressWidth);
            highlightPaint.setColor(highlightColor);
            // Drawn over the track with the narrower progressWidth stroke, so it shows as a stripe
            // along the middle of the track.
            canvas.drawArc(arcRect, startAngle, sweepAngle, false,
                    highlightPaint); // 绘制圆弧
        }
        // 绘制进度
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);// 消除锯齿
        progressPaint.setStyle(Paint.Style.STROKE);// 设置空心
        progressPaint.setStrokeWidth(progressWidth); // 线宽
        progressPaint.setColor(progressColor);
        canvas.drawArc(arcRect, startAngle, progressSweep, false,
                progressPaint); // 绘制圆弧
        // 在圆环底部绘制进度小圆点
        if (showEndCap) {
            capPaint.setColor(progressColor);
            // endAngle defaults to 140, the same point as the start dot, so by default this
            // repaints that dot in the progress color.
            canvas.drawCircle(
                    (float) (centerX + progressRadius
                            * Math.cos(endAngle * 3.14 / 180)),
                    (float) (centerY + progressRadius
                            * Math.sin(endAngle * 3.14 / 180)), arcWidth / 2,
                    capPaint);
        }
        invalidate();
    }
}
