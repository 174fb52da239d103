/*
 * Draws a fixed-size gauge: a thick 240-degree arc, a thin outline arc inside it, scale labels
 * from 0 to 200 and a needle from the center. Sizes and paints are set once by initPaints from the
 * constructor, and onMeasure always reports that same square size. onDraw calls drawArcs,
 * drawScaleLabels and drawNeedle in that order; all three share arcRect, so later steps use the
 * rectangle that earlier steps left.
 */
package vip.qfq.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import lib.common.core.util.DensityUtil;

public class Speedometer extends View {

    /**
     * 半径
     */
    public int radius;
    /**
     * 圆弧宽度
     */
    public int strokeWidth;
    /**
     * 描边宽度
     */
    public int outlineWidth;
    /**
     * View宽度
     */
    public int viewWidth;
    /**
     * View高度
     */
    public int viewHeight;
    /**
     * 圆弧颜色
     */
    public int arcColor = 0xFF0D6EE7;
    /**
     * 描边颜色
     */
    public int outlineColor = 0xFF509EFF;
    /**
     * 画弧画笔
     */
    public Paint arcPaint;
    /**
     * 画描边画笔
     */
    public Paint outlinePaint;
    /**
     * 文本画笔
     */
    public Paint textPaint;
    /**
     * 指针画笔
     */
    public Paint needlePaint;
    /**
     * Reset and rebuilt on every drawNeedle call.
     */
    public Path needlePath;
    /**
     * 弧形矩形
     */
    public final RectF arcRect = new RectF();
    /**
     * 刻度文本宽高
     */
    public int zeroTextWidth, fiftyTextWidth, twoHundredTextWidth, textHeight;

    public Speedometer(Context context) {
        this(context, null);
    }

    public Speedometer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Speedometer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The other constructors all end here; the paints must exist before initPaints configures
     * them.
     */
    public Speedometer(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePath = new Path();

        initPaints();
    }

    /**
     * Converts polar coordinates in degrees to an x offset; polarX(100, 60) is 50.
     */
    public final float polarX(float distance, int angle) {
        return (float) (distance * Math.cos(angle * Math.PI / 180));
    }

    /**
     * Canvas y grows downward, so polarY(100, 90) is 100, a point straight below the center.
     */
    public final float polarY(float distance, int angle) {
        return (float) (distance * Math.sin(angle * Math.PI / 180));
    }

    public final void drawArcs(Canvas canvas) {
        // Inset by half the stroke so the thick arc stays inside the view; starting at 150 and
        // sweeping 240 degrees runs from lower left over the top to lower right, leaving a
        // 120-degree gap at the bottom.
        arcRect.set(strokeWidth / 2F, strokeWidth / 2F, viewWidth - strokeWidth / 2F, viewHeight - strokeWidth / 2F);
        canvas.drawArc(arcRect, 150, 240, false, arcPaint);
        // The outline rectangle sits 5 px inside the thick arc's inner edge.
        arcRect.set(
                strokeWidth + 5,
                strokeWidth + 5,
                viewWidth - (strokeWidth + 5),
                viewHeight - (strokeWidth + 5)
        );
        canvas.drawArc(arcRect, 150, 240, false, outlinePaint);
    }

    public final void drawNeedle(Canvas canvas) {
        needlePath.reset();
        // A 10 px circle at the center plus a triangle to a point 100 px below; the angle is a
        // constant, so the needle always points down.
        needlePath.addCircle(arcRect.centerX(), arcRect.centerY(), 10F, Path.Direction.CW);
        needlePath.moveTo(arcRect.centerX() - 10F, arcRect.centerY());
        needlePath.lineTo(arcRect.centerX() + polarX(100, 90), arcRect.centerY() + polarY(100, 90));
        needlePath.lineTo(arcRect.centerX() + 10F, arcRect.centerY());
        canvas.drawPath(needlePath, needlePaint);
    }

    public final void drawScaleLabels(Canvas canvas) {
        // Labels sit inside the arcs, inset by stroke, outline, a 5 px gap and the widest label.
        float parentRange = strokeWidth + outlineWidth + 5 + twoHundredTextWidth;
        arcRect.set(
                parentRange,
                parentRange,
                viewWidth - parentRange,
                viewHeight - parentRange
        );

        final float halfArcWidth = arcRect.width() / 2F;
        // x values are offsets from the center on a circle of radius halfArcWidth; for 0 and 5
        // that is the center minus cos 30° times halfArcWidth minus the label width.
        canvas.drawText("0", arcRect.left + halfArcWidth - polarX(halfArcWidth, 30) - zeroTextWidth, arcRect.top + 4 * halfArcWidth / 3 + textHeight, textPaint);
        canvas.drawText("1", arcRect.left, arcRect.centerY() + textHeight / 2F, textPaint);
        canvas.drawText("5", arcRect.left + halfArcWidth - polarX(halfArcWidth, 30) - zeroTextWidth, arcRect.top + 2 * halfArcWidth / 3, textPaint);
        canvas.drawText("10", arcRect.left + halfArcWidth - polarX(halfArcWidth, 60) - fiftyTextWidth, arcRect.top + halfArcWidth / 3 - textHeight, textPaint);
        canvas.drawText("20", arcRect.centerX(), arcRect.top + textHeight / 2F, textPaint);
        canvas.drawText("50", arcRect.right - halfArcWidth + polarX(halfArcWidth, 60) + fiftyTextWidth, arcRect.top + halfArcWidth / 3 - textHeight, textPaint);
        canvas.drawText("100", arcRect.right - halfArcWidth + polarX(halfArcWidth, 30), arcRect.top + 2 * halfArcWidth / 3, textPaint);
        canvas.drawText("150", arcRect.right, arcRect.centerY() + textHeight / 2F, textPaint);
        canvas.drawText("200", arcRect.right - halfArcWidth + polarX(halfArcWidth, 30), arcRect.top + 4 * halfArcWidth / 3 + textHeight, textPaint);
    }

    public final void initPaints() {
        radius = DensityUtil.dp2px(getContext(), 150);
        strokeWidth = DensityUtil.dp2px(getContext(), 25);
        outlineWidth = DensityUtil.dp2px(getContext(), 1);

        // 设置图形画笔
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);

        // 设置描边画笔
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setColor(outlineColor);
        outlinePaint.setStyle(Paint.Style.STROKE);

        // 文本画笔
        textPaint.setColor(Color.RED);
        // This size is in raw pixels, not dp.
        textPaint.setTextSize(34F);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 指针画笔
        needlePaint.setColor(Color.BLUE);
        needlePaint.setStyle(Paint.Style.FILL);

        // View side is 2 × radius + strokeWidth; at density 2 that gives 600 + 50 = 650 px.
        viewWidth = viewHeight = radius * 2 + strokeWidth;

        Rect textRect = new Rect();
        textPaint.getTextBounds("0", 0, 1, textRect);
        zeroTextWidth = textRect.width();
        textPaint.getTextBounds("50", 0, 2, textRect);
        fiftyTextWidth = textRect.width();
        textPaint.getTextBounds("200", 0, 3, textRect);
        twoHundredTextWidth = textRect.width();
        // textHeight comes from the last string measured, "200".
        textHeight = textRect.height();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArcs(canvas);
        drawScaleLabels(canvas);
        drawNeedle(canvas);

        // Draws the outline again on the rectangle drawScaleLabels left, just inside the labels.
        canvas.drawArc(arcRect, 150, 240, false, outlinePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever super measured with the fixed size, ignoring the parent's specs.
        setMeasuredDimension(
                viewWidth,
                viewHeight
        );
    }
}
