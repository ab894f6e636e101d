/*
 * Base request callback that ignores failures and, on success, parses the response's string form
 * as JSON and reads an info string from its data object. When that string is non-empty, it starts
 * a named background-priority thread whose body only sleeps 500 ms. Any failure along the way is
 * caught and logged with its message.
 */
package com.welsatra.android.base;

import android.text.TextUtils;

import com.melneza.baseutils.LogOut;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.welsatra.android.utils.ThreadPriorityFactory;

import org.json.JSONObject;

public abstract class BaseSimpleCallBack<T> extends SimpleCallBack<T> {

    @Override
    public void onError(ApiException e) {
    }


    @Override
    public void onSuccess(T t) {
        try {
            JSONObject object = new JSONObject(t.toString());
            // On Android's org.json, getJSONObject throws when data is absent or not an object,
            // which lands in the catch below; a null t fails at toString and is caught there too.
            JSONObject jsonObject = object.getJSONObject("data");
            if (jsonObject != null) {
                String tongdunInfo = jsonObject.optString("tongdun_info");
                LogOut.debug("bobge", "tongdun_info=" + tongdunInfo);
                if (!TextUtils.isEmpty(tongdunInfo)) {
                    ThreadPriorityFactory.newThread("initFMAgent", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            LogOut.debug("bobge", "BaseSimpleCallBack error:" + e.getMessage());
        }
    }
}
