package com.solvira.orientation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What a freshly started process and its host give every test. */
final class AppState {

    /** Length that every clip reports; a started clip completes once the clock passes it. */
    static final int CLIP_MS = 100;

    private AppState() {
    }

    /**
     * A new process starts with a new GlobalData; Robolectric keeps statics between tests. The
     * host knows every clip, as Android knows the app's raw resources.
     */
    static void freshProcess() throws Exception {
        Field instance = GlobalData.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, new GlobalData());
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
    }

    /** The drawable resource that an ImageView shows, or 0 when it shows none. */
    static int shownResource(View view) {
        ImageView image = (ImageView) view;
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static int score(Context ctx, String key) {
        return ctx.getSharedPreferences("appdata", Context.MODE_PRIVATE).getInt(key, -1);
    }
}
