package com.solvira.orientation;

import android.content.Context;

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

    static int score(Context ctx, String key) {
        return ctx.getSharedPreferences("appdata", Context.MODE_PRIVATE).getInt(key, -1);
    }
}
