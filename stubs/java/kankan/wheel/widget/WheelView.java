// Stand-in for android-wheel's kankan.wheel.widget.WheelView (no registry serves it): a small working wheel picker.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Draws the visible items with the current one in the middle, highlighted. A vertical drag
 * moves the current item by one for each item height dragged (up: next, down: previous).
 * Listeners hear every change of the current item, setCurrentItem's included.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float density;
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private float lastY;
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * density);
        linePaint.setColor(0xFFCCCCCC);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidate();
    }


    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemHeight() {
        return getHeight() > 0 ? getHeight() / visibleItems : (int) (36 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (80 * density), widthMeasureSpec);
        int height = resolveSize((int) (36 * density) * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        int top = (getHeight() - h) / 2;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
        if (viewAdapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = -half; i <= half; i++) {
            // android-wheel's adapters supply item views through getItem; this stub draws only
            // each item's text, without the real wheel's shading or centre drawable.
            CharSequence text = viewAdapter.getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
            float baseline = top + i * h + (h - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(text.toString(), getWidth() / 2f, baseline, paint);
        }
    }

    /**
     * Unlike android-wheel, there is no fling, smooth scrolling, snapping back to an item or
     * cyclic wrap: the item steps at once per item height dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            dragged = 0;
            return true;
        case MotionEvent.ACTION_MOVE:
            dragged += lastY - event.getY();
            lastY = event.getY();
            int h = itemHeight();
            while (dragged >= h) {
                dragged -= h;
                setCurrentItem(currentItem + 1);
            }
            while (dragged <= -h) {
                dragged += h;
                setCurrentItem(currentItem - 1);
            }
            return true;
        default:
            return true;
        }
    }
}
