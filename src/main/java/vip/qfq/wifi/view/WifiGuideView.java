/*
 * show adds a full-size overlay to android.R.id.content and posts the finger placement until after
 * layout, when both views have window positions. The click listener detaches itself and the
 * overlay on the first tap.
 */
package vip.qfq.wifi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vip.qfq.wifi.R;

/**
 * 新手引导: a dim layer over the activity's content with a finger (ic_finger) pointing at the
 * anchor; a tap removes it and runs the callback once.
 */
public class WifiGuideView extends FrameLayout {
    private final ImageView fingerIv;

    public WifiGuideView(Context context) {
        super(context);
        // A translucent black scrim; being clickable, the overlay takes taps instead of the views
        // beneath it.
        setBackgroundColor(Color.parseColor("#99000000"));
        setClickable(true);
        fingerIv = new ImageView(context);
        fingerIv.setImageResource(R.mipmap.ic_finger);
        addView(fingerIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static WifiGuideView show(Activity activity, View anchor, Runnable callback) {
        // Returns null and adds nothing for a missing or finishing activity or a missing anchor.
        if (activity == null || activity.isFinishing() || anchor == null) {
            return null;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        WifiGuideView guide = new WifiGuideView(activity);
        guide.setOnClickListener(v -> {
            content.removeView(guide);
            guide.setOnClickListener(null);
            if (callback != null) {
                callback.run();
            }
        });
        content.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The placement is posted because positions and sizes read as zero before the first layout
        // pass.
        guide.post(() -> guide.pointAt(anchor));
        return guide;
    }

    // 手指放在锚点中心
    private void pointAt(View anchor) {
        int[] anchorLoc = new int[2];
        int[] selfLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        getLocationInWindow(selfLoc);
        LayoutParams lp = (LayoutParams) fingerIv.getLayoutParams();
        // The margins are the anchor's position relative to this overlay plus half its size. For
        // example, an anchor at (100, 400) and 200×60 in size, with the overlay at (0, 80), gives
        // margins (200, 350), which puts the finger's top-left corner at the anchor's centre.
        lp.leftMargin = anchorLoc[0] - selfLoc[0] + anchor.getWidth() / 2;
        lp.topMargin = anchorLoc[1] - selfLoc[1] + anchor.getHeight() / 2;
        fingerIv.setLayoutParams(lp);
    }
}
