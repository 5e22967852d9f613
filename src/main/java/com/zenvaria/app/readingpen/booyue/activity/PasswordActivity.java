/*
 * Lets the logged-in user change their password. updatePassword checks the three fields in a fixed
 * order, stops at the first problem and marks that field with a red error. Only when every check
 * passes and the network is up does it send the request, using the "uid" preference as the
 * username. onFinish parses the reply: a status ret of 0 shows the server's message, and any other
 * value saves the new password under "pwd", shows a success toast and closes the screen.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.ModifyPasswordContent;
import com.zenvaria.app.readingpen.booyue.bean.ModifyPasswordResponse;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

public class PasswordActivity extends BaseActivity implements View.OnClickListener, HttpCallback {
	private TitleView mPasswordActivityTitleView;
	private EditText mOldPasswordEditText;
	private EditText mNewPasswordEditText;
	private EditText mSurePasswordEditText;
	private View mPasswordUpdateButton;
	private PreferenceUtil preference;

	@Override
	public void initBase() {
		// This preference store is read for "uid" when sending and written with "pwd" when the
		// reply succeeds.
		preference = PreferenceUtil.getIntance(this);
	}

	@Override
	public void initUI() {

		mPasswordActivityTitleView = (TitleView) findViewById(R.id.password_titleview);
		mPasswordActivityTitleView.setRightBtnVisibility(false);

		mPasswordActivityTitleView.setTitleText("修改密码");

		mOldPasswordEditText = (EditText) findViewById(R.id.et_old_password);
		mNewPasswordEditText = (EditText) findViewById(R.id.et_new_password);
		mSurePasswordEditText = (EditText) findViewById(R.id.et_sure_password);

		mPasswordUpdateButton = findViewById(R.id.btn_password_update);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {

		mPasswordUpdateButton.setOnClickListener(this);
		mPasswordActivityTitleView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The back button closes the screen and the update button starts validation; other clicks
		// are ignored.
		switch (v.getId()) {
		case R.id.left_btn:

			finish();
			break;

		case R.id.btn_password_update:

			updatePassword();

			break;

		default:
			break;
		}
	}

	/**
	 * Holds the new password so onFinish can save it once the reply arrives. It is overwritten on
	 * every attempt, including attempts that fail validation.
	 */
	private String newPassword;

	// 修改密码
	private void updatePassword() {

		String oldPasswordStr = mOldPasswordEditText.getText().toString().trim();
		newPassword = mNewPasswordEditText.getText().toString().trim();
		String surePasswordStr = mSurePasswordEditText.getText().toString().trim();

		// Only the first failing check is flagged: each field must be non-empty and at least 6
		// characters, and then the new and confirm fields must match. For example, old "abc123",
		// new "abcdef" and confirm "abcdeg" pass every length check but fail the match, so the
		// confirm field is marked.
		if (TextUtils.isEmpty(oldPasswordStr)) {
			mOldPasswordEditText.setError(getResultString(getString(R.string.content_cannot_be_null)));
		} else if (oldPasswordStr.length() < 6) {
			mOldPasswordEditText.setError(getResultString(getString(R.string.pwd_length_not_validate)));
		} else if (TextUtils.isEmpty(newPassword)) {
			mNewPasswordEditText.setError(getResultString(getString(R.string.content_cannot_be_null)));
		} else if (newPassword.length() < 6) {
			mNewPasswordEditText.setError(getResultString(getString(R.string.pwd_length_not_validate)));
		} else if (TextUtils.isEmpty(surePasswordStr)) {
			mSurePasswordEditText.setError(getResultString(getString(R.string.content_cannot_be_null)));
		} else if (surePasswordStr.length() < 6) {
			mSurePasswordEditText.setError(getResultString(getString(R.string.pwd_length_not_validate)));
		} else if (!newPassword.equals(surePasswordStr)) {
			mSurePasswordEditText.setError(getResultString(getString(R.string.not_same_pwd)));
		} else {
			String username = preference.getString("uid");
			if (checkNetwork(true)) {
				HttpRequest request = HttpFactory.newPassword(this, this, username, oldPasswordStr, newPassword);
				// The request is kept in the inherited requests list.
				requests.add(request);
			}
		}
	}

	private Spanned getResultString(String s) {
		// Wraps the message in a red font tag so setError shows it in red.
		return Html.fromHtml("<font color=#ff0000>" + s + "</font>");
	}

	@Override
	public void onStart(String requestId) {
	}

	@Override
	public void onFinish(boolean succeed, String json, HttpType httpType, String requestId) {
		if (succeed) {
			ModifyPasswordResponse response = parse(json, ModifyPasswordResponse.class);
			ModifyPasswordContent content = response.getContent();
			Status status = content.getStatus();
			// A ret of 0 means the change was refused and the server's msg is shown; any other ret
			// counts as success.
			if (status.getRet() == 0) {
				showToast(status.getMsg());
			} else {
				preference.putString("pwd", newPassword);
				showToast(R.string.modify_success);
				finish();
			}
		}
	}

	@Override
	public void onCancel(String requestId) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_password;
	}
}
