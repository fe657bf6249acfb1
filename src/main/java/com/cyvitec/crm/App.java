/*
 * Application entry point. onCreate stores the object as the static instance, registers the crash
 * handler, initializes AppState, installs a process-wide cookie store and creates the UserManager.
 * getInstance and getUserManager return null until onCreate has run. UserManager caches the
 * signed-in user and falls back to the account remembered by AccountStore.
 */
package com.cyvitec.crm;

import android.app.Application;
import android.content.Context;

import app.register.CrashHandler;
import app.state.AppState;
import app.storage.AccountStore;

import com.cyvitec.crm.bean.User;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class App extends Application {
    private static App instance;
    private UserManager userManager;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.getInstance().register(this);
        AppState.init(this);
        // 保存服务器的会话cookie
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        userManager = new UserManager(this);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public boolean hasUser() {
        // getUser reloads the remembered account when empty, so this is true whenever an account
        // is remembered, even without a login in this process.
        return userManager.getUser() != null;
    }

    public void clearUser() {
        // Clears only the in-memory user. The next getUser reads AccountStore again, so a
        // remembered account returns unless it was removed there too.
        userManager.setUser(null);
    }

    /**
     * 当前登录的用户; 没有时读取记住的账号
     */
    public static class UserManager {
        private final Context context;
        private User user;

        UserManager(Context context) {
            this.context = context;
        }

        public User getUser() {
            if (user == null) {
                user = AccountStore.loadAccount(context);
            }
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }
}
