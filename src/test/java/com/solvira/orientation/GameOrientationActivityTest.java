/*
 * Robolectric tests that drive GameOrientationActivity through its own views. The helpers read the
 * instruction, parse the slot it names, and answer by clicking that slot or by dragging the
 * picture onto it, idling the main looper after each step. The tests check three things: every
 * scene and variant ends in a ResultActivity intent carrying the counts and a saved star; misses
 * and help count one error per instruction; and leaving by home or back starts the menu and no
 * result. Each test first resets GlobalData, and start fixes the variant through its random
 * counter.
 */
package com.solvira.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.orientation.cz.R;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the game as a child does: reads the instruction, then taps a slot or drags the picture.
 * Native graphics measure text as a screen does, so a slot that the layout leaves no room gets no drop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameOrientationActivityTest {

    /**
     * Indexed by scene number minus one, so scene 1 builds keys such as
     * com.solvira.orientation.result_shelf_1.
     */
    private static final String[] SCENE_KEYS = {"shelf", "island", "farm", "house", "playground"};
    private static final String[] ROWS = {"horní", "prostřední", "dolní"};
    /**
     * COLUMNS_AT and COLUMNS_TO hold the two word forms that PLACE's alternatives can capture for
     * one column; areaOf looks the captured word up in both.
     */
    private static final String[] COLUMNS_AT = {"prvním", "druhém", "třetím", "čtvrtém"};
    private static final String[] COLUMNS_TO = {"první", "druhé", "třetí", "čtvrté"};
    /**
     * Group 1 captures the row word and group 2 the column word. areaOf uses find, so the phrase
     * may sit anywhere in a longer text, such as one with help prepended.
     */
    private static final Pattern PLACE = Pattern.compile("(\\S+) (?:řadě|řady) na (\\S+) (?:místě|místo) zleva");

    private ActivityController<GameOrientationActivity> controller;
    private GameOrientationActivity game;

    @Before
    public void setUp() throws Exception {
        AppState.freshProcess();
    }

    /** Starts a scene as the menu does; the counter makes GlobalData pick the given variant. */
    private void start(int scene, int variant) {
        // Per the comment above, variant 0 sets the counter to 2 and variant 2 sets it to 4.
        GlobalData.getInstance().setRandomCounter(variant + 2);
        Intent intent = new Intent().putExtra(MainActivity.SCENE_NR, scene);
        // setup runs create, start and resume, so the first instruction is already shown when a
        // test reads it.
        controller = Robolectric.buildActivity(GameOrientationActivity.class, intent).setup();
        game = controller.get();
    }

    private String instruction() {
        return ((TextView) game.findViewById(R.id.textInstruction)).getText().toString();
    }

    private static int indexOf(String[] words, String word) {
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals(word)) {
                return i;
            }
        }
        return -1;
    }

    /** The area that the instruction names in words: (row - 1) x 4 + column. */
    private static int areaOf(String text) {
        Matcher place = PLACE.matcher(text);
        assertTrue(text, place.find());
        int row = indexOf(ROWS, place.group(1));
        // The two arrays hold different words, so at most one lookup succeeds; max keeps that
        // index and stays -1 only when neither form matches.
        int column = Math.max(indexOf(COLUMNS_AT, place.group(2)), indexOf(COLUMNS_TO, place.group(2)));
        assertTrue(text, row >= 0 && column >= 0);
        // The zero-based indexes give the one-based area: the second row at the third column is 1
        // x 4 + 2 + 1 = 7.
        return row * 4 + column + 1;
    }

    private static boolean isClick(String text) {
        return text.contains("Ťukni");
    }

    private ImageView slot(int area) {
        // Slots are found under wholeFrame by a string tag that holds the area number.
        return (ImageView) game.findViewById(R.id.wholeFrame).findViewWithTag(Integer.toString(area));
    }

    /**
     * Touches the picture to drag, then delivers the drag as Android does: the start to the whole
     * window, the drop at the slot's centre on screen, the end to all.
     */
    private void drag(int area) {
        View toy = game.findViewById(R.id.imageToy2);
        long now = SystemClock.uptimeMillis();
        // The touch must be consumed and must hide the picture, the state that a started drag
        // leaves.
        assertTrue(toy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(View.INVISIBLE, toy.getVisibility());
        View frame = game.findViewById(R.id.wholeFrame);
        int[] frameAt = new int[2];
        int[] slotAt = new int[2];
        frame.getLocationInWindow(frameAt);
        slot(area).getLocationInWindow(slotAt);
        // Drop coordinates are relative to wholeFrame: take the slot's window offset, subtract the
        // frame's, and add half the slot's size. A slot at window x 300, 80 wide, in a frame at x
        // 100 gives 240.
        float x = slotAt[0] - frameAt[0] + slot(area).getWidth() / 2f;
        float y = slotAt[1] - frameAt[1] + slot(area).getHeight() / 2f;
        // All three events go to the frame, whose dispatch routes the drop to the child view under
        // (x, y).
        frame.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, toy));
        frame.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, x, y, toy));
        frame.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, toy));
        idle();
    }

    private static DragEvent dragEvent(int action, float x, float y, View toy) {
        // Carries the dragged view as local state, along with an empty plain-text clip.
        return DragEvent.obtain(action, x, y, 0, 0, 0, toy, null, ClipData.newPlainText("", ""), null, null, false);
    }

    private void answerRight() {
        String text = instruction();
        int area = areaOf(text);
        if (isClick(text)) {
            assertTrue(slot(area).performClick());
        } else {
            int picture = AppState.shownResource(game.findViewById(R.id.imageToy2));
            drag(area);
            // A correct drop must copy the picture into its slot and show the draggable picture
            // again for the next instruction.
            assertEquals("a correct drop puts the picture into its slot", picture, AppState.shownResource(slot(area)));
            assertEquals(View.VISIBLE, game.findViewById(R.id.imageToy2).getVisibility());
        }
        idle();
    }

    /** Answers right until the last instruction; returns how many were given. */
    private int answerAllRight() {
        int given = 0;
        // An empty instruction marks the end of the scene. The cap of 12 matches the 3 x 4 slots
        // and stops a loop that would never end.
        while (!instruction().isEmpty()) {
            answerRight();
            given++;
            assertTrue(given <= 12);
        }
        return given;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets every clip that is playing, the fanfare too, reach its end. */
    private static void playClipsToEnd() {
        // Advancing the looper clock by three clip lengths lets ShadowMediaPlayer complete up to
        // three clips played one after another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppState.CLIP_MS * 3));
    }

    @Test
    public void everySceneAndVariantPlaysToTheResultWithAStar() {
        for (int scene = 1; scene <= 5; scene++) {
            for (int variant = 0; variant < 3; variant++) {
                start(scene, variant);
                int given = answerAllRight();
                String key = "com.solvira.orientation.result_" + SCENE_KEYS[scene - 1] + "_" + (variant + 1);
                assertEquals(key, GlobalData.getInstance().getActiveScoreParameter());
                // The score key is already active after the last answer, but the result screen
                // waits for the clips to complete.
                assertNull("the result waits for the fanfare", shadowOf(game).getNextStartedActivity());

                playClipsToEnd();
                Intent result = shadowOf(game).getNextStartedActivity();
                assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
                assertEquals(scene, result.getIntExtra(MainActivity.SCENE_NR, 0));
                assertEquals(given, result.getIntExtra(MainActivity.SCENE_INSTRUCTION_NR, 0));
                assertEquals(0, result.getIntExtra(MainActivity.SCENE_ERROR_NR, -1));
                // An error-free run stores 1 under the scene's key.
                assertEquals(1, AppState.score(game, key));
            }
        }
    }

    @Test
    public void wrongAnswersAndHelpCountOneErrorPerInstructionAndShowTheRightSlot() {
        start(1, 0);
        String text = instruction();
        assertTrue(isClick(text));
        int area = areaOf(text);
        for (int i = 0; i < 2; i++) {
            // area % 12 + 1 is always a different slot: area 12 gives 1 and area 5 gives 6.
            slot(area % 12 + 1).performClick();
            idle();
        }
        assertEquals("two failures bring no help yet", text, instruction());
        answerRight();

        text = instruction();
        assertTrue(game.findViewById(R.id.imageShowHelp).performClick());
        idle();
        // Help puts extra text in front of the instruction, so the original instruction stays at
        // the end.
        assertTrue(instruction().length() > text.length() && instruction().endsWith(text));
        answerRight();

        text = instruction();
        area = areaOf(text);
        int picture = AppState.shownResource(game.findViewById(R.id.imageToy2));
        assertEquals(0, AppState.shownResource(slot(area)));
        // Three wrong drops on a drag instruction show the picture in the right slot as help,
        // whereas the two wrong taps above did not.
        for (int i = 0; i < 3; i++) {
            drag(area % 12 + 1);
        }
        assertEquals("the third failure shows help on the right slot", picture, AppState.shownResource(slot(area)));
        assertEquals(View.VISIBLE, game.findViewById(R.id.imageToy1).getVisibility());
        assertTrue(instruction().length() > text.length() && instruction().endsWith(text));
        answerRight();

        answerAllRight();
        playClipsToEnd();
        Intent result = shadowOf(game).getNextStartedActivity();
        // Wrong taps, a help request and wrong drops count once for each of three instructions,
        // giving 3 however many misses each had.
        assertEquals(3, result.getIntExtra(MainActivity.SCENE_ERROR_NR, -1));
        // Scene 1 variant 0 uses RESULT_SHELF_1, which stays unset (-1) because a run with errors
        // stores no star.
        assertEquals("no star after errors", -1, AppState.score(game, GlobalData.RESULT_SHELF_1));
    }

    @Test
    public void leavingByHomeOrBackStartsTheMenuAndNoResult() {
        start(3, 1);
        answerAllRight();
        // This control leaves the scene for the menu; the clip time that follows must not start a
        // result.
        assertTrue(game.findViewById(R.id.imageView4).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        playClipsToEnd();
        assertNull(shadowOf(game).getNextStartedActivity());

        start(4, 2);
        answerRight();
        game.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue("back leaves the game for good", game.isFinishing());
        // Destroying the finished game before running the clips shows that no pending completion
        // starts the result afterwards.
        controller.pause().stop().destroy();
        playClipsToEnd();
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
