/*
 * Draws a circular progress ring made of several layers: a full-circle track in
 * borderBackgroundColor, a stroked arc whose color sweeps from startColor to endColor, and rounded
 * ends built from a half disc at the start, a gradient dot at the end and a blended half disc in
 * front of it. The constructor reads the attributes, builds every Paint and turns the initial
 * progress into sweepAngle. Drawing relies on onSizeChanged having laid out arcBounds and
 * thumbBounds and installed both sweep-gradient shaders. setProgress clamps the value and either
 * sets sweepAngle at once or animates it through setSweepFromValue. Each update calls invalidate
 * so onDraw repaints, with the whole drawing turned by the rotation attribute.
 */
package cn.telbetra.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class GradientProgressBar extends View {

    public Paint borderPaint;
    public Paint progressPaint;
    public Paint startPaint;
    public Paint endPaint;
    public Paint backgroundPaint;

    public int startColor;
    public int endColor;
    public float borderWidth;
    public int borderBackgroundColor;
    public int rotation;
    public int progress;
    public int maxProgress;
    public int animDuration;

    /**
     * Degrees of the progress arc, measured clockwise from the rotated start, from 0 up to 359.
     */
    public float sweepAngle;
    /**
     * Square the ring is stroked along, inset by half the border width; its center is the pivot of
     * every rotation.
     */
    public RectF arcBounds;
    /**
     * Border-width square centered on the ring at the 0° position; the caps and the dot are drawn
     * in it after rotating the canvas.
     */
    public RectF thumbBounds;

    public Paint gradientPaint;
    /**
     * Turns the dot's gradient opposite to the canvas so its colors line up with the arc's.
     */
    public Matrix gradientMatrix = new Matrix();

    /**
     * Current progress animation, kept so that a new animated setProgress can cancel it.
     */
    public ValueAnimator progressAnimator;

    public GradientProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int wMeasured;
        switch (wMode) {
            case MeasureSpec.EXACTLY://指定了确切的宽度值时
                wMeasured = wSize;
                break;
            case MeasureSpec.AT_MOST://wrap_content
                wMeasured = Math.min(wSize, hSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                wMeasured = 100;
                break;
        }

        int hMeasured;
        switch (hMode) {
            case MeasureSpec.EXACTLY://指定了确切的高度值时
                hMeasured = hSize;
                break;
            case MeasureSpec.AT_MOST://wrap_content
                hMeasured = Math.min(wSize, hSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                hMeasured = 100;
                break;
        }

        // Both sides are forced to the smaller measured size so the view is square; for example
        // AT_MOST 300 by 500 gives 300 by 300, and an UNSPECIFIED side falls back to 100 pixels.
        int diameter = Math.min(wMeasured, hMeasured);
        int spec = MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With w=h=100 and borderWidth 8, arcBounds becomes (4,4,96,96) and thumbBounds
        // (92,46,100,54), centered at (96,50), the ring's rightmost point at 0°.
        arcBounds.set(0, 0, w, h);
        //描边以路径为中心，所以绘图范围向内缩小半个borderWidth，避免超出View边界
        arcBounds.inset(borderWidth / 2, borderWidth / 2);
        //init the thumb
        thumbBounds.set(0, 0, borderWidth, borderWidth);
        //移动到进度条头部中心点的位置
        thumbBounds.offsetTo(arcBounds.width(), arcBounds.height() / 2);
        // The arc's gradient stays fixed; the dot gets its own shader so its local matrix can be
        // rotated on every draw without turning the arc's colors.
        progressPaint.setShader(new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), startColor, endColor));
        //圆头使用的渐变着色器，绘制时通过矩阵旋转
        SweepGradient sweepGradient = new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), startColor, endColor);
        gradientMatrix.reset();
        //set the rotation to the gradientShader
        sweepGradient.setLocalMatrix(gradientMatrix);
        gradientPaint.setShader(sweepGradient);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int saved = canvas.save();
        //rotation the canvas
        // the rotate point is the (centerX,centerY)
        canvas.rotate(rotation, arcBounds.centerX(), arcBounds.centerY());
        //draw underlay
        canvas.drawArc(arcBounds, 0, 360, false, borderPaint);
        // At zero progress only the track is drawn.
        if (sweepAngle > 0) {
            canvas.drawArc(arcBounds, 0, sweepAngle, false, progressPaint);
            //进度不足180°时先绘制渐变圆头再绘制起点半圆，否则先绘制起点半圆
            if (sweepAngle < 180) {
                // At small sweeps the dot overlaps the start cap, so the cap is drawn afterwards
                // and stays on top; from 180° on, the dot is drawn last, so near a full circle it
                // covers the start.
                drawThumb(canvas);
                // The start cap is a 200° wedge from 10° back to -190°: the half disc facing away
                // from the arc, with 10° of overlap on each side, filled with startColor.
                canvas.drawArc(thumbBounds, 10, -200, true, startPaint);
            } else {
                canvas.drawArc(thumbBounds, 10, -200, true, startPaint);
                drawThumb(canvas);
            }
            // Rotating by sweepAngle moves thumbBounds to the arc's end, where the half disc from
            // 0° to 180° faces forward. Its color is blended by the covered fraction, so
            // sweepAngle 90 gives a quarter of the way from startColor to endColor.
            int saved1 = canvas.save();
            //将画布旋转到进度末端
            canvas.rotate(sweepAngle, arcBounds.centerX(), arcBounds.centerY());
            //设置后半圆的颜色
            endPaint.setColor(blendColor(startColor, endColor, sweepAngle / 360));
            canvas.drawArc(thumbBounds, 0, 180, true, endPaint);
            canvas.restoreToCount(saved1);
        }
        canvas.restoreToCount(saved);
    }

    /**
     * Reads the attributes with the defaults shown, builds the paints and rectangles, then applies
     * the initial progress without animation. arcBounds stays empty and the gradient shaders stay
     * unset until onSizeChanged.
     */
    public final void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientProgressBar);
        //渐变起始颜色
        startColor = ta.getColor(R.styleable.GradientProgressBar_start_color, Color.GREEN);
        //渐变终点颜色
        endColor = ta.getColor(R.styleable.GradientProgressBar_end_color, Color.BLUE);
        //边框宽度
        borderWidth = ta.getDimensionPixelSize(R.styleable.GradientProgressBar_border_width, 8);
        //背景色
        borderBackgroundColor = ta.getColor(R.styleable.GradientProgressBar_border_background, Color.LTGRAY);
        //初始旋转角度
        rotation = ta.getInteger(R.styleable.GradientProgressBar_rotate, 0);
        //进度
        progress = ta.getInteger(R.styleable.GradientProgressBar_progress, 0);
        //最大进度
        maxProgress = ta.getInteger(R.styleable.GradientProgressBar_progress_max, 100);
        //动画时长
        animDuration = ta.getColor(R.styleable.GradientProgressBar_anim_duration, 250);
        ta.recycle();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderBackgroundColor);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(borderWidth);
        startPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startPaint.setStyle(Paint.Style.FILL);
        startPaint.setColor(startColor);
        endPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        endPaint.setStyle(Paint.Style.FILL);
        endPaint.setColor(endColor);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setStyle(Paint.Style.FILL);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.DKGRAY);
        arcBounds = new RectF();
        thumbBounds = new RectF();
        setProgress(progress, false);
    }

    /**
     * Rotates the canvas so thumbBounds sits on the end of the arc, and counter-rotates the dot's
     * shader by the same angle so the dot takes the arc's color at that point. It needs
     * onSizeChanged to have set gradientPaint's shader.
     */
    public final void drawThumb(Canvas canvas) {
        int saved = canvas.save();
        //旋转画布
        canvas.rotate(sweepAngle, arcBounds.centerX(), arcBounds.centerY());
        //先旋转画笔矩阵，接着重新设置渐变着色器
        gradientMatrix.setRotate(-sweepAngle, arcBounds.centerX(), arcBounds.centerY());
        gradientPaint.getShader().setLocalMatrix(gradientMatrix);
        canvas.drawOval(thumbBounds, gradientPaint);
        canvas.restoreToCount(saved);
    }

    /**
     * Linear interpolation with +0.5 for rounding, e.g. 0 to 255 at ratio 0.5 gives 0 + (int)
     * 128.0 = 128.
     */
    public final int blendChannel(int from, int to, float ratio) {
        return from + (int) (ratio * (to - from) + 0.5);
    }

    /**
     * Blends each ARGB channel separately with the same ratio.
     */
    private int blendColor(int from, int to, float ratio) {
        final int alpha = blendChannel(Color.alpha(from), Color.alpha(to), ratio);
        final int r = blendChannel(Color.red(from), Color.red(to), ratio);
        final int g = blendChannel(Color.green(from), Color.green(to), ratio);
        final int b = blendChannel(Color.blue(from), Color.blue(to), ratio);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Maps a progress value onto degrees, e.g. 50 of 100 gives 180; full progress would give 360
     * and is held at 359, so the ring never quite closes.
     */
    public final void setSweepFromValue(float value) {
        float sweepAngle = value / maxProgress * 360;
        this.sweepAngle = sweepAngle < 360 ? sweepAngle : 359;
        invalidate();
    }

    /**
     * Clamps to 0..maxProgress. An animated change runs from the stored progress to the new value
     * and feeds each frame to setSweepFromValue.
     */
    public void setProgress(int progress, boolean anim) {
        progress = progress >= maxProgress ? maxProgress : progress;
        progress = progress < 0 ? 0 : progress;
        if (anim) {
            // Any running animation is cancelled first, so the new one starts from the last
            // requested progress rather than from the angle on screen.
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            progressAnimator = ValueAnimator.ofFloat(this.progress, progress);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.setDuration(animDuration);
            progressAnimator.setTarget(sweepAngle);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    setSweepFromValue(animatedValue);
                }
            });
            progressAnimator.start();
        } else {
            setSweepFromValue(progress);
        }
        // Stored at once, before any animation ends, so the next call animates from this target.
        this.progress = progress;
    }
}
