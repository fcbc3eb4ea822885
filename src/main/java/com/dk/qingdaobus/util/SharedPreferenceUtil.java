/*
 * Reads and writes user profile fields and arrival-reminder settings in one private
 * SharedPreferences file named after the package. The constructor creates one Editor that every
 * setter shares. Each setter puts one key and commits synchronously, so the value is written
 * before it returns. Getters return defaults when a key is absent: 0 for ints, an empty string for
 * text, true for both reminder switches and 1 for the reminder station count. clear() removes all
 * keys, settings included, not only the profile.
 */
package com.dk.qingdaobus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dk.qingdaobus.global.MyApplication;

/**
   * sharedPreference储存帮助类
   */

public class SharedPreferenceUtil {
    /**
     * Static fields filled by the private constructor when the holder instance is first created;
     * they stay null until getInstance() has been called once.
     */
    private static SharedPreferences sPreferences;
    private static SharedPreferences.Editor sEditor;

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        private static final SharedPreferenceUtil INSTANCE = new SharedPreferenceUtil();
    }


    /**
     * 构造方法(私有化)
     */
    private SharedPreferenceUtil() {
        sPreferences = MyApplication.getInstance().getSharedPreferences(MyApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
        // One editor serves every setter, so each setter's put is written by the commit in that
        // same method.
        sEditor = sPreferences.edit();
        sEditor.apply();
    }

    /**
     * 单例模式
     */
    public static SharedPreferenceUtil getInstance() {
        return SharedPreferenceUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Exposes the underlying preferences for direct reads or listeners outside the typed
     * accessors.
     */
    public SharedPreferences getsPreferences() {
        return sPreferences;
    }

    public int getId() {
        // 0 is returned when no id has been stored.
        return sPreferences.getInt("id", 0);
    }

    public void setId(final int id) {
        sEditor.putInt("id", id);
        // commit() blocks until the write finishes.
        sEditor.commit();
    }

    public int getAge() {
        return sPreferences.getInt("age", 0);
    }

    public void setAge(final int age) {
        sEditor.putInt("age", age);
        sEditor.commit();
    }

    public String getWelcomeUrl() {
        // An empty string means no welcome URL has been saved.
        return sPreferences.getString("welcomeUrl", "");
    }

    public void setWelcomeUrl(final String welcomeUrl) {
        sEditor.putString("welcomeUrl", welcomeUrl);
        sEditor.commit();
    }

    public String getBusiccard() {
        // The stored key is "busicCard", so code reading the preferences directly must use this
        // exact spelling.
        return sPreferences.getString("busicCard", "");
    }

    public void setBusiccard(final String busiccard) {
        sEditor.putString("busicCard", busiccard);
        sEditor.commit();
    }

    public String getEmail() {
        return sPreferences.getString("email", "");
    }

    public void setEmail(final String email) {
        sEditor.putString("email", email);
        sEditor.commit();
    }

    public String getIccard() {
        // Stored under "icCard", with a capital C.
        return sPreferences.getString("icCard", "");
    }

    public void setIccard(final String iccard) {
        sEditor.putString("icCard", iccard);
        sEditor.commit();
    }

    public String getNickName() {
        return sPreferences.getString("nickName", "");
    }

    public void setNickName(final String nickName) {
        sEditor.putString("nickName", nickName);
        sEditor.commit();
    }

    public String getPhone() {
        return sPreferences.getString("phone", "");
    }

    public void setPhone(final String phone) {
        sEditor.putString("phone", phone);
        sEditor.commit();
    }

    public String getPhoto() {
        return sPreferences.getString("photo", "");
    }

    public void setPhoto(final String photo) {
        sEditor.putString("photo", photo);
        sEditor.commit();
    }

    public String getQq() {
        return sPreferences.getString("qq", "");
    }

    public void setQq(final String qq) {
        sEditor.putString("qq", qq);
        sEditor.commit();
    }

    public String getRealname() {
        // Stored under "realName", although the accessor name is lower case.
        return sPreferences.getString("realName", "");
    }

    public void setRealname(final String realName) {
        sEditor.putString("realName", realName);
        sEditor.commit();
    }

    public String getSex() {
        return sPreferences.getString("sex", "");
    }

    public void setSex(final String sex) {
        sEditor.putString("sex", sex);
        sEditor.commit();
    }

    public String getUserName() {
        return sPreferences.getString("userName", "");
    }

    public void setUserName(final String userName) {
        sEditor.putString("userName", userName);
        sEditor.commit();
    }

    public String getWeixin() {
        return sPreferences.getString("weixin", "");
    }

    public void setWeixin(final String weixin) {
        sEditor.putString("weixin", weixin);
        sEditor.commit();
    }

    public boolean getRemindSound() {
        // Both reminder switches default to true, so sound and vibration stay on until the user
        // sets them.
        return sPreferences.getBoolean("remindsound", true);
    }

    public void setRemindSound(final boolean sound) {
        sEditor.putBoolean("remindsound", sound);
        sEditor.commit();
    }

    public boolean getRemindShake() {
        return sPreferences.getBoolean("remindshake", true);
    }

    public void setRemindShake(final boolean shake) {
        sEditor.putBoolean("remindshake", shake);
        sEditor.commit();
    }

    public int getRemindStationNum() {
        // Defaults to 1 station when nothing has been saved.
        return sPreferences.getInt("remindstationnum", 1);
    }

    public void setRemindStationNum(final int remindstationnum) {
        sEditor.putInt("remindstationnum", remindstationnum);
        sEditor.commit();
    }

    public void clear() {
        // Removes every key in the file, including the reminder settings, which then fall back to
        // their defaults.
        sEditor.clear();
        sEditor.commit();
    }


}
