/*
 * Drives the result screen under Robolectric and checks what it shows after a game and where its
 * two buttons lead. setUp installs a media-info provider that records each data source a
 * MediaPlayer opens. assertShows uses that record to pair the last clip played with the
 * congratulation text on screen. finishedGame builds the activity from the three extras a game
 * sends, and the test covers a perfect game and one with errors.
 */
package com.solvira.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import com.solvira.orientation.cz.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<DataSource> playedClips = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppState.freshProcess();
        // ShadowMediaPlayer needs MediaInfo for each source it opens; this answers every source
        // with length AppState.CLIP_MS and logs it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            playedClips.add(source);
            return new ShadowMediaPlayer.MediaInfo(AppState.CLIP_MS, 0);
        });
    }

    /** Starts the result screen with the extras that a finished game sends. */
    private ResultActivity finishedGame(int scene, int instructions, int errors) {
        Intent intent = new Intent()
                .putExtra(MainActivity.SCENE_NR, scene)
                .putExtra(MainActivity.SCENE_INSTRUCTION_NR, instructions)
                .putExtra(MainActivity.SCENE_ERROR_NR, errors);
        // setup() takes the activity through create, start and resume, so the clip and texts are
        // in place when it returns.
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static String text(ResultActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /** Checks the shown numbers, and that the text and the clip are the same one of the group. */
    private void assertShows(ResultActivity result, int instructions, int errors, String textGroup, int groupSize) {
        Resources res = result.getResources();
        assertEquals(res.getString(R.string.result_answers_nr, instructions), text(result, R.id.textViewInstructionNr));
        assertEquals(res.getString(R.string.result_error_nr, errors), text(result, R.id.textViewErrorNr));

        String congratulation = text(result, R.id.textViewCongratulation);
        // Only the most recent clip counts, since one test builds two activities.
        DataSource clip = playedClips.get(playedClips.size() - 1);
        String played = null;
        // Candidates are the group name plus 1 to groupSize, e.g. result_text1 to result_text6,
        // each compared as the android.resource URI of its raw id.
        for (int i = 1; i <= groupSize; i++) {
            int raw = res.getIdentifier(textGroup + i, "raw", result.getPackageName());
            if (clip.equals(DataSource.toDataSource("android.resource://" + result.getPackageName() + "/" + raw))) {
                played = textGroup + i;
            }
        }
        // The congratulation must be the string resource named like the clip played.
        assertEquals(res.getString(res.getIdentifier(played, "string", result.getPackageName())), congratulation);

        int klaun = AppState.shownResource(result.findViewById(R.id.imageViewKlaun));
        assertTrue(res.getResourceEntryName(klaun).startsWith("klaun"));
    }

    @Test
    public void showsTheGameOutcomeAndItsControlsLeadOn() {
        ResultActivity perfect = finishedGame(3, 7, 0);
        assertShows(perfect, 7, 0, "result_0_errors", 3);
        assertTrue(perfect.findViewById(R.id.imageView2).performClick());
        Intent again = shadowOf(perfect).getNextStartedActivity();
        assertEquals(GameOrientationActivity.class.getName(), again.getComponent().getClassName());
        // The replay button carries the scene number through unchanged.
        assertEquals(3, again.getIntExtra(MainActivity.SCENE_NR, 0));

        ResultActivity withErrors = finishedGame(4, 7, 2);
        // A game with errors draws from a six-entry group instead of the three-entry one for a
        // perfect game.
        assertShows(withErrors, 7, 2, "result_text", 6);
        assertTrue(withErrors.findViewById(R.id.imageView3).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(withErrors).getNextStartedActivity().getComponent().getClassName());
    }
}
