/*
 * Hands the title and message extras of its launching intent, either of which may be null if
 * absent, to Presentation.showPopup as soon as it is created.
 */
package jp.welvivo.pushsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows a push's title and message in a popup; its Ok button closes this activity
 */
public class PopupProxyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Presentation.showPopup(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
	}
}
