/*
 * Checks a registration serial against an email address. The serial is built from the lowercase
 * hex MD5 of the email: eight characters taken from fixed positions, with a hyphen after the
 * fourth. It is compared to the entered serial ignoring case. save() stores the email and serial
 * in the global preferences, and isCorrectSN(Context) reads them back from there.
 */
package pl.org.zenvotia.harmonogram4;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class CheckSN {
    boolean isCorrectSN(String USER_EMAIL, String USER_SN_) {
        return __isCorrectSN(USER_EMAIL, USER_SN_);
    }

    boolean isCorrectSN(Context context) {
        SharedPreferences prefs = ProfileManager.getGlobalPrefs(context);
        String USER_EMAIL = prefs.getString("USER_EMAIL", null);
        String USER_SN = prefs.getString("USER_SN", null);
        // If either value was never saved, the result is false and no hash is computed.
        if (USER_EMAIL == null || USER_SN == null)
            return false;
        else
            return __isCorrectSN(USER_EMAIL, USER_SN);
    }

    String getUSER(Context context) {
        SharedPreferences prefs = ProfileManager.getGlobalPrefs(context);
        return prefs.getString("USER_EMAIL", null);
    }

    void save(Context context, String USER_EMAIL, String USER_SN, boolean PIRAT) {
        SharedPreferences prefs_global = ProfileManager.getGlobalPrefs(context);
        SharedPreferences.Editor editor = prefs_global.edit();
        editor.putString("USER_EMAIL", USER_EMAIL);
        editor.putString("USER_SN", USER_SN);
        editor.putBoolean("PIRAT", PIRAT);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, so reads that follow in this process see the new values.
        editor.apply();
    }

    private boolean __isCorrectSN(String USER_EMAIL, String USER_SN_) {
        String tmp = md5(USER_EMAIL);
        // md5() returns null only when the MD5 algorithm is unavailable, which counts as a wrong
        // serial.
        if (tmp != null)
            return md5_2_sn(tmp).compareToIgnoreCase(USER_SN_) == 0;
        else
            return false;
    }

    private String md5(String plaintext) {
        MessageDigest m = null;
        String hash = null;
        try {
            m = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of a non-ASCII email
            // depends on that charset.
            m.update(plaintext.getBytes());
            byte[] digest = m.digest();
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // The 0xFF mask turns the signed byte into 0 to 255, and the loop pads the result
                // to two digits. For example, -1 gives "ff" and 10 gives "a", which becomes "0a".
                // The full hash is 32 characters.
                String hex2 = Integer.toHexString(0xFF & digest[i]);
                while (hex2.length() < 2)
                    hex2 = "0" + hex2;
                hex.append(hex2);
            }
            hash = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hash = null;
        }
        return hash;
    }

    /**
     * This needs at least 31 characters because it reads index 30, which the 32-character hash
     * meets. The result is always 9 characters: four, a hyphen, then four.
     */
    private String md5_2_sn(String hash) {
        char[] chars = hash.toCharArray();
        StringBuffer sb = new StringBuffer();
        sb.append(chars[4]);
        sb.append(chars[30]);
        sb.append(chars[25]);
        sb.append(chars[13]);
        sb.append("-");
        sb.append(chars[28]);
        sb.append(chars[5]);
        sb.append(chars[7]);
        sb.append(chars[16]);
        return sb.toString();
    }
}
