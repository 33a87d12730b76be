/*
 * Serves WebView requests from the caches held by the GlobalData passed in, and points mp4 URLs at
 * a same-named file in the app's temp directory when one exists. shouldInterceptRequest tries the
 * image cache first, then the LRU cache of HTML strings, then the local video file, and returns
 * null so the WebView loads from the network when none of them matches. clearHistory() only sets a
 * flag, which onPageFinished consumes after the next page finishes loading. Form resubmissions are
 * always resent without asking.
 */
package com.lanromex.petition.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanromex.petition.GlobalData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.log4j.Logger;

public class CustomWebViewClient extends WebViewClient {

	private static final String TAG = CustomWebViewClient.class.getName();
	private static final Logger LOGGER = Logger
			.getLogger(CustomWebViewClient.class.getName());

	private GlobalData.ImageCache imageCache;
	private LruCache<String, StringValue> lruCache;
	private ProgressDialog dialog;

	private GlobalData context;

	public CustomWebViewClient(GlobalData context) {
		this.context = context;
	}

	/**
	 * Set by clearHistory() and read and reset in onPageFinished, so one request clears history
	 * once.
	 */
	private boolean clearHistory = false;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// use a locally cached copy of the video if there is one
		if (url.endsWith("mp4")) {
			// Only %20 is decoded, so the name can match a file on disk, e.g. ".../my%20clip.mp4"
			// becomes "/my clip.mp4"; the substring keeps its leading slash.
			url = url.replaceAll("%20", " ");
			String videofilePath = ((GlobalData) GlobalData.getContext())
					.getTMPDirectory()
					+ File.separator
					+ url.substring(url.lastIndexOf("/"));

			File videoFile = new File(videofilePath);
			if (videoFile.exists()) {
				Log.e("video exists", "video file exists");
				Log.e("video file exist", "videofile path " +
						videoFile.getAbsolutePath());
				// The rewritten URL only reaches the super call; nothing else is loaded here.
				url = "file:///" + videoFile.getAbsolutePath();

			}
		}

		super.onLoadResource(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.endsWith("mp4")) {
			url = url.replaceAll("%20", " ");
			String videofilePath = ((GlobalData) GlobalData.getContext())
					.getTMPDirectory()
					+ File.separator
					+ url.substring(url.lastIndexOf("/"));

			File videoFile = new File(videofilePath);
			if (videoFile.exists()) {
				Log.e("video exists", "video file exists");
				Log.e("video file exist", "videofile path " +
						videoFile.getAbsolutePath());
				// Loads the local copy and returns true, so the original video URL is not loaded.
				view.loadUrl("file:///" + videoFile.getAbsolutePath());
				return true;
			}
		}
		view.loadUrl(url);
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The flag is reset before clearing, so later pages keep their history until
		// clearHistory() is called again.
		if (clearHistory) {
			clearHistory = false;
			// History is cleared only when requested, leaving back navigation nothing earlier to
			// return to.
			view.clearHistory();
		}
		// The view is made visible after every finished page.
		view.setVisibility(View.VISIBLE);

		super.onPageFinished(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Both caches are read from GlobalData on every request, so a cache that GlobalData
		// replaces is used from the next request on.
		imageCache = context.getImageCache();
		lruCache = context.getLruCache();

		if (imageCache.get(url) != null) {
			Log.e("imageCache cache found", "imageCache cache found for url : "
					+ url);
			LOGGER.debug("imageCache cache found for url : " + url);
			Bitmap mbitmap = imageCache.get(url);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Bitmaps are always re-encoded as JPEG at quality 100, while the MIME type comes from
			// the URL's extension.
			mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			ByteArrayInputStream in = new ByteArrayInputStream(byteArray);

			String mime = getMimeType(url);
			return new WebResourceResponse(mime, "", in);
		}

		// Looking the URL up in a snapshot copy does not count as an access, so the entry's place
		// in the LRU order is unchanged.
		Map<String, StringValue> map = lruCache.snapshot();
		if (map.get(url) != null) {
			Log.e("lruCache cache found", "lruCache cache found for url : "
					+ url);
			LOGGER.debug("lruCache cache found for url : " + url);
			String stringValue = map.get(url).toString();

			// The cached value is served as UTF-8 HTML.
			ByteArrayInputStream in = new ByteArrayInputStream(stringValue.getBytes(Charset
					.forName("UTF-8")));
			String mime = "text/html";
			return new WebResourceResponse(mime, "UTF-8", in);

		}

		if (url.endsWith("mp4")) {
			url = url.replaceAll("%20", " ");
			String videofilePath = ((GlobalData) GlobalData.getContext())
					.getTMPDirectory()
					+ File.separator
					+ url.substring(url.lastIndexOf("/"));

			File videoFile = new File(videofilePath);
			if (videoFile.exists()) {
				Log.e("video exists", "video file exists");
				Log.e("video file exist", "videofile path " +
						videoFile.getAbsolutePath());

				try {
					String mime = getMimeType(url);
					FileInputStream in = new FileInputStream(videoFile);
					return new WebResourceResponse(mime, "", in);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
		}
		// Null lets the WebView fetch the resource itself.
		return null;
	}

	private String getMimeType(String url) {
		String type = null;
		MimeTypeMap.getFileExtensionFromUrl(url);
		// The extension is the text after the last dot, e.g. "a/b/photo.png" gives "png".
		String endUrl = url.substring(url.lastIndexOf(".") + 1);
		type = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(endUrl);
		Log.e("mime tye", "mime: " + type);

		return type;
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		// Always reposts the form data, so the user is never asked whether to resend.
		resend.sendToTarget();

	}

	public void clearHistory() {
		// Has no effect until the next page finishes loading.
		clearHistory = true;

	}

}
