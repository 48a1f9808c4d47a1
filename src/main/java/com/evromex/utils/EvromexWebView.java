/*
 * Hosts a WebView inside a PopupWindow over an activity. initWebView must run first. It inflates
 * the popup view, sets the WebView hidden and fully transparent, and replaces the activity's
 * content view with an empty LinearLayout that anchors the popup. createWindow then places the
 * popup and loadURL starts a load, and the nested client reveals the page when loading finishes.
 * hideWebView and destroy clear popupWindow, which the client checks before revealing.
 */
package com.evromex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class EvromexWebView {

	public static class EvromexWebViewClient extends WebViewClient {

		/**
		 * Back-reference used to reach the activity's UI thread and the shared popup state.
		 */
		private EvromexWebView owner;

		public EvromexWebViewClient(EvromexWebView owner) {
			this.owner = owner;
		}

		private void showWebViewOnUiThread() {
			if (owner.popupWindow != null)
				owner.showWebView();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The page is revealed only after it finishes loading, so it stays invisible and
			// transparent while loading. The reveal is posted to the UI thread, and skipped once the
			// popup has been hidden or destroyed.
			owner.activity.runOnUiThread(() -> showWebViewOnUiThread());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

        /**
         * Give the host application a chance to handle the url itself.
         * @return True to cancel the current load, false otherwise.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every URL itself rather than handing it to the
			// app.
			super.shouldOverrideUrlLoading(view, url);
			return false;
        }
	}

	private Activity activity;
	private View rootView;
	private LinearLayout layout;
	private PopupWindow popupWindow;
	private WebView webView;

	public EvromexWebView(Activity act) {
		activity = act;
	}

	private void releaseWebView() {
		if (webView != null) {
			// Drops the current page's history, cache and content; the WebView reference is kept,
			// so loadURL still works afterwards.
			webView.clearHistory();
			webView.clearCache(true);
			webView.loadUrl("about:blank");
			webView.setVisibility(View.INVISIBLE);
			System.gc();
		}
	}

	private void dismissPopup() {
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
			} catch (IllegalArgumentException e) {
			}
			// Cleared even when dismiss threw, so createWindow always builds a fresh popup.
			popupWindow = null;
		}
	}

	/**
	 * Does nothing until initWebView has set rootView. An earlier popup is dismissed before the new
	 * one replaces the popupWindow reference.
	 */
	public void createWindow(int x, int y, int width, int height, boolean transparent) {
		if (rootView != null) {
			dismissPopup();
			popupWindow = new PopupWindow(rootView, width, height, false);
			// With no gravity, x and y place the popup's top-left corner; the false argument makes
			// the popup non-focusable.
			popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, x, y);
		}
	}

	public void hideWebView() {
		if (webView != null) {
			webView.setAlpha(0);
			webView.setVisibility(View.INVISIBLE);
			// Pauses the WebView; showWebView resumes it on the next reveal.
			pauseWebView();
		}
		dismissPopup();
	}

	public void initWebView() {
		if (webView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rootView = inflater.inflate(R.layout.webviewpopup,null);
				webView = rootView.findViewById(R.id.webviewpopup);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDisplayZoomControls(false);
				webView.setVisibility(View.INVISIBLE);
				webView.setAlpha(0);
				webView.setWebViewClient(new EvromexWebViewClient(this));

				// Create root layout for all popup windows requirement
				layout = new LinearLayout(activity);
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Replaces whatever the activity was showing with this empty layout.
				activity.setContentView(layout, params);
			} catch (Exception e) {
				// On any failure both references are reset, so isInitialized reports false and the
				// WebView methods skip their work.
				rootView = null;
				webView = null;
			}
		}
	}

	public boolean isInitialized() {
		return (rootView != null) && (webView != null);
	}

	public void loadURL(String url) {
		if (webView != null)
			webView.loadUrl(url);
	}

	public void pauseWebView() {
		if (webView != null) {
			webView.onPause();
		}
	}

	public void resumeWebView() {
		if (webView != null) {
			webView.onResume();
		}
	}

	public void showWebView() {
		if (webView != null) {
			// Viewport settings are applied again on each reveal before the view becomes visible
			// and opaque.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setVisibility(View.VISIBLE);
			webView.setAlpha(1);
			resumeWebView();
		}
	}

	public void destroy() {
		releaseWebView();
		dismissPopup();
	}
}
