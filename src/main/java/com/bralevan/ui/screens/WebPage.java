/*
 * Opens the URL passed in the "url" intent extra in a WebView with JavaScript on, then switches
 * the view to a desktop-style user agent and a wide viewport and reloads. Any exception during
 * setup is shown as a long toast. Back clears the WebView cache. clearCookies also wipes history,
 * saved form data and cookies, using the cookie API that matches the device's SDK level.
 */
package com.bralevan.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bralevan.R;

public class WebPage extends Activity{
		
	/**
	 * Stays null when the intent carried no extras, so anything using it needs the page set up
	 * first.
	 */
	WebView webView;


	@SuppressLint("SetJavaScriptEnabled")
	@Override	
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		
	    try
	    {
	        Bundle extras = getIntent().getExtras();
	    	
	        if (extras != null) { 
	             String url = extras.getString("url");
	             webView = (WebView) findViewById(R.id.webview);
	             webView.setWebViewClient(new WebViewClient());
	             webView.getSettings().setJavaScriptEnabled(true);
	             webView.loadUrl(url);
	             // Runs after loadUrl and reloads at its end, so the page is fetched again with
	             // the new agent and viewport settings.
	             setDesktopMode(webView, true);
	        }
	            
	    }
	    catch (Exception e)
	    {
	    	Toast.makeText(this, "Error "+e, Toast.LENGTH_LONG).show();
	    }
	        
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		// Without extras no page was loaded and webView is null.
		if (webView != null) {
			webView.clearCache(true);
		}
		
}
	public void clearCookies() {
		// clear the cache and session store
		webView.clearCache(true);
		webView.clearHistory();
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);

		
		// API 22 and up remove and flush through CookieManager alone; older releases wrap the
		// removal in a CookieSyncManager sync to persist it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} 
		else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}

	}
	
	public void setDesktopMode(WebView webView, boolean enabled) {
	    try
	    {
	        String newUserAgent = webView.getSettings().getUserAgentString();
	        if (enabled) {
	            try {
	                String ua = webView.getSettings().getUserAgentString();
	                // Cuts from the first "(" through the first ")". For example "Mozilla/5.0
	                // (Linux; Android 10) ..." becomes "Mozilla/5.0 (X11; Linux x86_64) ...". If a
	                // parenthesis is missing, substring throws, a toast shows and the agent is
	                // left as it was.
	                String androidOSString = webView.getSettings().getUserAgentString()
						.substring(ua.indexOf("("), ua.indexOf(")") + 1);
	                newUserAgent = webView.getSettings().getUserAgentString().replace(androidOSString, "(X11; Linux x86_64)");
	            } catch (Exception e) {
	            	Toast.makeText(this, "Error "+e, Toast.LENGTH_LONG).show();
	            }
	        } else {
	            // Null tells WebView to go back to its default user agent.
	            newUserAgent = null;
	        }

	        webView.getSettings().setUserAgentString(newUserAgent);
	        webView.getSettings().setUseWideViewPort(enabled);
	        webView.getSettings().setLoadWithOverviewMode(enabled);
	        webView.reload();
	    }
	    catch (Exception e)
	    {
	    	Toast.makeText(this, "Error "+e, Toast.LENGTH_LONG).show();
	    }
	}


}
