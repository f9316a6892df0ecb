/*
 * Builds a horizontal tab strip from a ViewPager whose adapter is cast to SimpleTabBarAdapter.
 * setupWithViewPager replaces the children with one equal-width tab per page, and clicking a tab
 * sets the pager's current item. The pager's page-selected callback calls selectTab, which records
 * the position, dims the other tabs and invalidates the bar. dispatchDraw then paints a line under
 * the selected tab, after the children, in that page's text colour. Because dispatchDraw reads
 * mViewPager's adapter whenever a selected child exists, tabs must only come from
 * setupWithViewPager.
 */
package customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager whose adapter is a {@link SimpleTabBarAdapter}.
 * Each tab shows the page's icon and title in the adapter's colours; clicking a tab shows its
 * page, and the tab of the page shown is marked with a line under it.
 */
public class SimpleTabBar extends LinearLayout {

    private final Paint mIndicatorPaint = new Paint();
    /**
     * Indicator thickness in pixels, converted from 2dp at construction; at a display density of 3
     * it is 6 px.
     */
    private final int mIndicatorHeight;
    private ViewPager mViewPager;
    /**
     * Index of the child tab that gets the line; it stays 0 until selectTab runs.
     */
    private int mSelectedPosition;

    public SimpleTabBar(Context context) {
        this(context, null);
    }

    public SimpleTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mIndicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    /**
     * Builds one tab per page of the pager's adapter and keeps the tabs and the pager in step.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // The cast throws if the adapter is of another type, and a null adapter fails at getCount
        // below.
        SimpleTabBarAdapter adapter = (SimpleTabBarAdapter) viewPager.getAdapter();
        // Clearing first makes a repeat call rebuild the tabs instead of appending to them.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Width 0 with weight 1 splits the bar's width equally; four tabs in 400 px get 100 px
            // each.
            addView(createTab(adapter, i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the current page at once, since onPageSelected only fires on later changes.
        selectTab(viewPager.getCurrentItem());
    }

    private View createTab(SimpleTabBarAdapter adapter, final int position) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setBackgroundColor(ContextCompat.getColor(context, adapter.getColorResource(position)));
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        tab.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageResource(adapter.getIconResource(position));
        tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(adapter.getPageTitle(position));
        title.setTextColor(ContextCompat.getColor(context, adapter.getTextColorResource(position)));
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the pager; the highlight follows through the page-change listener
                // registered in setupWithViewPager.
                mViewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        mSelectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            // Unselected tabs are drawn at half opacity, and setSelected lets state-based
            // backgrounds or drawables react as well.
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the children first puts the line on top of the bottom edge of the tabs.
        super.dispatchDraw(canvas);
        View tab = getChildAt(mSelectedPosition);
        // getChildAt returns null for a position with no tab, for example before any tabs exist,
        // and then no line is drawn.
        if (tab != null) {
            SimpleTabBarAdapter adapter = (SimpleTabBarAdapter) mViewPager.getAdapter();
            mIndicatorPaint.setColor(ContextCompat.getColor(getContext(), adapter.getTextColorResource(mSelectedPosition)));
            // The line spans the tab's left and right edges and the bottom mIndicatorHeight pixels
            // of the bar.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
