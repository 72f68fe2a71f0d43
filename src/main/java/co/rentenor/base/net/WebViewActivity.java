/*
 * Shows a web page or locally stored HTML inside the app. The activity reads its settings from
 * intent extras and sets up the action bar. It adds a WebViewFragment on first creation when the
 * uri is non-blank, and otherwise finishes. The fragment picks a loading path from the uri: it
 * downloads and unpacks a remote .zip, unpacks a local .zip unless an index.html sits beside it,
 * and loads anything else directly. Worker threads report back through a main-thread Handler, and
 * every load ends in setWebview.
 */
package co.rentenor.base.net;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.rentenor.base.R;
import co.rentenor.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class WebViewActivity extends ActionBarActivity{

	private String uri;
	private String title;
	private boolean isShowMenu;
	private boolean shouldOverrideUrlLoading;
	
	private boolean displayShowHomeEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		
		displayShowHomeEnabled = intent.getBooleanExtra("display_show_home_enabled", true);
		actionBar.setDisplayShowHomeEnabled(displayShowHomeEnabled);
		
		// -1 marks a missing extra; only positive resource ids reach setIcon, so 0 leaves the
		// default icon.
		int icon = intent.getIntExtra("action_bar_icon", -1);
		if (icon > 0) {
			actionBar.setIcon(icon);
		} 
		
		uri = intent.getStringExtra("uri");
		title = intent.getStringExtra("title");
		isShowMenu = intent.getBooleanExtra("show_menu", false);
		shouldOverrideUrlLoading = intent.getBooleanExtra("should_override_urlLoading", false);
		
		actionBar.setTitle(title);
		
		// A blank or missing uri gives the fragment nothing to load, so the activity closes
		// instead of showing an empty page.
		if (StringUtils.isNotBlank(uri)) {
			WebViewFragment webViewFragment = new WebViewFragment();
			Bundle args = new Bundle();
			args.putString("uri", uri);
			args.putBoolean("should_override_urlLoading", shouldOverrideUrlLoading);
			webViewFragment.setArguments(args);
			// Only on first creation; after recreation the fragment manager restores the fragment
			// added earlier, and adding again would stack a second one.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, webViewFragment).commit();
			}
		} else {
			this.finish();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (isShowMenu) {
			getMenuInflater().inflate(R.menu.act_web_view, menu);
		}
		return true;
	}

	/**
	 * Up closes the screen; the browser item hands the extra's uri to whatever app handles
	 * ACTION_VIEW. Every item is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			this.finish();
		} else if (itemId == R.id.mi_open_with_browser) {
			Intent intent= new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri netUrl= Uri.parse(uri);  
			intent.setData(netUrl);
			startActivity(intent);
		}
		return true;
	}
	
	public static class WebViewFragment extends Fragment {
		
		private final String TAG = "WebViewActivity$WebViewFragment";
		
		private WebView webView;
		private ProgressBar progressBar;
		private TextView loadingTextView;
		private View rootView;
		private boolean shouldOverrideUrlLoading;
		

		public WebViewFragment() {
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_webview, container, false);
			// Created on the main thread during onCreateView, so the runnables the worker threads
			// post to it run there and may touch views.
			final Handler handler = new Handler();
			
			webView = (WebView) rootView.findViewById(R.id.webview);
			progressBar =  (ProgressBar) rootView.findViewById(R.id.pb_progress);
			loadingTextView = (TextView) rootView.findViewById(R.id.tv_loading);
			Bundle bundle = getArguments();
			if (bundle != null) {
				shouldOverrideUrlLoading = bundle.getBoolean("should_override_urlLoading");
				
				final String uri = bundle.getString("uri");
				
				// StringUtils is null-safe: a null uri skips both .zip branches and then fails
				// canLoad. The check is case-sensitive.
				if (StringUtils.endsWith(uri, ".zip")) {
					if (StringUtils.startsWith(uri, "http")) {
						// Download the archive, unpack it next to itself and show its index.html
						new Thread("t_download_and_unzip_file") {
							public void run() {
								// A null result means the download failed; nothing else happens
								// and the progress bar stays up.
								String zippedFile = FileUtils.downloadFile(uri, FileUtils.getAppPath(getActivity()) + "/html", true);
								if (zippedFile != null) {
									File f = new File(zippedFile);
									try {
										FileUtils.unzip(zippedFile, f.getParent());
										// index.html is expected at the top of the archive, beside
										// the downloaded file; canLoad below rejects the path if
										// it is missing.
										final String uri = f.getParent() + "/index.html";
										handler.post(new Runnable(){
											public void run() {
												// webView is nulled in onDestroy, so a result
												// arriving after the fragment is gone is dropped.
												if (webView != null && canLoad(uri)) {
													setWebview(uri);
												}
											}
										});
									} catch (final IOException e) {
										Log.e(TAG, "IOException", e);
										handler.post(new Runnable(){
											public void run() {
												progressBar.setVisibility(View.GONE);
												loadingTextView.setText(e.getMessage());
											}
										});
									}
								}
							};
						}.start();;
						
					} else {
						// A local path that doesn't name an existing file loads nothing.
						final File f = new File(uri);
						if (f.exists() && f.isFile()) {
							final String indexUri = f.getParent() + "/index.html";
							// An index.html already beside the archive, say from an earlier visit,
							// is shown without unzipping again.
							if (canLoad(indexUri)) {
								setWebview(indexUri);
							} else {
								new Thread("t_uzip") {
									public void run() {
										try {
											FileUtils.unzip(uri, f.getParent());
											handler.post(new Runnable(){
												public void run() {
													if (webView != null && canLoad(indexUri)) {
														setWebview(indexUri);
													}
												}
											});
										} catch (final IOException e) {
											Log.e(TAG, "IOException", e);
											handler.post(new Runnable(){
												public void run() {
													progressBar.setVisibility(View.GONE);
													loadingTextView.setText(e.getMessage());
												}
											});
										}
									};
								}.start();
							}
						} 
					}
				} else {
					if (canLoad(uri)) {
						setWebview(uri);
					}
				}
			}
			
			
			return rootView;
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		public void setWebview(String uri) {
			progressBar.setVisibility(View.VISIBLE);
			WebSettings webSettings = webView.getSettings();
			webSettings.setDomStorageEnabled(true);
			webSettings.setJavaScriptEnabled(true);
			
			webView.setWebViewClient(new WebViewClient() {
				// The loading text stays visible here so it can show the error description.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					progressBar.setVisibility(View.GONE);
					loadingTextView.setText(description);
				};
				
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				};
				
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setVisibility(View.GONE);
					loadingTextView.setVisibility(View.GONE);
				};
				
				// With the flag set every link is loaded by this view itself and reported handled;
				// otherwise the WebViewClient default decides.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (shouldOverrideUrlLoading) {
						view.loadUrl(url);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				};
				
			});
			
			webView.setWebChromeClient(new WebChromeClient(){
				public void onProgressChanged(WebView view, int newProgress) {
				}
			});
			
			webView.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);  
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            startActivity(intent);
				}
			});
			
			if (!uri.startsWith("http")) {
				uri = "file://" + uri;
			}
			webView.loadUrl(uri);
		}
		
		/**
		 * Any non-blank string starting with "http" passes unchecked; a local path must be an
		 * existing regular file ending in "html" or "htm". Null or blank gives false.
		 */
		private boolean canLoad(String uri) {
			if (StringUtils.isNotBlank(uri)) {
				if (uri.startsWith("http")) {
					return true;
				}
				
				File f = new File(uri);
				if (f.exists() && f.isFile() 
						&& (uri.endsWith("html") || uri.endsWith("htm") )) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * The WebView is detached from its rl_container parent before destroy, and the field is
		 * cleared so posted load callbacks see null and skip.
		 */
		@Override
		public void onDestroy() {
			if (webView != null) {
				RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_container);
				rootLayout.removeAllViews();
				
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
			super.onDestroy();
		}
	}

}
