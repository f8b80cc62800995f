/*
 * Opens an empty activity with no title bar and no content view.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class ChatMainActivityNull extends Activity{
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
}
