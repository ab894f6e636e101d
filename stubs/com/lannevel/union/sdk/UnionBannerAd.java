package com.lannevel.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the ad SDK's banner (see AdUnionTool). Its view is a plain placeholder that shows:
 * a dark blue bar with the word "Ad" in white. A click on it reports onAdClick.
 */
public class UnionBannerAd {
    private final TextView view;
    private InteractionListener interactionListener;
    public DislikeCallback dislikeCallback;

    public interface UnionBannerAdListener {
        void onLoad(List<UnionBannerAd> list);

        void onError(int code, String message);
    }

    public interface DislikeCallback {
        void onShow();

        void onCancel();

        void onSelected(int position, String value, boolean enforce);
    }

    public interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);
    }

    UnionBannerAd(Context context) {
        view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1a, 0x3c, 0x8c));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            if (interactionListener != null) interactionListener.onAdClick(v);
        });
    }

    public View getView() {
        return view;
    }

    public void render() {
        if (interactionListener != null) interactionListener.onAdShow(view);
    }

    public void setDislikeCallback(DislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }
}
