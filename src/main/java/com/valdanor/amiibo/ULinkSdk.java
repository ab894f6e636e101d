package com.valdanor.amiibo;

import android.app.Application;
import android.text.TextUtils;

import com.valdanor.core.AdvertManager;

public class ULinkSdk {

  /**
   * 联盟广告SDK初始化
   * @param application Application实例
   * @param appId APP_ID
   * @param secretKey SECRET_KEY
   */
  public static void init(Application application,
      String appId,
      String secretKey) {
    // debugMode defaults to false.
    init(application, appId, secretKey,false);
  }

  /**
   * 联盟广告SDK初始化
   * @param application Application实例
   * @param appId APP_ID
   * @param secretKey SECRET_KEY
   * @param debugMode Debug模式开关
   */
  public static void init(Application application,
      String appId,
      String secretKey,
      boolean debugMode) {

    // Throws before any SDK work if the app id, secret key, application or its context is missing.
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey) || application == null || application.getApplicationContext() == null) {
      throw new IllegalArgumentException("appId,secretKey,context必须都不能为空");
    }
    // Values are trimmed after the emptiness check and before they reach AdvertManager.
    appId = appId.trim();
    secretKey = secretKey.trim();
    AdvertManager.getInstance().init(application, appId, secretKey, debugMode);
  }


}
