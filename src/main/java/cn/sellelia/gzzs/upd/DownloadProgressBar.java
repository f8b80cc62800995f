package cn.sellelia.gzzs.upd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条：默认横向样式的ProgressBar
 */
public class DownloadProgressBar extends ProgressBar {

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
