package co.rentenor.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.Serializable;

/**
 * Base activity with shorthand view lookups; context, rs and handler are null until onCreate has
 * run.
 */
public abstract class Basev4Activity extends FragmentActivity {	
	protected Context context;
	protected Resources rs;
	protected Handler handler;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		rs = getResources();
		handler = new Handler();
	}
	
	/**
	 * Must be called before setContentView, because requestWindowFeature throws once content has
	 * been added.
	 */
	public void setFullscreenNoTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	
	public void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}
	public void showToastShort(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Return LinearLayout by id
	 * @param id 
	 */ 
	protected LinearLayout getLinearLayout(int id) {
		// Each typed getter returns null when no view has this id, and throws ClassCastException
		// when the view is of another type.
		return (LinearLayout) findViewById(id);
	}
	
	/**
	 * Return RelativeLayout by id
	 * @param id 
	 */
	protected RelativeLayout getRelativeLayout(int id) {
		return (RelativeLayout) findViewById(id);
	}
	
	/**
	 * Return FrameLayout by id
	 * @param id 
	 */
	protected FrameLayout getFrameLayout(int id) {
		return (FrameLayout) findViewById(id);
	}
	
	/**
	 * Return TableLayout by id
	 * @param id 
	 */
	protected TableLayout getTableLayout(int id) {
		return (TableLayout) findViewById(id);
	}
		
	
	/**
	 * Return View by its R.id.name
	 * @param name 
	 */
	protected View getViewByName(String name) {
		// getIdentifier returns 0 for an unknown name, so this returns null rather than looking up
		// id 0.
		int id = rs.getIdentifier(name, "id", getPackageName());
		return id == 0?null:findViewById(id);
	}
	
	/**
	 * Return TextView by id
	 * @param id 
	 */
	protected TextView getTextView(int id) {
		return  (TextView) findViewById(id);		
	}
	
	/**
	 * Set TextView text by id
	 * @param id, strId 
	 */
	protected TextView setTextViewText(int id, int strId) {
		// strId must be a string resource; rs.getString throws when it is not found.
		return setTextViewText(id, rs.getString(strId));
	}
	
	/**
	 * Set TextView text by id
	 * @param id, str 
	 */
	protected TextView setTextViewText(int id, String str) {
		// When the id is missing, no text is set and null is returned.
		TextView tv = getTextView(id);
		if(tv != null)
			tv.setText(str);
		return tv;
	}
	
	/**
	 * Set Button text by id
	 * @param id, text 
	 */
	protected Button setButtonText(int id, String text) {
		// The id must name a view in the current layout, because btn is used without a null check.
		Button btn = getButton(id);
		btn.setText(text);
		return btn;
	}
	
	/**
	 * Return Button by id
	 * @param id 
	 */
	protected Button getButton(int id) {
		return (Button) findViewById(id);
	}
	
	/**
	 * Return CheckBox by id
	 * @param id 
	 */
	protected CheckBox getCheckBox(int id) {
		return (CheckBox) findViewById(id);
	}
	
	/**
	 * Return EditText by id
	 * @param id
	 */
	protected EditText getEditText(int id) {
		return (EditText) findViewById(id);
	}
	
	/**
	 * Return EditText String by id
	 * @param id
	 */
	protected String getEditTextString(int id) {
		// The id must name an EditText in the current layout, because the result is used without a
		// null check.
		return getEditText(id).getText().toString();
	}
	
	/**
	 * Set EditText String by id
	 * @param id,str
	 */
	protected EditText setEditTextString(int id, String str) {
		EditText et = getEditText(id);
		if(et != null)
			et.setText(str);
		return et;
	}
	
	/**
	 * Return Spinner by id
	 * @param id 
	 */
	protected Spinner getSpinner(int id) {
		return (Spinner) findViewById(id);
	}
	
	/**
	 * Return GridView by id
	 * @param id 
	 */
	protected GridView getGridView(int id) {
		return (GridView) findViewById(id);
	}
	
	/**
	 * Return ListView by id
	 * @param id 
	 */
	protected ListView getListView(int id) {
		return (ListView) findViewById(id);
	}

	/**
	 * Return ProgressBar by id
	 * @param id 
	 */
	protected ProgressBar getProgressBar(int id) {
		return (ProgressBar) findViewById(id);
	}
	
	/**
	 * Return RadioButton by id
	 * @param id 
	 */
	protected RadioButton getRadioButton(int id) {
		return (RadioButton) findViewById(id);
	}
	
	/**
	 * Return RadioGroup by id
	 * @param id 
	 */
	protected RadioGroup getRadioGroup(int id) {
		return (RadioGroup) findViewById(id);
	}
	
	/**
	 * Return SeekBar by id
	 * @param id 
	 */
	protected SeekBar getSeekBar(int id) {
		return (SeekBar) findViewById(id);
	}
	
	/**
	 * Return ToggleButton by id
	 * @param id 
	 */
	protected ToggleButton getToggleButton(int id) {
		return (ToggleButton) findViewById(id);
	}
	
	/**
	 * Return RatingBar by id
	 * @param id 
	 */
	protected RatingBar getRatingBar(int id) {
		return (RatingBar) findViewById(id);
	}
	
	/**
	 * Return ExpandableListView by id
	 * @param id 
	 */
	protected ExpandableListView getExpandableListView(int id) {
		return (ExpandableListView) findViewById(id);
	}
	
	/**
	 * Return ScrollView by id
	 * @param id 
	 */
	protected ScrollView getScrollView(int id) {
		return (ScrollView) findViewById(id);
	}
	
	/**
	 * Return ImageView by id
	 * @param id 
	 */
	protected ImageView getImageView(int id) {
		return (ImageView) findViewById(id);
	}
	
	/**
	 * Return ImageButton by id
	 * @param id 
	 */
	protected ImageButton getImageButton(int id) {
		return (ImageButton) findViewById(id);
	}
	
	/**
	 * Return WebView by id
	 * @param id 
	 */
	protected WebView getWebView(int id) {
		return (WebView) findViewById(id);
	}
	
	/**
	 * Return SurfaceView by id
	 * @param id 
	 */
	protected SurfaceView getSurfaceView(int id) {
		return (SurfaceView) findViewById(id);
	}

	/**
	 * Show Views by id
	 * @param var_ids 
	 */
	public void showViews(int ...var_ids) {
		// Ids not found in the current layout are skipped.
		for(int v:var_ids)
			if(findViewById(v)!=null)
				findViewById(v).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Show Views
	 * @param var_views 
	 */
	public void showViews(View ...var_views) {
		for(View v:var_views)
			if(v!=null)
				v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hide Views by id
	 * @param var_ids 
	 */
	public void hideViews(int ...var_ids) {
		// INVISIBLE still takes up layout space, unlike GONE.
		for(int v:var_ids)
			if(findViewById(v)!=null)
				findViewById(v).setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Hide Views
	 * @param var_views 
	 */
	public void hideViews(View ...var_views) {
		for(View v:var_views)
			if(v!=null)
				v.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Add a fragment without any argument
	 * @param fragment, layout_id 
	 */
	protected Basev4Fragment showFragment(Basev4Fragment fragment, int layout_id) {
		// replace removes any fragment already in layout_id. commit runs later, not at once, and
		// throws if called after the activity state is saved.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
        ft.replace(layout_id, fragment);
        ft.commit();	
        return fragment;
	}
	
	
	/**
	 * Add a fragment with some argument
	 * @param fragment, layout_id, key, value 
	 */
	protected Basev4Fragment showFragment(Basev4Fragment fragment, int layout_id, String key, Serializable value) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
        Bundle args = new Bundle();
        args.putSerializable(key, value);
        // Arguments must be set before the fragment is added; they hold one entry under key.
        fragment.setArguments(args);
        
        ft.replace(layout_id, fragment);
        ft.commit();	
        return fragment;
	}
	
	/**
	 * Add a fragment with some argument
	 * @param fragment, layout_id, args 
	 */
	protected Basev4Fragment showFragment(Basev4Fragment fragment, int layout_id, Bundle args) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
        // args becomes the fragment's whole argument bundle and must be set before the fragment is
        // added.
        fragment.setArguments(args);
        ft.replace(layout_id, fragment);
        ft.commit();	
        return fragment;
	}
}
