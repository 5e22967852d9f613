package com.zenvaria.app.readingpen.booyue.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One HTTP request, run on its own worker thread; the thread's name is the request id handed to
 * the callback. Callbacks arrive on the main looper: onStart, then exactly one of onFinish or
 * onCancel. The callback is read when a result is delivered, so none reaches a removed callback.
 * A failed request finishes with success false and an empty body.
 */
public class HttpRequest extends Thread {
	private static final int TIMEOUT = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean ended = new AtomicBoolean();
	private final String url;
	private final HttpType type;
	private final Map<String, String> params;
	private boolean post;
	private String encode = "UTF-8";
	private volatile HttpCallback callback;
	private volatile HttpURLConnection connection;

	public HttpRequest(String url, HttpType type, Map<String, String> params) {
		this.url = url;
		this.type = type;
		this.params = params;
	}

	public HttpRequest(String name, String url, HttpType type, Map<String, String> params) {
		this(url, type, params);
		setName(name);
	}

	public void setPost(boolean post) {
		this.post = post;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public void setHttpCallback(HttpCallback callback) {
		this.callback = callback;
	}

	public void removeHttpCallback() {
		callback = null;
	}

	@Override
	public synchronized void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				HttpCallback cb = callback;
				if (cb != null) {
					cb.onStart(getName());
				}
			}
		});
		super.start();
	}

	/**
	 * Aborts the connection; onFinish is not delivered after it. Does nothing once a result has
	 * been delivered.
	 */
	public void cancel() {
		if (ended.compareAndSet(false, true)) {
			HttpURLConnection c = connection;
			if (c != null) {
				c.disconnect();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					HttpCallback cb = callback;
					if (cb != null) {
						cb.onCancel(getName());
					}
				}
			});
		}
	}

	@Override
	public void run() {
		boolean success = false;
		String body = "";
		try {
			String query = query();
			String target = url;
			if (!post && query.length() > 0) {
				if (!url.contains("?")) {
					target += "?";
				} else if (!url.endsWith("?") && !url.endsWith("&")) {
					target += "&";
				}
				target += query;
			}
			HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
			connection = c;
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			if (post) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + encode);
				OutputStream out = c.getOutputStream();
				out.write(query.getBytes(encode));
				out.close();
			}
			int code = c.getResponseCode();
			if (code / 100 == 2) {
				InputStream in = c.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				body = bytes.toString(encode);
				success = true;
			}
			c.disconnect();
		} catch (Exception e) {
			body = "";
			success = false;
		}
		final boolean ok = success;
		final String respond = body;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ended.compareAndSet(false, true)) {
					HttpCallback cb = callback;
					if (cb != null) {
						cb.onFinish(ok, respond, type, getName());
					}
				}
			}
		});
	}

	/** The params as k=v pairs joined by "&", URL-encoded; null values are left out. */
	private String query() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() != null) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), encode)).append('=')
						.append(URLEncoder.encode(e.getValue(), encode));
			}
		}
		return sb.toString();
	}
}
