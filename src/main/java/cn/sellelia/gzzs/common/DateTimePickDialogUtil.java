/*
 * Turns an EditText into a date field. Each tap builds a Calendar from the field's text or the
 * fallback string, then opens a DatePicker dialog at that day. On confirm the chosen day is
 * written back.
 */
package cn.sellelia.gzzs.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.sellelia.gzzs.R;

/** Date picker dialog for a date field: opens on a tap and writes yyyy-MM-dd. */
public class DateTimePickDialogUtil {

	/**
	 * 点击 field 弹出日期选择框（common_datetime），初值为框中已有的日期，否则为 initDateTime
	 * （yyyy年MM月dd日 HH:mm）；确定后写入 yyyy-MM-dd。type 由调用方传入，只选日期。
	 */
	public static void initDateTime(final Activity activity, final EditText field, final String initDateTime, int type) {
		// 触摸时不先取焦点，第一次点击即弹出
		field.setFocusableInTouchMode(false);
		field.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.getInstance starts at now, which stays if neither parse succeeds,
				// including when initDateTime is null.
				Calendar c = Calendar.getInstance();
				try {
					String text = field.getText().toString();
					if (text.length() > 0) {
						// Existing text is read in the same yyyy-MM-dd form the dialog writes, so
						// reopening resumes at the last choice.
						c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text));
					} else {
						c.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).parse(initDateTime));
					}
				} catch (Exception e) {
					// 解析不了时用今天
				}
				View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
				final DatePicker picker = (DatePicker) view.findViewById(R.id.datepicker);
				// No change listener is set; the picker is read only when confirm is pressed.
				picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
				new AlertDialog.Builder(activity).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months run 0 to 11, so month 2 is written as "03". Zero
						// padding keeps the yyyy-MM-dd shape that the parser above expects.
						field.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1,
								picker.getDayOfMonth()));
					}
				}).setNegativeButton("取消", null).show();
			}
		});
	}
}
