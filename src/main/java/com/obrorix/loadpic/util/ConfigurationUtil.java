/*
 * Builds an OAuth configuration for the login library. It reads the consumer key and the secret
 * from string resources and sets both on the instance that ConfigurationFactory.getInstance()
 * returns.
 */
package com.obrorix.loadpic.util;

import android.content.Context;

import com.obrorix.loadpic.R;
import com.skcomms.infra.auth.conf.Configuration;
import com.skcomms.infra.auth.conf.ConfigurationFactory;

public class ConfigurationUtil {

    public static Configuration getConfiguration(Context pCtx) {
        String consumer_key = pCtx.getResources().getString(R.string.sklogin_consumer_key);
        String consumer_key_secret = pCtx.getResources().getString(R.string.sklogin_consumer_key_secret);

        Configuration tmpConf = ConfigurationFactory.getInstance();
        tmpConf.setOAuthConsumerKey(consumer_key);
        tmpConf.setOAuthConsumerSecret(consumer_key_secret);

        return tmpConf;
    }
}
