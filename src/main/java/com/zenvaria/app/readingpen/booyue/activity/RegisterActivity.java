/*
 * Registers a new account from username, email, password and confirmation fields. A
 * register-button click runs register, which checks the fields in a fixed order and flags only the
 * first failure in red on the field at fault. If every check passes and the network is up, it
 * sends the registration request. onFinish routes a successful REGISTER response to
 * onRegisterSuccess. That method stores the returned user with the typed password and returns it
 * to the caller with RESULT_OK. A static Gson helper turns JSON that fails to parse into null.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.bean.user.UserEntity;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.net.NetworkState;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.view.MyButton;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 *         注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        HttpCallback {
    private ImageView mImageView;

    private EditText mUsernameEt;
    private EditText mPasswordEt;
    private EditText mConfirPasswordEt;
    private EditText mEmailEt;

    private MyButton mRegisterButton;

    /**
     * Result extra key under which the registered User goes back to the activity that started this
     * one.
     */
    public static final String USER = "user";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_button:
                register();
                break;
            case R.id.register_back_imageview:
                finish();
                break;

            default:
                break;
        }
    }

    private void register() {
        // All four inputs are trimmed, so surrounding spaces count neither toward emptiness nor
        // toward the length rule.
        String userName = mUsernameEt.getText().toString().trim();
        String email = mEmailEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString().trim();
        String confirmPwd = mConfirPasswordEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            mUsernameEt.setError(getResultString(getString(R.string.content_cannot_be_null)));
        } else if (TextUtils.isEmpty(email)) {
            mEmailEt.setError(getResultString(getString(R.string.content_cannot_be_null)));
        } else if (!StringUtil.isEmail(email)) {
            mEmailEt.setError(getResultString(getString(R.string.invalidate_email)));
        } else if (TextUtils.isEmpty(password)) {
            mPasswordEt.setError(getResultString(getString(R.string.content_cannot_be_null)));
        } else if (password.length() < 6) {
            mPasswordEt.setError(getResultString(getString(R.string.pwd_length_not_validate)));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            mConfirPasswordEt.setError(getResultString(getString(R.string.content_cannot_be_null)));
        } else if (!password.equals(confirmPwd)) {
            // A mismatch is reported on the password field, not on the confirmation field.
            mPasswordEt.setError(getResultString(getString(R.string.not_same_pwd)));
        } else {
            // A request is added to requests only when it is actually sent; with no network, the
            // toast is the only feedback.
            if (checkNetwork(true)) {
                HttpRequest request = HttpFactory.register(this, this, userName, password, email);
                requests.add(request);
            }
        }
    }

    private Spanned getResultString(String string) {
        // Wraps the message in an HTML font tag so setError shows it in red; the message text
        // itself is parsed as HTML as well.
        return Html.fromHtml("<font color=#ff0000>" + string + "</font>");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initBase() {

    }

    @Override
    public void initUI() {
        mImageView = (ImageView) findViewById(R.id.register_back_imageview);
        mImageView.setOnClickListener(this);

        mUsernameEt = (EditText) findViewById(R.id.et_register_username);
        mPasswordEt = (EditText) findViewById(R.id.et_register_password);
        mConfirPasswordEt = (EditText) findViewById(R.id.et_register_confirm_pwd);
        mEmailEt = (EditText) findViewById(R.id.et_register_email);

        mRegisterButton = (MyButton) findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public boolean checkNetwork(boolean showToast) {
        boolean available;
        if (NetworkState.isAvailable(this)) {
            available = true;
        } else {
            if (showToast) {
                showToast(R.string.no_network);
            }
            available = false;
        }
        return available;
    }

    @Override
    public void onStart(String threadName) {

    }

    @Override
    public void onFinish(boolean success, String respond, HttpType type, String threadName) {
        // Failed requests and other request types fall through here without any message.
        if (success && type == HttpType.REGISTER) {
            onRegisterSuccess(respond);
        }
    }

    @Override
    public void onCancel(String threadName) {

    }

    // 注册成功
    private void onRegisterSuccess(String json) {
        UserEntity userEntity = parse(json, UserEntity.class);
        // An unparsable body and a body with no content are both treated as a failed registration.
        if (userEntity == null || userEntity.getContent() == null) {
            showToast(R.string.register_failed);
            return;
        }

        if (userEntity.getContent().getUser() != null) {
            User user = userEntity.getContent().getUser();
            /**
             * 注册时只保存一份密码，输入的密码是哪个就用哪个
             * */
            user.setPwd(mPasswordEt.getText().toString().trim());
            // The user is stored after the trimmed password field is copied into it, so the saved
            // entry carries the password typed on this screen.
            PreferenceUtil.getIntance(this).saveUserInfo(user);
            showToast(R.string.register_success);

            Intent it = new Intent();
            it.putExtra(USER, user);
            // The caller receives the user through the USER extra together with RESULT_OK, and the
            // screen closes right after.
            setResult(RESULT_OK, it);
            finish();
        } else {
            // With content but no user, the server's status message is shown unchanged.
            showToast(userEntity.getContent().getStatus().getMsg());
        }
    }

    // 解析失败时返回 null
    protected static <T> T parse(String json, Type cls) {
        Object o = null;
        try {
            Gson gson = new Gson();
            o = gson.fromJson(json, cls);
        } catch (Exception e) {
        }
        return (T) o;
    }

}
