/*
 * Activity that shows the activity_register_clause layout. Its base Context is replaced through
 * LanguageUtil.attachBaseContext, and LanguageUtil.setLanguage runs on the application context
 * before the layout is set.
 */
package cn.com.torreren.land;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.com.torreren.R;
import cn.com.torreren.util.LanguageUtil;

public class RegisterClauseActivity extends AppCompatActivity {


    /**
     * Builds the Intent that starts this activity, with pageId stored under the key page_id.
     */
    public static final Intent newIntent(Context packageContext, String pageId) {
        Intent intent = new Intent (packageContext, RegisterClauseActivity.class);
        intent.putExtra ("page_id", pageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        LanguageUtil.setLanguage (this.getApplicationContext ());
        setContentView (R.layout.activity_register_clause);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LanguageUtil.attachBaseContext (newBase);
        super.attachBaseContext (context);
    }


}
