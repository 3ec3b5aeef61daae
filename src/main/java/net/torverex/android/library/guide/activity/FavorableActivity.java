/*
 * A child tab page that loads the offers web page in a WebView. It passes the device MAC and, when
 * a location is known, its longitude and latitude as query parameters. Any link the user follows
 * opens in a separate NewWebViewActivity, so this view keeps showing the initial page.
 */
package net.torverex.android.library.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.util.LocationUtil;
import net.torverex.android.library.guide.util.MyLocation;
import net.torverex.android.library.guide.util.Util;
import net.torverex.android.library.guide.widget.WaitingDialog;

public class FavorableActivity extends BaseActivity{
	private WebView webView;
	private WaitingDialog progressDialog;
	
	String wapUrl = "http://wap.guideapp.example/index.php?mac=";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		// Uses getParent() because this activity runs embedded in DiscoverActivity's activity
		// group, whose window hosts the dialog.
		progressDialog = new WaitingDialog(getParent());
		progressDialog.setCanceledOnTouchOutside(false);
		webView = (WebView) findViewById(R.id.near_web_view);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		// The query string grows on the field; onCreate runs once per instance, so the parameters
		// are appended only once.
		wapUrl += Util.getMAC(this);
		MyLocation loc = LocationUtil.getMyLocation();
		// Coordinates are added only when LocationUtil returns a location; otherwise the page gets
		// just the MAC.
		if(loc != null)
			wapUrl += "&lng="+loc.getLongitude()+"&lat="+loc.getLatitude();
		
		Log.d("YKQ", "FavorableActivity="+wapUrl);
		webView.loadUrl(wapUrl);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		webView.setWebChromeClient(new WebChromeClient() {  
			@Override  
			public void onProgressChanged(WebView view, int newProgress) {  
				super.onProgressChanged(view, newProgress);  
				// Dismissed at 70 percent, before the page has fully loaded.
				if (newProgress >= 70) {  
					progressDialog.dismiss();  
				}  
			}   
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is handed to NewWebViewActivity through the "URL" extra, and
				// returning true stops this WebView from loading it.
				Intent intent = new Intent(FavorableActivity.this, NewWebViewActivity.class);
				intent.putExtra("URL",url);
				startActivity(intent);
                return true;
            }
		});
	}
}
