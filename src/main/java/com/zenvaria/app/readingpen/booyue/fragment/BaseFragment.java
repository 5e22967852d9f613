/*
 * Base for the app's fragments: fixes the setup order and supplies toast, network, JSON, dialog
 * and request helpers. onCreate calls initBase, then onCreateView inflates getLayoutId and calls
 * initView and initData, so subclasses may use root and findViewById only from initView onwards.
 * Subclasses add their HTTP requests to requests, and onDestroy cancels them all.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.NetworkState;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.CustomDialog;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
	/**
	 * Requests started by subclasses; cleared when the fragment is destroyed.
	 */
	protected List<HttpRequest> requests = new ArrayList<HttpRequest>();
	protected View root;
	protected WrapImageLoader imageloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageloader = WrapImageLoader.getInstance(getActivity());
		initBase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		root = inflater.inflate(getLayoutId(), container, false);
		initView();
		initData();
		return root;
	}

	protected abstract void initBase();

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * Only valid after onCreateView has inflated root.
	 */
	protected View findViewById(int id) {
		return root.findViewById(id);
	}

	private Toast mToast;

	/**
	 * Posts to the UI thread, so it can be called from any thread while the fragment has an
	 * activity.
	 */
	public void showToast(final int resId) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				makeToast(resId);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void makeToast(String text) {
		View toastRoot = LayoutInflater.from(getActivity()).inflate(
			R.layout.layout_toast, null);
		mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		mToast.setView(toastRoot);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		TextView tv = (TextView) toastRoot.findViewById(R.id.tv_toast);
		tv.setText(text);
		mToast.show();
	}

	private void makeToast(int resId) {
		makeToast(getResources().getString(resId));
	}

	/**
	 * Returns whether a network is available, optionally telling the user when it is not.
	 */
	public boolean checkNetwork(boolean showToast) {
		if (NetworkState.isAvailable(getActivity())) {
			return true;
		} else {
			if (showToast) {
				showToast(R.string.no_network);
			}
			return false;
		}
	}

	/**
	 * Returns null if Gson fails, after printing the stack trace.
	 */
	protected static <T> T parse(String json, Type cls) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	private void cancelRequest() {
		// Detaches the callback before cancelling, so a cancelled request does not report back to
		// a fragment that is going away.
		for (int i = 0, len = requests.size(); i < len; i++) {
			HttpRequest request = requests.get(i);
			request.removeHttpCallback();
			request.cancel();
		}
		requests.clear();
	}

	CustomDialog dialog;

	/**
	 * Any dialog already shown is dismissed first, so only the newest one stays on screen.
	 */
	protected Dialog showProgressDialog(String msg) {
		dismissProgressDialog();
		dialog = new CustomDialog(getActivity());
		dialog.setMessage(msg);
		dialog.show();
		return dialog;
	}

	protected void updateProgressDialog(String msg) {
		if (dialog != null) {
			dialog.setMessage(msg);
		}
	}

	protected void dismissProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void showTitleToast(String message) {

	}

	public void dismissTitleToast() {

	}

	public void updateAvatar(String avatar) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelRequest();
	}
}
