/*
 * Two-title switcher laid out in a row, with an underline drawn beneath the selected title. A
 * click on either title recolors both titles at once. A background thread then slides indicatorX
 * in 20 px steps, posting redraw messages to the handler, and after a 200 ms pause posts the
 * message that calls the matching listener method. dispatchDraw reads indicatorX, or the flag, to
 * place the line. setSelect and selectRight change the selection without animation or a listener
 * call.
 */
package com.welbevo.smart.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.widgets.widgetlistener.OnTitleClickListener;

@SuppressLint("ResourceAsColor")
public class MiddleTitleView extends LinearLayout {
	
    private String 			leftText;
    private String 			rightText;
    private float 			leftTextSize;
    private float 			rightTextSize;
    private int 			leftTextColor;
    private int 			rightTextColor;
    private int 			lineColor;
    private float 			lineWidth;
    private int 			indicatorMargin; // 左右两个标题之间的距离（像素）
    /**
     * Left x of the underline in pixels: 0 under the left title, the left title's width plus
     * indicatorMargin under the right one.
     */
    private int  indicatorX=0;
	private TextView 		leftView;
	private TextView 		rightView;
	private Paint linePaint; 
	/**
	 * When above 0, dispatchDraw pins the line under the right title and ignores indicatorX; a
	 * left click resets it to 0.
	 */
	private int flag = 0;
	
	private OnTitleClickListener		titleClickListener;
	
    /**
     * Created on the constructing thread's looper, so the worker threads' messages run there: 1
     * redraws, 2 calls OnLeftClick and 3 calls OnRightClick, each with a null view.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if( msg.what == 1 ) {
                invalidate();
            }else if( msg.what == 2 ) {
            	if(titleClickListener != null) {
            		titleClickListener.OnLeftClick(null);
            	}
            }else if( msg.what == 3 ) {
            	if(titleClickListener != null) {
            		titleClickListener.OnRightClick(null);
            	}
            }
        }
    };
	
	/**
	 * Creates the titles and linePaint; the other two constructors come here.
	 */
	public MiddleTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		linePaint = new Paint();
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MiddleTitleView);
		leftText = ta.getString(R.styleable.MiddleTitleView_leftText);
		rightText = ta.getString(R.styleable.MiddleTitleView_rightText);
		// The default is 16 sp in pixels; with a scaledDensity of 2 it is 32 px.
		leftTextSize = ta.getDimension(R.styleable.MiddleTitleView_leftTextSize, 16 * getResources().getDisplayMetrics().scaledDensity);
		rightTextSize = ta.getDimension(R.styleable.MiddleTitleView_rightTextSize, 16 * getResources().getDisplayMetrics().scaledDensity);
		leftTextColor = ta.getColor(R.styleable.MiddleTitleView_leftTextColor, Color.BLACK);
		rightTextColor = ta.getColor(R.styleable.MiddleTitleView_rightTextColor, Color.BLACK);
		lineColor = ta.getColor(R.styleable.MiddleTitleView_lineColor, Color.BLACK);
		lineWidth = ta.getDimension(R.styleable.MiddleTitleView_lineWidth, 1);
		indicatorMargin = (int) ta.getDimension(R.styleable.MiddleTitleView_indicatorMargin, 20);//转化成像素
		// Read as a dimension and truncated to an int, so any positive value of 1 px or more pins
		// the line.
		flag = (int) ta.getDimension(R.styleable.MiddleTitleView_flag, 0);

		// 初始化
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// 添加左边文字
		leftView = new TextView(context);
		leftView.setText(leftText);
		leftView.setTextColor(leftTextColor);
 		leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
 		leftView.setGravity(Gravity.CENTER);
 		LayoutParams leftLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
 		// This right margin is also the extra distance the indicator travels to reach the right
 		// title.
 		leftLayoutParam.setMargins(0, 0, indicatorMargin, 0);
 		leftView.setLayoutParams(leftLayoutParam);
		addView(leftView);
		// 添加右边文字
		rightView = new TextView(context);
		rightView.setText(rightText);
		rightView.setTextColor(rightTextColor);
 		rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
 		rightView.setGravity(Gravity.CENTER);
 		LayoutParams rightLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
 		rightView.setLayoutParams(rightLayoutParam);
		addView(rightView);
		
		// 绑定点击事件
        rightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leftView.setTextColor(Color.parseColor("#afffffff"));
				rightView.setTextColor(Color.WHITE);
				
				new Thread(new Runnable() {
					public void run() {
					    // Steps can overshoot the target: a left width of 105 and a margin of 20
					    // give a target of 125, and the loop stops at 140.
					    while(indicatorX < leftView.getWidth()+indicatorMargin) {
					    	indicatorX = indicatorX + 20;
		                    handler.sendEmptyMessage(1);
		                    try{
		                        Thread.sleep(10);
		                    }catch (Exception e) {}
					    }
						try{
	                        Thread.sleep(200);
							}catch (Exception e){}
			             		// The right callback comes about 200 ms after the slide ends;
			             		// repeated clicks start more threads that each fire it.
			             		handler.sendEmptyMessage(3);

					}
				}).start();

			}
		});
		
        leftView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.parseColor("#afffffff"));
				flag = 0;
				
				new Thread(new Runnable() {
					public void run() {
						// Counts down by 20, so a start that is not a multiple of 20 ends below 0,
						// e.g. 125 ends at -15.
						while(indicatorX > 0) {
					    	indicatorX = indicatorX - 20;
		                    handler.sendEmptyMessage(1);
		                    try{
		                        Thread.sleep(10);
		                    }catch (Exception e) {}
					    }
						try{
	                           Thread.sleep(200);
		                	}catch (Exception e){}
			             		handler.sendEmptyMessage(2);
					}
				}).start();
			}
		});
		
	}
	
	public MiddleTitleView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	public MiddleTitleView(Context context) {
		this(context, null);
	}
	
	/**
	 * A positive value pins the line under the right title until the next left click.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	/**
	 * performClick runs the same listener as a tap, including the slide and the delayed callback.
	 */
	public void clickLeft() {
		if(leftView != null) {
			leftView.performClick();
		}
	}
	
	public void clickRight() {
		if(rightView != null) {
			rightView.performClick();
		}
	}
	
	public void setOnTitleClickListener(OnTitleClickListener listener) {
		titleClickListener = listener;
	}
	
	/**
	 * Jumps straight to the right title without a slide or listener call; before layout the left
	 * width is 0, so indicatorX becomes just indicatorMargin.
	 */
	public void selectRight() {
		leftView.setTextColor(Color.parseColor("#afffffff"));
		rightView.setTextColor(Color.WHITE);
        indicatorX = leftView.getWidth()+indicatorMargin;
        handler.sendEmptyMessage(1);
	}
	
	// 游标
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);//先绘制子控件，再在其上绘制游标
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(4);
		if(flag>0) {
			canvas.drawLine(leftView.getWidth()+indicatorMargin, this.getHeight()-10, rightView.getWidth()+leftView.getWidth()+indicatorMargin, this.getHeight()-10, linePaint);
		}else {
			canvas.drawLine(indicatorX, this.getHeight()-10, leftView.getWidth()+indicatorX, this.getHeight()-10, linePaint);
		}
	}
	
	/**
	 * @param select 设置被选中的菜单项
	 */
	public void setSelect(int select) {
		if(select == 0) {
			leftView.setTextColor(Color.WHITE);
			rightView.setTextColor(Color.parseColor("#afffffff"));
			indicatorX = 0;
		}else {
			leftView.setTextColor(Color.parseColor("#afffffff"));
			rightView.setTextColor(Color.WHITE);
	        indicatorX = leftView.getWidth()+indicatorMargin;
		}
		
	}
	
}
