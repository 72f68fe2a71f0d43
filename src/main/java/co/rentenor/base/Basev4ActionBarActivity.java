/*
 * Base activity whose onCreate stores itself, its resources and a Handler in fields; subclasses
 * see null there until super.onCreate runs.
 */
package co.rentenor.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

public class Basev4ActionBarActivity extends ActionBarActivity {
	protected Context context;
	protected Resources rs;
	protected Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		rs = getResources();
		// The no-argument Handler binds to the calling thread's Looper, here the thread running
		// onCreate.
		handler = new Handler();
	}
}
