/*
 * Signs a user in with a username and password, and can prefill both from stored preferences.
 * initListener restores the saved name, password and checkbox states and wires the buttons.
 * login() validates the input and sends the request, and onFinish routes the LOGIN reply to
 * onLoginResponse, which stores the user in the application and preferences and closes the screen.
 * The register button opens RegisterActivity for a result, and a user it returns is filled in and
 * logged in at once.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.bean.user.UserEntity;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;

public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, HttpCallback{
	
	private PreferenceUtil preference;
	private EditText userNameEt, pwdEt;
	/**
	 * Request code matched in onActivityResult to recognize the registration result.
	 */
	private static final int REQUEST_REGISTER = 10;
	private CheckBox remPwdCb;
	private boolean startMainActivity;
	public static final String EXTRA_START_MAIN_ACT = "startMainAct";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, REQUEST_REGISTER);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void login() {
		// Both fields are trimmed, so whitespace-only input counts as empty; the name is checked
		// first, so at most one error shows per attempt.
		final String userName = userNameEt.getText().toString().trim();
		String pwd = pwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			userNameEt.setError(getResultString(getString(R.string.username_cannot_be_null)));
		} else if (TextUtils.isEmpty(pwd)) {
			pwdEt.setError(getResultString(getString(R.string.pwd_cannot_be_null)));
		} else if (checkNetwork(true)) {
			// The dialog opened here is dismissed at the start of onFinish.
			showProgressDialog(getResources().getString(R.string.logining));
			HttpRequest request = HttpFactory.login(this, this, userName, pwd);
			requests.add(request);
		} else {
			showToast(R.string.no_network);
		}
	}
	
	private Spanned getResultString(String string) {
		// Wraps the message in a red font tag so that setError shows it in red.
		return Html.fromHtml("<font color=#ff0000>"+string+"</font>");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initBase() {
		startMainActivity = getIntent().getBooleanExtra(EXTRA_START_MAIN_ACT, false);
		preference = PreferenceUtil.getIntance(this.getApplicationContext());
	}

	@Override
	public void initUI() {
		userNameEt = (EditText) findViewById(R.id.et_username);
		pwdEt = (EditText) findViewById(R.id.et_password);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
		this.findViewById(R.id.btn_login).setOnClickListener(this);
		this.findViewById(R.id.btn_register).setOnClickListener(this);
		remPwdCb = (CheckBox) this.findViewById(R.id.cb_remember_pwd);
		CheckBox autoLoginCb = (CheckBox) this.findViewById(R.id.cb_auto_login);
		remPwdCb.setTypeface(MyApplication.mTypeface);
		autoLoginCb.setTypeface(MyApplication.mTypeface);
		// The password is restored only when remember-password is on; the listeners are attached
		// after setChecked, so restoring the states does not write preferences back.
		User user = preference.getUser();
		if (!TextUtils.isEmpty(user.getUsername())) {
			userNameEt.setText(user.getUsername());
		}
		if (preference.isRememberPwd()) {
			pwdEt.setText(user.getPwd());
		}
		remPwdCb.setChecked(preference.isRememberPwd());
		autoLoginCb.setChecked(preference.isAutoLogin());
		remPwdCb.setOnCheckedChangeListener(this);
		autoLoginCb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_remember_pwd:
			preference.setRememberPwd(isChecked);
			break;
		case R.id.cb_auto_login:
			// Checking auto-login also checks remember-password, whose listener then saves that
			// setting; unchecking auto-login leaves remember-password as it is.
			if (isChecked) {
				remPwdCb.setChecked(isChecked);
			}
			preference.setAutoLogin(isChecked);
			break;
		}
	}
	
	/**
	 * Returns true only when the reply parses with a status, ret is 1 and a user is present. Ret 0
	 * or 2 shows the server's message, and any other ret shows the generic failure text. A reply
	 * with no content or status shows nothing here.
	 */
	private boolean onLoginResponse(String respond) {
		boolean isLoginSuccess = false;
		UserEntity loginBean = parse(respond, UserEntity.class);
		if (loginBean != null && loginBean.getContent()!=null && loginBean.getContent().getStatus() != null) {
			Status status = loginBean.getContent().getStatus();
			if (status.getRet() == 1  && loginBean.getContent().getUser()!=null) {
				isLoginSuccess = true;
				User user = loginBean.getContent().getUser();
				String result = user.getSex();
				// Sex is stored as a code: "男" or "暂无" become "2", and any other value, null
				// included, becomes "1".
				if (TextUtils.equals(user.getSex(), "男") ||TextUtils.equals(user.getSex(), "暂无")) {
					result = "2";
				} else {
					result = "1";
				}
				user.setSex(result);
				// The password typed now, trimmed, is saved with the user so it can be refilled
				// later when remember-password is on.
				user.setPwd(pwdEt.getText().toString().trim());
				MyApplication app = (MyApplication) getApplication();
				app.setUser(user);
				preference.saveUserInfo(user);
				preference.setLogin(true);
				LoginActivity.this.finish();
			} else if (status.getRet() == 0 || status.getRet() == 2){
				showToast(status.getMsg());
			} else {
				showToast(R.string.login_failed);
			}
		}
		return isLoginSuccess;
	}

	@Override
	public void onStart(String threadname) {
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type, String threadname) {
		dismissProgressDialog();
		// For a LOGIN reply the network success flag is replaced by the parse result, so a
		// rejected login shows its own toast from onLoginResponse followed by the generic failure
		// toast.
		boolean dataOK = success;
		if (HttpType.LOGIN == type) {
			dataOK = onLoginResponse(respond);
		}
		if (!dataOK) {
			showToast(R.string.login_failed);
		}
	}

	@Override
	public void onCancel(String threadname) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The registration result carries the new User under "user"; its name and password fill
		// the fields, and login() runs with them immediately.
		if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
			User user = (User) data.getSerializableExtra("user");
			userNameEt.setText(user.getUsername());
			pwdEt.setText(user.getPwd());
			login();
		}
	}

}
