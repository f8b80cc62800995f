/*
 * Lays children out in the corner chosen by position. Child 0 is the toggle; the others start GONE
 * and are placed on a quarter circle of radius pixels around it. Every child uses this view as its
 * click listener, so a tap on any child flips the open state, and a tap on an item also reports
 * its index.
 */
package cn.sellelia.gzzs.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import cn.sellelia.gzzs.R;

/**
 * Arc menu: the first child sits in a corner (styleable AreMenu position) and opens or closes the
 * other children, which are laid on a quarter arc of the given radius around it.
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {
	/**
	 * Corner codes for the position attribute; any other value leaves the children in the top-left
	 * arrangement.
	 */
	private static final int LEFT_TOP = 0, LEFT_BOTTOM = 1, RIGHT_TOP = 2, RIGHT_BOTTOM = 3;
	private int position;
	/**
	 * In pixels; defaults to 100dp converted for the display density.
	 */
	private int radius;
	private boolean open = false;
	private onMenuItemClickListener onMenuItemClickListener;

	/** 菜单项点击回调，position 为菜单项在布局中的序号（从 1 起） */
	public interface onMenuItemClickListener {
		void onclick(View view, int position);
	}

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AreMenu);
		position = a.getInt(R.styleable.AreMenu_position, RIGHT_BOTTOM);
		radius = a.getDimensionPixelSize(R.styleable.AreMenu_radius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
		a.recycle();
	}

	public void setOnMenuItemClickListener(onMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children present at inflation get the listener and start hidden.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
			if (i > 0) {
				getChildAt(i).setVisibility(GONE);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 收起的菜单项也量出大小，展开时位置不变
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		// The view's own size comes from the measure specs, not from its children, so it needs
		// room for radius plus an item.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			int cl = 0, ct = 0;
			if (i > 0) {
				// 菜单项从竖直方向到水平方向均分在四分之一圆弧上
				double angle = count > 2 ? Math.PI / 2 / (count - 2) * (i - 1) : 0;
				// Example with count 4 (the toggle plus three items): the step is PI/4. Item 1
				// sits at angle 0 (cl 0, ct radius), item 2 at 45 degrees and item 3 at 90 degrees
				// (cl radius, ct 0). A single item gets angle 0.
				cl = (int) (radius * Math.sin(angle));
				ct = (int) (radius * Math.cos(angle));
			}
			// Offsets are measured from the top-left; bottom and right corners mirror them against
			// the view's measured size.
			if (position == LEFT_BOTTOM || position == RIGHT_BOTTOM) {
				ct = getMeasuredHeight() - ch - ct;
			}
			if (position == RIGHT_TOP || position == RIGHT_BOTTOM) {
				cl = getMeasuredWidth() - cw - cl;
			}
			child.layout(cl, ct, cl + cw, ct + ch);
		}
	}

	/** 主按钮展开或收起；点菜单项先收起再回调 */
	@Override
	public void onClick(View v) {
		// Items are visible only while the menu is open, so a tap on an item always closes the
		// menu before the callback runs.
		open = !open;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(open ? VISIBLE : GONE);
		}
		int index = indexOfChild(v);
		// Index 0 is the toggle and gets no callback.
		if (index > 0 && onMenuItemClickListener != null) {
			onMenuItemClickListener.onclick(v, index);
		}
	}
}
