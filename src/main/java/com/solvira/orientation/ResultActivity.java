/*
 * Shows how a finished scene went, with its instruction and error counts, a written and spoken
 * message and a random picture, and then lets the player replay the scene or go to the menu.
 * onCreate reads the scene id and both counts from the starting intent. It picks one message index
 * for both the text and its clip, and starts that clip. stopSound ends and releases the single
 * MediaPlayer; it runs when the clip completes, when either button leaves, and on destroy.
 */
package com.solvira.orientation;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.orientation.cz.R;

/**
 * Shows how a finished scene went. The game has already saved the scene's star, so the menu shows
 * it on return.
 */
public class ResultActivity extends Activity {

	/**
	 * Text and clip arrays are index-aligned: TEXTS_NO_ERRORS[i] is spoken by SOUNDS_NO_ERRORS[i].
	 * The two error arrays both have six entries, so one index serves both.
	 */
	private static final int[] TEXTS_NO_ERRORS = {R.string.result_0_errors1, R.string.result_0_errors2, R.string.result_0_errors3};
	private static final int[] SOUNDS_NO_ERRORS = {R.raw.result_0_errors1, R.raw.result_0_errors2, R.raw.result_0_errors3};
	private static final int[] TEXTS_ERRORS = {R.string.result_text1, R.string.result_text2, R.string.result_text3,
			R.string.result_text4, R.string.result_text5, R.string.result_text6};
	private static final int[] SOUNDS_ERRORS = {R.raw.result_text1, R.raw.result_text2, R.raw.result_text3,
			R.raw.result_text4, R.raw.result_text5, R.raw.result_text6};
	/**
	 * The picture is chosen independently of the message, so any picture can appear with any text.
	 */
	private static final int[] KLAUNS = {R.drawable.klaun1, R.drawable.klaun2, R.drawable.klaun3,
			R.drawable.klaun4, R.drawable.klaun5, R.drawable.klaun6};

	private int currentWorldId;
	private MediaPlayer soundResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		Intent intent = getIntent();
		// Falls back to the shelf scene when the extra is missing; onAgain replays whatever id is
		// stored here.
		currentWorldId = intent.getIntExtra(MainActivity.SCENE_NR, MainActivity.SCENE_SHELF);
		int instructions = intent.getIntExtra(MainActivity.SCENE_INSTRUCTION_NR, 0);
		int errors = intent.getIntExtra(MainActivity.SCENE_ERROR_NR, 0);

		((TextView)findViewById(R.id.textViewInstructionNr)).setText(getString(R.string.result_answers_nr, instructions));
		((TextView)findViewById(R.id.textViewErrorNr)).setText(getString(R.string.result_error_nr, errors));

		// A text and its clip share one index, picked as the game picks its prompts.
		int[] texts = errors == 0 ? TEXTS_NO_ERRORS : TEXTS_ERRORS;
		int[] sounds = errors == 0 ? SOUNDS_NO_ERRORS : SOUNDS_ERRORS;
		// Math.random() is below 1, so the index stays within 0 to length - 1; with six error
		// texts, 0.99 x 6 = 5.94 gives index 5.
		int index = (int)(Math.random() * texts.length);
		((TextView)findViewById(R.id.textViewCongratulation)).setText(texts[index]);
		((ImageView)findViewById(R.id.imageViewKlaun)).setImageResource(KLAUNS[(int)(Math.random() * KLAUNS.length)]);

		soundResult = MediaPlayer.create(this, sounds[index]);
		soundResult.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopSound();
			}
		});
		soundResult.start();
	}

	/**
	 * Nulling the field after release makes later calls do nothing, such as onDestroy running
	 * after a button has already stopped the sound.
	 */
	private void stopSound() {
		if (soundResult != null) {
			if (soundResult.isPlaying()) {
				soundResult.stop();
			}
			soundResult.release();
			soundResult = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopSound();
		super.onDestroy();
	}

	/**
	 * Plays the same scene again.
	 */
	public void onAgain(View v) {
		stopSound();
		Intent i = new Intent(ResultActivity.this, GameOrientationActivity.class);
		i.putExtra(MainActivity.SCENE_NR, currentWorldId);
		startActivity(i);
		// Finishing removes the result screen, so going back from the new game does not return to
		// it.
		finish();
	}

	public void onHome(View v) {
		stopSound();
		Intent i = new Intent(ResultActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
