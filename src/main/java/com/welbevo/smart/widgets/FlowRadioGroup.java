/*
 * Radio group that lays its visible children out left to right and wraps to a new row when the
 * next one would run past the width less 20 px. onMeasure walks the children to count rows and get
 * the height, and onLayout repeats the same walk to place each child, both with fixed gaps of 30
 * px across and 15 px down. Row height comes from whichever child is being handled, so rows are
 * assumed to be equal in height. onLayout reuses the sizes that onMeasure obtained.
 */
package com.welbevo.smart.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {


    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the width it is offered as is and derives only the height; with no visible children the
     * height stays at 30.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 限定的宽
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int childsCount = getChildCount();
        int horizontalSpace = 30;
        int verticalSpace = 15;
        // 最终需要绘制成的高
        int resultHeight = 30;
        // 当前行已占用的宽度
        int curLineX = 0;
        // 当前行的序号
        int lineIndex = 0;

        // 遍历所有子控件
        for (int i = 0; i < childsCount; i++) {
            // Each child is measured with spec 0, that is UNSPECIFIED, so it takes its natural
            // size whatever the group's width.
            View childView = getChildAt(i);
            // 非gone状态下，才需要进行布局
            if (childView.getVisibility() != GONE) {
                // 测量
                childView.measure(0, 0);
                // 分别得到子控件的宽和高
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();

                curLineX += childWidth + horizontalSpace;
                int lineHeight = childHeight + verticalSpace;
                // Height is recomputed from the current row count and this child's height, so the
                // last visible child decides it; e.g. three rows of 40 px children give 3 * 55 =
                // 165.
                resultHeight = lineIndex * lineHeight + lineHeight;
                int maxLineWidth = width - 20;

                // 超宽的情况，需要换行
                if (curLineX > maxLineWidth) {
                    // A first child that is already too wide stays on row 0 rather than leaving an
                    // empty row above it.
                    if (i != 0) {
                        lineIndex++;
                    }
                    // 本身太宽，按可用宽度计算
                    if (childWidth >= width) {
                        // The clamp affects only the running row width, not the child's measured
                        // size. Example: width 500, children 200 wide: the running width goes 230,
                        // 460, then 690 > 480, so row 1 starts at 230.
                        childWidth = maxLineWidth;
                    }
                    curLineX = childWidth + horizontalSpace;
                    resultHeight = lineIndex * lineHeight + lineHeight;
                }
            }
        }
        // Reports the offered width even for an UNSPECIFIED width spec, where that size may be 0.
        setMeasuredDimension(width, resultHeight);
    }

    /**
     * 对子控件进行布局，从左到右排列，放不下时换行
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // 子控件总数
        int childCount = getChildCount();
        int horizontalSpace = 30;
        int verticalSpace = 15;
        // 父容器中可放置控件的范围宽度
        int measureWidth = r - l;
        // 当前控件的右边x坐标
        int curLineX = 0;
        // 当前行的序号
        int lineIndex = 0;

        // 判断每个控件的位置，然后放置该控件：layout。
        for (int i = 0; i < childCount; i++) {
            // The walk matches onMeasure, so rows here line up with the height it reported.
            View child = getChildAt(i);
            // 非gone状态下，才需要进行布局
            if (child.getVisibility() != View.GONE) {
                // 分别得到子控件的宽和高
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // The gap sits on the left of each child: curLineX is the child's right edge, so a
                // 100 px first child spans 30 to 130 and the next one starts at 160.
                int step = childWidth + horizontalSpace;
                curLineX += step;
                int lineHeight = childHeight + verticalSpace;
                // Children are bottom-aligned to their row, which leaves the 15 px gap above each
                // row.
                int lineBottom = lineIndex * lineHeight + lineHeight;

                // 换行情况，需要重新设定curLineX和所在行
                if (curLineX >= measureWidth - 20) {
                    // On a wrap the child starts the next row at x = 30 plus its width, except the
                    // first child, which stays on row 0.
                    if (i != 0) {
                        lineIndex++;
                    }
                    lineBottom = lineIndex * lineHeight + lineHeight;
                    curLineX = step;
                }

                // 放置当前控件
                child.layout(curLineX - childWidth, lineBottom - childHeight, curLineX,
                        lineBottom);
            }
        }
    }
}
