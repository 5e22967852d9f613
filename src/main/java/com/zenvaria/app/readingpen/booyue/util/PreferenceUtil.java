/*
 * Wraps the private "config" SharedPreferences file in a lazily created singleton with typed
 * accessors for playback mode, FM frequency, phone music position, login flags, the current book
 * code and a cached user profile. getIntance must run before any instance method, because the
 * constructor is what assigns the shared static preferences handle. Every write goes through
 * commit, so it finishes on the calling thread before returning. The profile's password is
 * AES-encrypted with a fixed seed when saved and decrypted when read back.
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvaria.app.readingpen.booyue.bean.user.User;

public class PreferenceUtil {

    /**
     * Static and set only by the constructor, so it stays bound to the first Context passed to
     * getIntance.
     */
    private static SharedPreferences sp;

    private static final String ISWIFI = "isWifi";
    private static final String LOGIN = "login";

    public static final String CURRENT_BOOKID = "current_book_id";
    private static final String REMEBER_PASSWORD = "remember_password";
    private static final String AUTO_LOGIN = "auto_login";
    public static final String SHOW_REMIND_TOAST = "show_reminder_toast";
    private static PreferenceUtil settingPrefences;
    /**
     * The same seed encrypts and decrypts the stored password; changing it leaves previously saved
     * passwords undecryptable.
     */
    private static final String ENCRYPTOR_SEED = "ENCRYPTOR_SEED_PLACEHOLDER";
    private static final String FM_FREQUENCY = "fm_frequency";

    // PLAY
    private static final String PLAY_MODE = "play_mode";
    private static final String PHONE_MUSIC_POSITION = "phone_music_position";
    private static final String PHONE_MUSIC_CURRENT_DURATION = "phone_music_current_duration";

    // 用户信息
    public static final String BABYNAME = "name";
    public static final String USERNAME = "username";// 用户名称
    public static final String PWD = "pwd";// 密码
    public static final String SID = "sid";// SessionId
    public static final String UID = "uid";// UserId 用户id
    public static final String EMAIL = "email";// 用户邮箱
    public static final String EXPIRES = "expires";// 用户账号到期日期
    public static final String SEX = "sex";// 用户性别
    public static final String PROVINCE = "province";// 用户所在省份
    public static final String CITY = "city";// 用户所在城市
    public static final String BIRTHDAY = "birthday";// 用户生日
    public static final String HOROSCOPE = "horoscope";// 用户星座
    public static final String AVATAR = "avatar";// 用户头像
    public static final String SIGNATURE = "signature";// 用户个性签名
    public static final String PARENT_HOPE = "parent_hope";// 家长寄语
    public static final String GROW_COMMENT = "grow_comment";// 成长点评
    public static final String INTEREST = "interest";// 兴趣爱好

    private PreferenceUtil(Context ctx) {
        sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance on the first call only; later calls return it and ignore their ctx
     * argument.
     */
    public static PreferenceUtil getIntance(Context ctx) {
        if (settingPrefences == null) {
            settingPrefences = new PreferenceUtil(ctx);
        }
        return settingPrefences;
    }

    public void savePlayMode(int mode) {
        // commit writes synchronously; its success result is discarded.
        sp.edit().putInt(PLAY_MODE, mode).commit();
    }

    public int getPlayMode() {
        // 0 until a mode has been saved.
        return sp.getInt(PLAY_MODE, 0);
    }

    // -----------------------------------------FM------------------------------------------------------------

    public void saveFmFrequency(float frequency) {
        sp.edit().putFloat(FM_FREQUENCY, frequency).commit();
    }

    public float getFmFrequency() {
        // 87.5 is returned until a frequency has been saved.
        return sp.getFloat(FM_FREQUENCY, 87.5f);
    }

    public void savePhoneMusicPosition(int position) {
        // Negative positions are stored as 0, so a stored value is never below 0 and the getter's
        // -1 default only appears when nothing was saved.
        sp.edit().putInt(PHONE_MUSIC_POSITION, Math.max(0, position)).commit();
    }

    public int getPhoneMusicPosition() {
        return sp.getInt(PHONE_MUSIC_POSITION, -1);
    }

    public void savePhoneMusicCurrentDuration(int duration) {
        sp.edit().putInt(PHONE_MUSIC_CURRENT_DURATION, Math.max(0, duration)).commit();
    }

    public int getPhoneMusicCurrentDuration() {
        return sp.getInt(PHONE_MUSIC_CURRENT_DURATION, 0);
    }

    // -----------------------------------------用户------------------------------------------------------------

    public void setRememberPwd(boolean state) {
        putBoolean(REMEBER_PASSWORD, state);

    }

    public boolean isRememberPwd() {
        // Defaults to true until explicitly set, as does isAutoLogin.
        return getBoolean(REMEBER_PASSWORD, true);
    }

    public void setAutoLogin(boolean state) {
        putBoolean(AUTO_LOGIN, state);
    }

    public boolean isAutoLogin() {
        return getBoolean(AUTO_LOGIN, true);
    }

    public void setLogin(boolean state) {
        putBoolean(LOGIN, state);
    }

    public boolean isLogin() {
        // False until setLogin has stored a value.
        return getBoolean(LOGIN);
    }

    public boolean getIsWifi() {
        // Only read in this class; false when the key is absent.
        return sp.getBoolean(ISWIFI, false);
    }

    // 用户信息

    public void saveUserInfo(User userbody) {
        putString(USERNAME, userbody.getUsername());
        String pwd = userbody.getPwd();
        // A failed encryption stores an empty string instead of the plain password.
        try {
            pwd = AESEncryptor.encrypt(ENCRYPTOR_SEED, pwd);
        } catch (Exception e) {
            pwd = "";
        }
        putString(PWD, pwd);
        // The display name goes under BABYNAME's key "name", separate from the login name.
        putString(BABYNAME, userbody.getName());
        putString(SID, userbody.getSid());
        putString(UID, userbody.getUid());
        putString(EMAIL, userbody.getEmail());
        putString(EXPIRES, userbody.getExpires());
        putString(SEX, userbody.getSex());
        putString(PROVINCE, userbody.getProvince());
        putString(CITY, userbody.getCity());
        putString(BIRTHDAY, userbody.getBirthday());
        putString(HOROSCOPE, userbody.getHoroscope());
        putString(AVATAR, userbody.getAvatar());
        putString(SIGNATURE, userbody.getSignature());
        putString(PARENT_HOPE, userbody.getParent_hope());
        // INTEREST is not part of this save; it is written only by saveInterest.
        putString(GROW_COMMENT, userbody.getGrow_comment());
    }

    public User getUser() {
        User user = new User();
        user.setUsername(getString(USERNAME));
        user.setName(getString(BABYNAME));
        String pwd = getString(PWD);
        try {
            // If decryption throws, the stack trace is printed and the stored text, or "" when
            // absent, is kept as the password.
            pwd = AESEncryptor.decrypt(ENCRYPTOR_SEED, pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        user.setPwd(pwd);
        user.setSid(getString(SID));
        user.setUid(getString(UID));
        user.setEmail(getString(EMAIL));
        user.setExpires(getString(EXPIRES));
        user.setSex(getString(SEX));
        user.setProvince(getString(PROVINCE));
        user.setCity(getString(CITY));
        user.setBirthday(getString(BIRTHDAY));
        user.setHoroscope(getString(HOROSCOPE));
        user.setAvatar(getString(AVATAR));
        user.setSignature(getString(SIGNATURE));
        user.setParent_hope(getString(PARENT_HOPE));
        // Never returns null; each field missing from storage comes back as an empty string.
        user.setGrow_comment(getString(GROW_COMMENT));
        return user;
    }

    public void putBoolean(String name, boolean state) {
        sp.edit().putBoolean(name, state).commit();
    }

    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defValue) {
        return sp.getBoolean(name, defValue);
    }

    /**
     * 设置当前读的书的Code
     */
    public void setCurrentBookCode(String bookcode) {
        putString(CURRENT_BOOKID, bookcode);
    }

    /**
     * 获取当前读的书的Code
     */
    public String getCurrentBookCode() {
        return getString(CURRENT_BOOKID);
    }

    public void setShowReminderToast(boolean show) {
        putBoolean(SHOW_REMIND_TOAST, show);
    }

    public boolean isShowReminderToast() {
        // Reminder toasts are shown by default until turned off.
        return getBoolean(SHOW_REMIND_TOAST, true);
    }

    public void saveInterest(String content) {
        putString(INTEREST, content);
    }

    public String getInterest() {
        return getString(INTEREST);
    }

    public void putString(String key, String value) {
        // One commit per key, so saveUserInfo performs sixteen separate synchronous writes.
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        // Absent keys read as "", so callers cannot tell a missing value from a stored empty one.
        return sp.getString(key, "");
    }

}
