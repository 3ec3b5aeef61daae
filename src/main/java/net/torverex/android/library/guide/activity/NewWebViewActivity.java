/*
 * Shows a web page whose address arrives in the URL intent extra, with a waiting dialog over the
 * first part of each load. Every address, both the first one and any link the user follows, passes
 * through getUrl. For pages on the app's own wap host, getUrl adds the device MAC and, when a
 * position is known, the longitude and latitude. The back button walks the WebView history before
 * closing, while the home button closes at once.
 */
package net.torverex.android.library.guide.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.util.LocationUtil;
import net.torverex.android.library.guide.util.MyLocation;
import net.torverex.android.library.guide.util.Util;
import net.torverex.android.library.guide.widget.WaitingDialog;

/**
 * 附近景点网页浏览页
 */
public class NewWebViewActivity extends BaseActivity {
	private WebView webView;
	private WaitingDialog progressDialog;

	String wapUrl = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_zone_web_activity);

		findViewById(R.id.fan_hui).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back through pages opened in this WebView; the activity closes only when
				// no history is left.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressDialog = new WaitingDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		webView = (WebView) findViewById(R.id.near_web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NORMAL);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		String url =  getIntent().getStringExtra("URL");
		webView.loadUrl(getUrl(url));
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog is hidden once progress reaches 70 of 100 rather than waiting for the
				// load to complete.
				if (newProgress >= 70) {
					progressDialog.dismiss();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the raw link itself; the rewritten
				// address is loaded instead, so followed links also carry the parameters.
				progressDialog.show();
				view.loadUrl(getUrl(url));
				return true;
			};
		});
	}

	/**
	 * 在本站(wap.guideapp.example)地址后追加 mac 参数，有定位时再追加经纬度参数；其他网站的地址原样返回
	 * @param url	原地址
	 * @return 带参数的地址
	 */
	private String getUrl(String url) {
		if (!"wap.guideapp.example".equals(Uri.parse(url).getHost()))
			return url;
		// Example: a host page with no query becomes ...?mac=..., and with a position known it
		// ends as ...?mac=...&lng=...&lat=...; an address that already has a query gets &mac=...
		// instead.
		String mac = "mac=" + Util.getMAC(this);
		if (url.indexOf("?") != -1) {
			url += "&" + mac;
		} else {
			url += "?" + mac;
		}

		MyLocation loc = LocationUtil.getMyLocation();
		if (loc != null) {
			url += "&lng=" + loc.getLongitude() + "&lat=" + loc.getLatitude();
		}
		Log.d("YKQ","NewWebViewActivity="+url);
		return url;
	}

}
