package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stands in for the material RangeBar widget (com.appyvet.rangebar): a bar of ticks from tickStart
 * to tickEnd (interval 1) with a left and a right pin. Dragging a pin, or setting both from code,
 * moves them and reports their tick indices and values to the listener.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0;
    private float tickEnd = 5;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private boolean draggingLeft;
    private int connectingLineColor = Color.DKGRAY;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setConnectingLineColor(int color) {
        connectingLineColor = color;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves both pins to the given tick indices (kept within the bar, left not past right) and
     * reports them.
     */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        int last = lastIndex();
        // Out-of-range indices are silently clamped in this stub, while the library's
        // setRangePinsByIndices rejects them with an IllegalArgumentException.
        leftIndex = Math.max(0, Math.min(leftPinIndex, last));
        rightIndex = Math.max(leftIndex, Math.min(rightPinIndex, last));
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueOf(leftIndex), valueOf(rightIndex));
        }
    }

    private void resetPins() {
        leftIndex = 0;
        rightIndex = lastIndex();
        invalidate();
    }

    private int lastIndex() {
        // Ticks in this stub are always one apart, so a span that is not a whole number loses its
        // remainder; the library divides the span by a settable tickInterval instead.
        return Math.max(0, (int) (tickEnd - tickStart));
    }

    private String valueOf(int index) {
        float value = tickStart + index;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private float pinRadius() {
        return 8 * density;
    }

    private float xOf(int index) {
        float left = getPaddingLeft() + pinRadius();
        float width = getWidth() - getPaddingRight() - pinRadius() - left;
        return lastIndex() == 0 ? left : left + width * index / lastIndex();
    }

    private int indexAt(float x) {
        float left = getPaddingLeft() + pinRadius();
        float width = getWidth() - getPaddingRight() - pinRadius() - left;
        if (width <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(lastIndex(), Math.round((x - left) / width * lastIndex())));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (48 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), y, xOf(lastIndex()), y, paint);
        paint.setColor(connectingLineColor);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, pinRadius(), paint);
        canvas.drawCircle(xOf(rightIndex), y, pinRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pin nearer the touch is dragged; between equal pins, the side of the touch.
                draggingLeft = Math.abs(index - leftIndex) < Math.abs(index - rightIndex)
                        || (leftIndex == rightIndex && index < leftIndex);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the pin jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft && Math.min(index, rightIndex) != leftIndex) {
                    setRangePinsByIndices(Math.min(index, rightIndex), rightIndex);
                } else if (!draggingLeft && Math.max(index, leftIndex) != rightIndex) {
                    setRangePinsByIndices(leftIndex, Math.max(index, leftIndex));
                }
                return true;
            default:
                return true;
        }
    }
}
