/*
 * Starts a template feeds ad fetch by handing the context, parameters, listener and debug flag to
 * the AdvertManager singleton, always with a fixed timeout argument of 0.
 */
package com.valdanor.amiibo.feedsAD.template;

import android.content.Context;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.core.AdvertManager;

public class FeedsTemplateADHelper {

    public static void fetchFeedsAd(Context context,
                                    AdvertParam advertParam,
                                    final FeedsTemplateADListener fetchFeedsAdListener,
                                    boolean debugModel) {
        AdvertManager.getInstance().fetchTemplateFeedsAd(context,advertParam, fetchFeedsAdListener, 0, debugModel);
    }
}
