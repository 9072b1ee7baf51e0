/*
 * Persists one Account in private SharedPreferences under a single fixed key, as the Base64 string
 * that AccountSerializer produces. Save, load and clear all go through that one key.
 */
package in.mivanix.shortvideo.user.account;

import android.content.Context;
import android.content.SharedPreferences;

import in.mivanix.shortvideo.logging.Logger;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.user.util.AccountSerializer;

/**
 * @Description: 账号存储
 */
public class AccountPrefs {
    private static final String TAG = "a";

    private SharedPreferences prefs;

    public AccountPrefs(Context context) {
        // TokenStore opens the same preferences file name, so both classes share one file and are
        // kept apart only by their keys.
        prefs = context.getSharedPreferences("mivanix.android.user", Context.MODE_PRIVATE);
    }

    public Account loadAccount() {
        // A missing entry comes back as "", which deserializes to null. A cast or deserialization
        // failure is logged and also yields null, so callers must handle a null account.
        String value = getValue("p_r_f_e");
        Account account = null;
        try {
            account = (Account) AccountSerializer.deserialize(value);
        } catch (Exception e) {
            Logger.INSTANCE.logErrorTagged(TAG, e.toString());
        }
        return account;
    }

    public void saveAccount(Account account) {
        // serialize returns "" on failure, so a failed save overwrites the stored account with a
        // value that later loads as null.
        String value = AccountSerializer.serialize(account);
        putValue("p_r_f_e", value);
    }


    public void clearAccount() {
        if (prefs != null) {
            prefs.edit().remove("p_r_f_e").apply();
        }
    }

    private void putValue(String k, String v) {
        if (prefs != null) {
            prefs.edit().putString(k, v).apply();
        }
    }

    private String getValue(String k) {
        return prefs != null ? prefs.getString(k, "") : "";
    }

}
