/*
 * Stand-in for the support library's ViewPager: a ViewGroup that lays the adapter's pages side by
 * side, keeps the current page and its neighbours instantiated, moves between pages by
 * setCurrentItem or a horizontal drag, and reports page changes to its listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Every move is an immediate scrollTo. In the support library, setCurrentItem after the first
 * layout and the end of a drag animate through a scroller, but nothing animates here. SETTLING is
 * therefore reported and followed by IDLE within the same call.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    static class ItemInfo {
        Object object;
        int position;
    }

    private static final int OFFSCREEN_PAGE_LIMIT = 1;
    private static final int MIN_FLING_DISTANCE_DIP = 25;

    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    private PagerAdapter adapter;
    private DataSetObserver observer;
    private int curItem;
    private boolean firstLayout = true;
    private OnPageChangeListener listener;

    private int scrollState = SCROLL_STATE_IDLE;
    private boolean dragging;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minimumVelocity;
    private int maximumVelocity;
    private int flingDistance;

    public ViewPager(Context context) {
        super(context);
        init(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_FLING_DISTANCE_DIP * context.getResources().getDisplayMetrics().density);
        // The support library passes false here so it can draw overscroll edge effects; with true,
        // this view draws no edge glow.
        setWillNotDraw(true);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            adapter.finishUpdate(this);
            items.clear();
            curItem = 0;
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        if (adapter != null) {
            if (observer == null) {
                observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        dataSetChanged();
                    }
                };
            }
            adapter.registerDataSetObserver(observer);
            if (!firstLayout) {
                populate();
            }
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        listener = l;
    }

    public void setOnPageChangeListener(final bs l) {
        if (l == null) {
            listener = null;
            return;
        }
        listener = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                l.a(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                l.a_(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                l.b(state);
            }
        };
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= adapter.getCount()) {
            item = adapter.getCount() - 1;
        }
        boolean changed = curItem != item;
        if (!changed && !items.isEmpty()) {
            return;
        }
        curItem = item;
        if (firstLayout) {
            if (changed && listener != null) {
                listener.onPageSelected(item);
            }
            requestLayout();
            return;
        }
        populate();
        scrollTo(item * getWidth(), 0);
        if (listener != null) {
            if (changed) {
                listener.onPageSelected(item);
            }
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (curItem >= count) {
            curItem = Math.max(0, count - 1);
        }
        adapter.startUpdate(this);
        int start = Math.max(0, curItem - OFFSCREEN_PAGE_LIMIT);
        int end = Math.min(count - 1, curItem + OFFSCREEN_PAGE_LIMIT);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext();) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                it.remove();
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = adapter.instantiateItem(this, position);
                items.add(ii);
            }
        }
        sortItems();
        ItemInfo current = infoForPosition(curItem);
        adapter.setPrimaryItem(this, curItem, current != null ? current.object : null);
        adapter.finishUpdate(this);
    }

    void dataSetChanged() {
        boolean updating = false;
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext();) {
            ItemInfo ii = it.next();
            int newPosition = adapter.getItemPosition(ii.object);
            if (newPosition == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPosition == PagerAdapter.POSITION_NONE) {
                it.remove();
                if (!updating) {
                    adapter.startUpdate(this);
                    updating = true;
                }
                adapter.destroyItem(this, ii.position, ii.object);
                continue;
            }
            if (ii.position != newPosition) {
                if (ii.position == curItem) {
                    curItem = newPosition;
                }
                ii.position = newPosition;
            }
        }
        if (updating) {
            adapter.finishUpdate(this);
        }
        sortItems();
        if (!firstLayout) {
            populate();
            scrollTo(curItem * getWidth(), 0);
        }
        requestLayout();
    }

    private void sortItems() {
        Collections.sort(items, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo lhs, ItemInfo rhs) {
                return lhs.position - rhs.position;
            }
        });
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = adapter == null ? null : infoForChild(child);
            if (ii == null) {
                continue;
            }
            int left = ii.position * width + paddingLeft;
            child.layout(left, paddingTop, left + child.getMeasuredWidth(), paddingTop + child.getMeasuredHeight());
        }
        if (!dragging) {
            scrollTo(curItem * width, 0);
        }
        firstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && dragging) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialMotionX = lastMotionX = ev.getX();
            initialMotionY = ev.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - initialMotionX);
            float dy = Math.abs(ev.getY() - initialMotionY);
            // The support library needs dx * 0.5 > dy and first lets a horizontally scrollable
            // child keep the gesture; here any dx past the slop that beats dy starts a page drag,
            // e.g. dx 30 against dy 25.
            if (dx > touchSlop && dx > dy) {
                startDrag();
                lastMotionX = ev.getX();
            }
        }
        trackVelocity(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = x;
                initialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the horizontal distance is checked here, while the support library also
                // requires it to exceed the vertical distance.
                if (!dragging && Math.abs(x - initialMotionX) > touchSlop) {
                    startDrag();
                    lastMotionX = x;
                }
                if (dragging) {
                    int width = getWidth();
                    float scrollX = getScrollX() + lastMotionX - x;
                    lastMotionX = x;
                    scrollX = Math.max(0, Math.min(scrollX, (adapter.getCount() - 1) * width));
                    scrollTo((int) scrollX, 0);
                    pageScrolled((int) scrollX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    int width = Math.max(1, getWidth());
                    float pagePosition = getScrollX() / (float) width;
                    int currentPage = (int) pagePosition;
                    float pageOffset = pagePosition - currentPage;
                    int target;
                    if (Math.abs(x - initialMotionX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
                        target = velocity > 0 ? currentPage : currentPage + 1;
                    } else {
                        // Without a fling, the support library rounds with 0.4 or 0.6 depending on
                        // drag direction; here a fixed 0.5 picks the nearer page, e.g. 1.55 widths
                        // gives 1 + 0.55 + 0.5 = 2.05, so page 2, while 1.45 widths gives 1.95, so
                        // page 1.
                        target = (int) (currentPage + pageOffset + 0.5f);
                    }
                    setScrollState(SCROLL_STATE_SETTLING);
                    endDrag();
                    settleTo(target);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    settleTo(curItem);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void settleTo(int target) {
        target = Math.max(0, Math.min(target, adapter.getCount() - 1));
        boolean changed = target != curItem;
        curItem = target;
        populate();
        scrollTo(target * getWidth(), 0);
        if (listener != null) {
            if (changed) {
                listener.onPageSelected(target);
            }
            listener.onPageScrolled(target, 0f, 0);
        }
        setScrollState(SCROLL_STATE_IDLE);
        requestLayout();
    }

    private void pageScrolled(int scrollX) {
        int width = Math.max(1, getWidth());
        int position = scrollX / width;
        int offsetPixels = scrollX - position * width;
        if (listener != null) {
            listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        if (listener != null) {
            listener.onPageScrollStateChanged(newState);
        }
    }
}
