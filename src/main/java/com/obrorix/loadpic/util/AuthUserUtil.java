package com.obrorix.loadpic.util;

import android.content.Context;

import com.skcomms.infra.auth.data.UserDataManager;

/**
 * Wraps the account check so callers need only a Context.
 */
public class AuthUserUtil {

    /**
     * 단말에 계정정보가 있으면 true, 없으면 false
     */
    public static boolean isLogined(Context pCtx) {
        return UserDataManager.getInstance().isLogin(pCtx);
    }
}
