/*
 * Builds a drop-down "more" menu whose rows depend on the type passed to the constructor. Items
 * are first collected as key and name pairs in a JSONArray: "browser" gives a single refresh row,
 * "index" gives four rows, and any other type gives none. Each pair becomes a 48dp row with an
 * icon and a label, followed by a thin divider. A click routes the row's key to
 * ShowMsgActivity.main or MainActivity.instance and then closes the popup. showPopupWindow toggles
 * the menu below an anchor view.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sellelia.gzzs.common.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**  
* <p>Description: 更多 弹窗</p>  
*/
public class SysMorePopWindow extends PopupWindow{
	private View conentView;
	
	@SuppressWarnings("deprecation")
	public SysMorePopWindow(final Activity context,final String type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the rows are added to its re_menulist container below.
		conentView = inflater.inflate(R.layout.popupwindow_add, null);
		LinearLayout parentLayout = (LinearLayout)conentView.findViewById(R.id.re_menulist);
		Resources resource=context.getBaseContext().getResources();  
		JSONArray jsonlist = new JSONArray();
		try {
			// Only the values "browser" and "index" add items, so the order of the puts is the
			// order of the rows on screen.
			if(type.equals("browser")){
				JSONObject json = new JSONObject();
				json.put("key", "refresh");
				json.put("name", "刷新");
				jsonlist.put(json);
			}
			if(type.equals("index")){
				JSONObject json3 = new JSONObject();
				json3.put("key", "index_update");
				json3.put("name", "检查更新");
				jsonlist.put(json3);
				
				JSONObject json4 = new JSONObject();
				json4.put("key", "index_reload");
				json4.put("name", "重载首页");
				jsonlist.put(json4);
				
				JSONObject json2 = new JSONObject();
				json2.put("key", "index_clearcache");
				json2.put("name", "清理缓存");
				jsonlist.put(json2);
				
				JSONObject json5 = new JSONObject();
				json5.put("key", "index_exit");
				json5.put("name", "退出");
				jsonlist.put(json5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed read leaves key and name empty, giving a blank row whose clicks match no branch
		// and only dismiss.
		for(int i=0; i<jsonlist.length();i++){
			String key = "";
			String name = "";
			try {
				JSONObject jsons = (JSONObject)jsonlist.get(i);
				key = jsons.getString("key");
				name = jsons.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
			//添加菜单
			ImageView imgv = new ImageView(context);
			// The icon is 30dp square, placed 13dp from the left edge, and the label starts at
			// 63dp so it clears the icon.
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					Utils.dip2px(context,30),Utils.dip2px(context,30));
			params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			params2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			params2.setMargins(Utils.dip2px(context,13), 0, 0, 0);
			imgv.setLayoutParams(params2);
			imgv.setImageResource(R.drawable.ofm_photo_icon);
			
			TextView textv = new TextView(context);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			params3.setMargins(Utils.dip2px(context,63), 0, 0, 0);
			textv.setLayoutParams(params3);
			textv.setText(name);
			textv.setTextColor(resource.getColor(R.color.text_menucolor));
			textv.setTextSize(16);
			
			RelativeLayout layout = new RelativeLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(context,48));
			layout.setLayoutParams(params);
			layout.setBackgroundColor(resource.getColor(R.color.common_top_bar_black));
			layout.addView(imgv);
			layout.addView(textv);
			// The loop variable is copied to a final local so the anonymous listener can capture
			// it.
			final String key1 = key;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The static activity references are read at click time, so the matching
					// activity must still be set when the row is tapped.
					if(key1.equals("refresh")){
						ShowMsgActivity.main.reFreshPage();
					}else if(key1.equals("copy")){
						ShowMsgActivity.main.opCopy();
					}else if(key1.equals("browseropen")){
						ShowMsgActivity.main.browserOpen();
					}else if(key1.equals("clearcache")){
						ShowMsgActivity.main.clearCache();
					}else if(key1.equals("update")){
						ShowMsgActivity.main.openUpdate();
					}else if(key1.equals("exit")){
						ShowMsgActivity.main.finish();
					}else if(key1.equals("index_update")){
						MainActivity.instance.openUpdate();
					}else if(key1.equals("index_reload")){
						MainActivity.instance.openReloadIndex();
					}else if(key1.equals("index_clearcache")){
						MainActivity.instance.openClearcache();
					}else if(key1.equals("index_exit")){
						MainActivity.instance.openExit();
					}
					// Every click closes the popup, including one whose key matches no branch.
					dismiss();
				}
			});
			
			// A 0.3dp divider follows each row, so the last row is also followed by one.
			View view = new View(context);
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(context,0.3f));
			view.setBackgroundColor(resource.getColor(R.color.view_menucolor));
			view.setLayoutParams(params4);
			
			parentLayout.addView(layout);
			parentLayout.addView(view);
		}
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Together with the background drawable set below, this lets a tap outside the menu or the
		// Back key close it.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 点back键和其他地方弹出框消失
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
	}
	/**
	 * Toggles: shows the menu directly below the anchor with no offset, or hides it when it is
	 * already open.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 弹出窗体可点击
			this.showAsDropDown(parent,0,0);
		} else {
			this.dismiss();
		}
	}
	
}
