/*
 * Keeps the token in the shared "mivanix.android.user" preferences file, encrypted with CryptoUtil
 * under the MD5 of getKey() and stored as hex. loadToken reverses this. Crypto failures are logged
 * and swallowed: a failed save writes nothing and a failed load returns null.
 */
package in.mivanix.shortvideo.user.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import in.mivanix.shortvideo.logging.Logger;
import in.mivanix.shortvideo.user.util.CryptoUtil;
import in.mivanix.shortvideo.util.Md5Utils;

public class TokenStore {

    private static final String TAG = "a";

    private static final String KEY_TOKEN = "s-s-s";
    /**
     * Only clearTempToken refers to this key.
     */
    private static final String KEY_TEMP_TOKEN = "t-t-t";

    private SharedPreferences prefs;

    public TokenStore(Context context) {
        prefs = context.getSharedPreferences("mivanix.android.user", Context.MODE_PRIVATE);
    }


    public void saveToken(String token) {
        String value = null;
        try {
            // CryptoUtil parses its key argument as hex, two characters per byte, so the MD5
            // string is read that way.
            value = CryptoUtil.encrypt(Md5Utils.md5(getKey()), token);
        } catch (Exception e) {
            Logger.INSTANCE.logErrorTagged(TAG, e.toString());
        }
        // When encryption fails, whatever value was stored before stays in place.
        if (value != null) putString(KEY_TOKEN, value);
    }

    public String loadToken() {
        String value = getString(KEY_TOKEN);
        // A missing entry skips decryption and returns "", so callers see "" when there is no
        // token and null only when decryption fails.
        if (!TextUtils.isEmpty(value)) {
            try {
                return CryptoUtil.decrypt(Md5Utils.md5(getKey()), value);
            } catch (Exception e) {
                Logger.INSTANCE.logErrorTagged(TAG, e.toString());
                return null;
            }
        }
        return value;
    }

    public void clearTempToken() {
        prefs.edit().remove(KEY_TEMP_TOKEN).apply();
    }

    public void removeToken() {
        prefs.edit().remove(KEY_TOKEN).apply();
    }

    private void putString(String k, String v) {
        if (prefs != null) {
            prefs.edit().putString(k, v).apply();
        }
    }

    private String getString(String k) {
        return prefs != null ? prefs.getString(k, "") : "";
    }


    /**
     * save and load both derive their key from this string, so changing it makes tokens already
     * stored fail to decrypt and load as null.
     */
    private String getKey() {
        return "YOUR_TOKEN_KEY";
    }
}
