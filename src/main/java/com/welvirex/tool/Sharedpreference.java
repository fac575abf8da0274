/*
 * Stores and reads two integer settings in the app-private preference file "wizbt", each under its
 * own key. Static setter/getter pairs take any Context and open the file on every call, so no
 * setup or call order is needed.
 */
package com.welvirex.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Sharedpreference {
    /**
     * SharedPreference - 저장된 값 키값 구분용
     * 필요 시 추가 (이름 중복 조심)
     */
    private static final String PREFNAME_NAME = "wizbt";
    private static final String PREFKEY_WALKMATER = "walkmater";
    private static final String PREFKEY_BODY_HEALDER = "body_healder";

    /** sharedpref 값 셋팅 */

    // int >>
    public static void setSharedPrefWALKMATER(final Context context, final int value) {
        SharedPreferences pref = context.getSharedPreferences(PREFNAME_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt(PREFKEY_WALKMATER, value);
        // commit writes synchronously before returning, so a get made right after this call sees
        // the new value.
        prefEditor.commit();
    }
    // int << get
    public static int getSharedPrefWALKMATE(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFNAME_NAME, Activity.MODE_PRIVATE);
        // Returns 0 when the key was never set, so an unset key and a stored 0 read the same.
        return pref.getInt(PREFKEY_WALKMATER, 0);
    }

    /**
     * Same write path as the pair above, but under the body_healder key.
     */
    public static void setSharedPrefBODYHELDER(final Context context, final int value) {
        SharedPreferences pref = context.getSharedPreferences(PREFNAME_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt(PREFKEY_BODY_HEALDER, value);
        prefEditor.commit();
    }
    public static int getSharedPrefBODYHELDER(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFNAME_NAME, Activity.MODE_PRIVATE);
        return pref.getInt(PREFKEY_BODY_HEALDER, 0);
    }
}
