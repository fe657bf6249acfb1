/*
 * Keeps one remembered User as JSON under the key "user" in the private "account" preferences,
 * using the shared mapper from ObjectMapperHelper. Saving replaces any earlier account. Removal
 * happens only when the given id matches the stored user's id.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvitec.crm.bean.User;
import com.cyvitec.crm.utils.ObjectMapperHelper;

import java.io.IOException;

/**
 * 记住的登录账号
 */
public class AccountStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static void saveAccount(Context context, User user) {
        try {
            prefs(context).edit().putString("user", ObjectMapperHelper.getMapper().writeValueAsString(user)).apply();
        } catch (IOException e) {
            // If serialization fails, the earlier stored account stays unchanged.
            e.printStackTrace();
        }
    }

    public static void removeAccount(Context context, String userId) {
        User user = loadAccount(context);
        // A null id, no stored account or a different id leaves the entry in place.
        if (user != null && userId != null && userId.equals(user.getUserId())) {
            prefs(context).edit().remove("user").apply();
        }
    }

    /**
     * 读取记住的账号, 没有时返回null
     */
    public static User loadAccount(Context context) {
        String json = prefs(context).getString("user", null);
        try {
            return json == null ? null : ObjectMapperHelper.getMapper().readValue(json, User.class);
        } catch (IOException e) {
            // Stored text that no longer maps to User is treated as no account.
            return null;
        }
    }
}
