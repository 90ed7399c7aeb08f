// Stand-in for the JPagerSlidingTabStrip library's dot indicator (not served): one dot per page of the bound
// ViewPager, the current page's dot in its own colour. Of the style setters, b sets the current dot's colour,
// c(int) the other dots' colour, j the distance between dots and r the dot radius (pixels); a, p, c(boolean),
// d and q are accepted and change nothing here.
package april.yun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class JPagerSlidingTabStrip extends View {
    private final TabStyleDelegate delegate = new TabStyleDelegate();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public JPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    public TabStyleDelegate getTabStyleDelegate() {
        return delegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        int step = 2 * delegate.radius + delegate.gap;
        float x = (getWidth() - (count * step - delegate.gap)) / 2f + delegate.radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? delegate.currentColor : delegate.color);
            canvas.drawCircle(x + i * step, getHeight() / 2f, delegate.radius, paint);
        }
    }

    public class TabStyleDelegate {
        private int currentColor = Color.WHITE;
        private int color = Color.GRAY;
        private int gap = 20;
        private int radius = 8;

        public TabStyleDelegate a(boolean value) {
            return this;
        }

        public TabStyleDelegate p(int value) {
            return this;
        }

        public TabStyleDelegate c(boolean value) {
            return this;
        }

        public TabStyleDelegate d(int value) {
            return this;
        }

        public TabStyleDelegate q(int value) {
            return this;
        }

        public TabStyleDelegate b(int currentColor) {
            this.currentColor = currentColor;
            return this;
        }

        public TabStyleDelegate c(int color) {
            this.color = color;
            return this;
        }

        public TabStyleDelegate j(int gap) {
            this.gap = gap;
            return this;
        }

        public TabStyleDelegate r(int radius) {
            this.radius = radius;
            return this;
        }
    }
}
