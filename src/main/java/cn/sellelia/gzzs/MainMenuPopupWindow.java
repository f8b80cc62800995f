/*
 * Builds the bottom popup menu from the main_menu layout, hides the clear-cache button and hands
 * the other action buttons the caller's click listener. The cancel button, or a tap released above
 * the pop_layout panel, dismisses it.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class MainMenuPopupWindow extends PopupWindow {

	private Button mUpdate;
	private Button reLoad;
	private Button clearCache;
	private Button mCloseBtn;
	private Button logOffBtn;
	private Button mBack;
	private View mMenuView;
	/**
	 * itemsOnClick receives every action click; this class only dismisses the popup for the cancel
	 * button and outside taps.
	 */
	public MainMenuPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.main_menu, null);
		mUpdate = (Button) mMenuView
				.findViewById(R.id.menu_update_btn);
		reLoad = (Button) mMenuView.findViewById(R.id.menu_reload_btn);
		clearCache = (Button) mMenuView.findViewById(R.id.menu_clearCache_btn);
		mCloseBtn = (Button) mMenuView.findViewById(R.id.menu_close_btn);
		logOffBtn = (Button) mMenuView.findViewById(R.id.menu_logoff_btn);
		mBack = (Button) mMenuView.findViewById(R.id.menu_back_btn);
		// The button is hidden but still wired to the listener below.
		clearCache.setVisibility(View.GONE);
		//取消按钮
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		mUpdate.setOnClickListener(itemsOnClick);
		reLoad.setOnClickListener(itemsOnClick);
		clearCache.setOnClickListener(itemsOnClick);
		mCloseBtn.setOnClickListener(itemsOnClick);
		logOffBtn.setOnClickListener(itemsOnClick);
		// 设置MainMenuPopupWindow的View
		this.setContentView(mMenuView);
		// 设置MainMenuPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置MainMenuPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置MainMenuPopupWindow弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置MainMenuPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置MainMenuPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// Compares each touch's y with the top of pop_layout, both in this view's coordinates.
		// With a top of 400, a release at y 250 dismisses and one at 500 does not.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Consumes every touch on the view, whether or not it dismisses.
				return true;
			}
		});
		
		
	}

}
