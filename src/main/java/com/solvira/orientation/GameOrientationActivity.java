/*
 * Runs one round of a picture placement game on a grid of twelve slot views. onCreate reads a
 * scene id from the intent. One init method then fills the background, some slots and a list of
 * entries, which is shuffled with click entries moved to the front. nextInstruction plays the
 * entries in order, speaking each one and showing its text; it is answered by tapping a slot or by
 * dragging toyView onto one. A right answer advances, and wrong answers raise
 * instructionTryCounter until the blinking help appears. After the last entry the fanfare plays
 * and its end opens ResultActivity.
 */
package com.solvira.orientation;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.orientation.cz.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds all round state in instance fields, and the listener classes are inner classes, so they
 * read and change that state directly. Entries move through arrMatchInstruction by index, and
 * every answer is checked against activeInstruction only.
 */
public class GameOrientationActivity extends Activity {

	private static final String TAG = "GameOrientationActivity";
	/**
	 * Hint overlay: blinkTimer shows the click or drag hint picture in it while help blinks, and
	 * onFinish hides it again.
	 */
	private ImageView hintView;
	/**
	 * The one draggable picture. nextInstruction puts a drag entry's picture in it or clears it
	 * for a click entry, and its view tag is compared with the entry's toy tag on every drop.
	 */
	private ImageView toyView;
	/**
	 * Entries of the round in play order. One init method fills it, onCreate shuffles and reorders
	 * it once, and nothing in this class changes it after that.
	 */
	private ArrayList<AssignData> arrMatchInstruction;
	/**
	 * Entry being answered, or null before the first entry and after the last one. Every handler
	 * checks it for null, so input after the end does nothing except the debug toast on a drop.
	 */
	private AssignData activeInstruction;
	/**
	 * Index of the next entry to take from arrMatchInstruction. While an entry is in play it
	 * points one past activeInstruction.
	 */
	private int instructionCounter;
	/**
	 * Fanfare played once at the end of the round; its completion listener opens the result
	 * screen.
	 */
	private MediaPlayer soundFinal;
	/**
	 * Player for the voice now speaking, or null. resetInstruction stops and frees it before a new
	 * one is made, so two voices do not overlap.
	 */
	private MediaPlayer soundInstruction;
	/**
	 * Short effects for right, wrong and lost drops, loaded once in onCreate and released in
	 * onDestroy.
	 */
	private SoundPool mSoundPool;
	/**
	 * Set by onBackPressed so that the fanfare's completion, if it still fires, does not open the
	 * result screen after the player has left.
	 */
	private boolean bQuit;
	/**
	 * Number of finished entries that needed more than one try or a help request. Only a zero at
	 * the end saves the score.
	 */
	private int errorCounter;
	/**
	 * Scene id from the intent, passed on to the result screen.
	 */
	private int currentWorldId;
	/**
	 * Wrong answers and help requests for the current entry. nextInstruction adds it to
	 * errorCounter and then sets it back to zero.
	 */
	private int instructionTryCounter;
	/**
	 * Toy tag value marking entries that are answered by clicking a slot instead of dragging
	 * toyView.
	 */
	private static final int INSTRUCTION_CLICK = -1;
	/**
	 * Number of wrong answers at which playNegativeSound switches from a try-again voice to the
	 * blinking help. Because onHelp raises the counter as well, every later wrong answer on the
	 * same entry shows help again.
	 */
	private static final int INSTRUCTION_ONE_TRY_COUNT_LIMIT = 3;
	/**
	 * Sound IDs returned by SoundPool.load and later passed to SoundPool.play.
	 */
	private int mSoundDropError;
	private int mSoundDropCorrect;
	private int mSoundDropLost;
	/**
	 * Shows the current entry's text, or a help tip followed by that text.
	 */
	private TextView instructionView;
  /**
   * Picture being dragged, set on ACTION_DOWN in PairsTouchListener. Drop handlers use it to make
   * the picture visible again and to read its tag.
   */
  private ImageView viewInDragMode;
  /**
   * Slot in which help is blinking, found by the entry's area tag in onHelp. blinkTimer's onFinish
   * restores it and sets this field back to null.
   */
  private ImageView imageActiveHelp;


  /**
   * Builds the round in this order: sounds, listeners, scene content, entry order, and then the
   * first entry. The list must be filled and reordered before nextInstruction runs, because it
   * reads index 0 right away.
   */
  @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds the content, or
		// Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_orientation);

		/* Prepare data model */
		arrMatchInstruction = new ArrayList<AssignData>();
		// Both counters start at zero. instructionTryCounter relies on the default zero of an int
		// field.
		instructionCounter = 0;
    errorCounter = 0;
    bQuit = false;
    
    // Created once here and started only in the end branch of nextInstruction.
    soundFinal = MediaPlayer.create(this, R.raw.fanfara_01);
    soundInstruction = null; 

    // Up to three effects can play at the same time on the music stream.
    mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    mSoundDropError = mSoundPool.load(this.getApplicationContext(), R.raw.chyba_14, 1);
    mSoundDropCorrect = mSoundPool.load(this.getApplicationContext(), R.raw.spravne_09, 1);
    mSoundDropLost = mSoundPool.load(this.getApplicationContext(), R.raw.klik_10, 1);
    
    // Runs when the fanfare ends. The player is freed, and unless back was pressed the result
    // screen receives the scene id, the number of entries played and the error count, after which
    // this activity closes. Example: a round of 7 entries with mistakes on 2 of them sends 7 and
    // 2.
    soundFinal.setOnCompletionListener(new OnCompletionListener(){
      @Override
      public void onCompletion(MediaPlayer mp) {
        
        /* reset instruction and free memory */
        resetInstructionOnCompleted(mp);
        
        if (!bQuit) {
          /* start intent - score activity */
          Intent i = new Intent(GameOrientationActivity.this, ResultActivity.class);
          i.putExtra(MainActivity.SCENE_NR, currentWorldId);
          i.putExtra(MainActivity.SCENE_INSTRUCTION_NR, instructionCounter);
          i.putExtra(MainActivity.SCENE_ERROR_NR, errorCounter);
          startActivity(i);
          finish();
        }
      }
    });
    
    /* Set listeners */
    findViewById(R.id.imageShelf11).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf12).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf13).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf14).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf21).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf22).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf23).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf24).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf31).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf32).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf33).setOnDragListener(new PairsDragListener());
    findViewById(R.id.imageShelf34).setOnDragListener(new PairsDragListener());

    // Each slot has its own drag listener from the calls above, while all twelve share this one
    // click listener. A slot reacts to a click only while a click entry is active.
    ButtonClickListener listenerClick = new ButtonClickListener();
    findViewById(R.id.imageShelf11).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf12).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf13).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf14).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf21).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf22).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf23).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf24).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf31).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf32).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf33).setOnClickListener(listenerClick);
    findViewById(R.id.imageShelf34).setOnClickListener(listenerClick);
        
        
    hintView = findViewById(R.id.imageToy1);
    toyView = findViewById(R.id.imageToy2);
    instructionView = findViewById(R.id.textInstruction);
    // Only toyView can start a drag, so it is the only view that ever ends up in viewInDragMode.
    toyView.setOnTouchListener(new PairsTouchListener(toyView));
    findViewById(R.id.wholeFrame).setOnDragListener(new View.OnDragListener() {
      @Override
      public boolean onDrag(View v, DragEvent event) {
        // The two actions share one body by falling through. This listener accepts every drag,
        // so ACTION_DRAG_ENDED reaches it at the end of each one. The dragged picture is shown
        // again and the drop sound plays whether or not it landed on a slot. viewInDragMode is set
        // by PairsTouchListener when the drag starts.
        switch (event.getAction()){
        case DragEvent.ACTION_DROP:
        case DragEvent.ACTION_DRAG_ENDED:
          viewInDragMode.setVisibility(View.VISIBLE);
          playDropSound();
        default:
          break;
        }
        return true;
      }
    });
    
    /* Get data from intent */
    Intent intent = getIntent();
    // A missing extra falls back to the shelf scene.
    currentWorldId = intent.getIntExtra(MainActivity.SCENE_NR, MainActivity.SCENE_SHELF);
    // Each init method sets the score parameter, the background and the pre-placed pictures, and
    // fills arrMatchInstruction. An unknown id only logs, which leaves the list empty, so the
    // first nextInstruction call goes straight to the end of the round.
    switch (currentWorldId) {
    case MainActivity.SCENE_SHELF:
      initShelf();
      break;
    case MainActivity.SCENE_ISLAND:
      initIsland();
      break;
    case MainActivity.SCENE_FARM:
      initFarm();
      break;
    case MainActivity.SCENE_HOUSE:
      initHouse();
      break;
    case MainActivity.SCENE_PLAYGROUND:
      initPlayground();
      break;
    default:
      Log.e(TAG, "unexpected intent parameter from main menu!");
      break;
    }
    
    /* Randomize instructions */
    Collections.shuffle(arrMatchInstruction);
    
    
    /* Re-arrange instructions - put first all click instructions at the beginning */
    for (int i = 0; i < arrMatchInstruction.size(); i++) {
      // Moves every click entry to the front while keeping the loop index valid. The entry at i is
      // inserted at 0, which shifts the old copy to i + 1, and that copy is then removed. Example
      // with [D1, C1, D2, C2]: at i = 1 the list becomes [C1, D1, D2, C2], and at i = 3 it becomes
      // [C2, C1, D1, D2]. The elements shifted right were already checked, so none is moved twice,
      // and click entries end up in reverse order of where they were found.
      if (arrMatchInstruction.get(i).getTagToy() == INSTRUCTION_CLICK) {
        arrMatchInstruction.add(0, arrMatchInstruction.get(i));
        arrMatchInstruction.remove(i + 1);
      }
    }
    
    /* trigger first instruction */
    nextInstruction();
	}

  /**
   * Loads one of three house variants. The pictures for the click entries are placed in their
   * slots here, because a click entry is answered by tapping a picture that is already visible. A
   * drag entry's picture appears in its slot only when onCardsDrop accepts a right drop.
   */
  private void initHouse() {
    ((ImageView)findViewById(R.id.imageShelfBackground)).setImageResource(R.drawable.dum);
    
    // getRandomCounter() % 3 picks the variant, so counter values 0, 1, 2 and 3 give variants 0,
    // 1, 2 and 0. Each variant also sets its own active score parameter in GlobalData.
    switch(GlobalData.getInstance().getRandomCounter() % 3) {
    case 0:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_HOUSE_1);
      ((ImageView)findViewById(R.id.imageShelf21)).setImageResource(R.drawable.dum_strom2);
      ((ImageView)findViewById(R.id.imageShelf12)).setImageResource(R.drawable.dum_mrak1);
      ((ImageView)findViewById(R.id.imageShelf33)).setImageResource(R.drawable.dum_deti);

      /** Instructions **/    
      arrMatchInstruction.add(new AssignData(getString(R.string.instr1dum_strom2), R.raw.instr1dum_strom2, R.drawable.dum_strom2, INSTRUCTION_CLICK, 5));
      // Entries built with INSTRUCTION_CLICK are answered by tapping. The ones built with 102 are
      // dragged, so toyView's tag has to read 102 for their drops to count.
      arrMatchInstruction.add(new AssignData(getString(R.string.instr1dum_deti), R.raw.instr1dum_deti, R.drawable.dum_deti, INSTRUCTION_CLICK, 11));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr1dum_kockaklubicko), R.raw.instr1dum_kockaklubicko, R.drawable.dum_kockaklubicko, 102, 10));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr1dum_hnizdo), R.raw.instr1dum_hnizdo, R.drawable.dum_hnizdo, 102, 3));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr1dum_babicka), R.raw.instr1dum_babicka, R.drawable.dum_babicka, 102, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr1dum_ptakcernyleti), R.raw.instr1dum_ptakcernyleti, R.drawable.dum_ptakcernyleti, 102, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr1dum_rodice), R.raw.instr1dum_rodice, R.drawable.dum_rodice, 102, 9));     
      break;
    case 1:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_HOUSE_2);
      ((ImageView)findViewById(R.id.imageShelf11)).setImageResource(R.drawable.dum_mrak2);
      ((ImageView)findViewById(R.id.imageShelf31)).setImageResource(R.drawable.dum_basket);
      ((ImageView)findViewById(R.id.imageShelf32)).setImageResource(R.drawable.dum_deti);
      
      /** Instructions **/    
      arrMatchInstruction.add(new AssignData(getString(R.string.instr2dum_mrak2), R.raw.instr2dum_mrak2, R.drawable.dum_mrak2, INSTRUCTION_CLICK, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr2dum_basket), R.raw.instr2dum_basket, R.drawable.dum_basket, INSTRUCTION_CLICK, 9));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr2dum_strom1), R.raw.instr2dum_strom1, R.drawable.dum_strom1, 102, 5));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr2dum_kockastrecha), R.raw.instr2dum_kockastrecha, R.drawable.dum_kockastrecha, 102, 6));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr2dum_ptakcernyleti), R.raw.instr2dum_ptakcernyleti, R.drawable.dum_ptakcernyleti, 102, 2));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr2dum_pes), R.raw.instr2dum_pes, R.drawable.dum_pes, 102, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr2dum_deda), R.raw.instr2dum_deda, R.drawable.dum_deda, 102, 11));

      break;
      
    case 2:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_HOUSE_3);
      ((ImageView)findViewById(R.id.imageShelf31)).setImageResource(R.drawable.dum_babicka);
      ((ImageView)findViewById(R.id.imageShelf33)).setImageResource(R.drawable.dum_deda);
      ((ImageView)findViewById(R.id.imageShelf11)).setImageResource(R.drawable.dum_ptakcernyleti);



      /** Instructions **/    
      arrMatchInstruction.add(new AssignData(getString(R.string.instr3dum_babicka), R.raw.instr3dum_babicka, R.drawable.dum_babicka, INSTRUCTION_CLICK, 9));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr3dum_deda), R.raw.instr3dum_deda, R.drawable.dum_deda, INSTRUCTION_CLICK, 11));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr3dum_deti), R.raw.instr3dum_deti, R.drawable.dum_deti, 102, 10));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr3dum_kockastrecha), R.raw.instr3dum_kockastrecha, R.drawable.dum_kockastrecha, 102, 3));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr3dum_mrak2), R.raw.instr3dum_mrak2, R.drawable.dum_mrak2, 102, 2));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr3dum_pes), R.raw.instr3dum_pes, R.drawable.dum_pes, 102, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr3dum_hnizdo), R.raw.instr3dum_hnizdo, R.drawable.dum_hnizdo, 102, 6));
      break;
    }
  }
  
  /**
   * Unlike the other scenes, the background is set inside each variant, because variant 2 uses a
   * different picture from variants 0 and 1. Variant 0 pre-places four pictures, three of which
   * belong to click entries.
   */
  private void initPlayground() {
    switch(GlobalData.getInstance().getRandomCounter() % 3) {
    case 0:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_PLAYGROUND_1);
      ((ImageView)findViewById(R.id.imageShelfBackground)).setImageResource(R.drawable.hriste);
      ((ImageView)findViewById(R.id.imageShelf21)).setImageResource(R.drawable.hriste_fronta1);
      ((ImageView)findViewById(R.id.imageShelf22)).setImageResource(R.drawable.hriste_fronta2);
      ((ImageView)findViewById(R.id.imageShelf23)).setImageResource(R.drawable.hriste_fronta4);
      ((ImageView)findViewById(R.id.imageShelf24)).setImageResource(R.drawable.hriste_houpacikun);

      /** Instructions **/
      arrMatchInstruction.add(new AssignData(getString(R.string.instr4hriste_fronta4), R.raw.instr4hriste_fronta4, R.drawable.hriste_fronta4, INSTRUCTION_CLICK, 7));
      // This variant has three click entries, so after the reorder in onCreate the round opens
      // with three taps before any drag.
      arrMatchInstruction.add(new AssignData(getString(R.string.instr4hriste_fronta2), R.raw.instr4hriste_fronta2, R.drawable.hriste_fronta2, INSTRUCTION_CLICK, 6));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr4hriste_fronta1), R.raw.instr4hriste_fronta1, R.drawable.hriste_fronta1, INSTRUCTION_CLICK, 5));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr4hriste_kluklezi), R.raw.instr4hriste_kluklezi, R.drawable.hriste_kluklezi, 102, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr4hriste_holkatrampolina), R.raw.instr4hriste_holkatrampolina, R.drawable.hriste_holkatrampolina, 102, 3));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr4hriste_klukmava), R.raw.instr4hriste_klukmava, R.drawable.hriste_klukmava, 102, 10));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr4hriste_klukstrom), R.raw.instr4hriste_klukstrom, R.drawable.hriste_klukstrom, 102, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr4hriste_pes), R.raw.instr4hriste_pes, R.drawable.hriste_pes, 102, 9));
      
      break;
    case 1:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_PLAYGROUND_2);
      ((ImageView)findViewById(R.id.imageShelfBackground)).setImageResource(R.drawable.hriste);
      ((ImageView)findViewById(R.id.imageShelf21)).setImageResource(R.drawable.hriste_fronta1);
      ((ImageView)findViewById(R.id.imageShelf22)).setImageResource(R.drawable.hriste_fronta3);
      ((ImageView)findViewById(R.id.imageShelf23)).setImageResource(R.drawable.hriste_fronta4);
      ((ImageView)findViewById(R.id.imageShelf14)).setImageResource(R.drawable.hriste_pes);

      /** Instructions **/    
      arrMatchInstruction.add(new AssignData(getString(R.string.instr5hriste_fronta1), R.raw.instr5hriste_fronta1, R.drawable.hriste_fronta1, INSTRUCTION_CLICK, 5));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr5hriste_pes), R.raw.instr5hriste_pes, R.drawable.hriste_pes, INSTRUCTION_CLICK, 4));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr5hriste_kluktrampolina), R.raw.instr5hriste_kluktrampolina, R.drawable.hriste_kluktrampolina, 102, 3));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr5hriste_holka1), R.raw.instr5hriste_holka1, R.drawable.hriste_holka1, 102, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr5hriste_kolotoc), R.raw.instr5hriste_kolotoc, R.drawable.hriste_kolotoc, 102, 8));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr5hriste_kluklezi), R.raw.instr5hriste_kluklezi, R.drawable.hriste_kluklezi, 102, 10));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr5hriste_houpacikun), R.raw.instr5hriste_houpacikun, R.drawable.hriste_houpacikun, 102, 9));
      
      break;
    case 2:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_PLAYGROUND_3);
      ((ImageView)findViewById(R.id.imageShelfBackground)).setImageResource(R.drawable.hriste2);
      ((ImageView)findViewById(R.id.imageShelf21)).setImageResource(R.drawable.hriste_klukmava);
      ((ImageView)findViewById(R.id.imageShelf14)).setImageResource(R.drawable.hriste_holka2);
      ((ImageView)findViewById(R.id.imageShelf22)).setImageResource(R.drawable.hriste_houpacikun);

      /** Instructions **/
      arrMatchInstruction.add(new AssignData(getString(R.string.instr6hriste_klukmava), R.raw.instr6hriste_klukmava, R.drawable.hriste_klukmava, INSTRUCTION_CLICK, 5));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr6hriste_holka2), R.raw.instr6hriste_holka2, R.drawable.hriste_holka2, INSTRUCTION_CLICK, 4));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr6hriste_klukstrom), R.raw.instr6hriste_klukstrom, R.drawable.hriste_klukstrom, 102, 7));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr6hriste_holkatrampolina), R.raw.instr6hriste_holkatrampolina, R.drawable.hriste_holkatrampolina, 102, 9));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr6hriste_kluktrampolina), R.raw.instr6hriste_kluktrampolina, R.drawable.hriste_kluktrampolina, 102, 11));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr6hriste_pes), R.raw.instr6hriste_pes, R.drawable.hriste_pes, 102, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr6hriste_kluklezi), R.raw.instr6hriste_kluklezi, R.drawable.hriste_kluklezi, 102, 12));
      
      break;
    }
  }

  /**
   * Follows the same pattern as initHouse with eight entries per variant: two click entries whose
   * pictures are placed here, and six drag entries.
   */
  private void initIsland() {
    ((ImageView)findViewById(R.id.imageShelfBackground)).setImageResource(R.drawable.ostrov);
    
    switch(GlobalData.getInstance().getRandomCounter() % 3) {
    case 0:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_ISLAND_1);
      ((ImageView)findViewById(R.id.imageShelf22)).setImageResource(R.drawable.ostrov_dveryby);
      ((ImageView)findViewById(R.id.imageShelf13)).setImageResource(R.drawable.ostrov_ptakmodryleti);

      /** Instructions **/    
      arrMatchInstruction.add(new AssignData(getString(R.string.instr7ostrov_dveryby), R.raw.instr7ostrov_dveryby, R.drawable.ostrov_dveryby, INSTRUCTION_CLICK, 6));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr7ostrov_ptakmodryleti), R.raw.instr7ostrov_ptakmodryleti, R.drawable.ostrov_ptakmodryleti, INSTRUCTION_CLICK, 3));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr7ostrov_lodostrov), R.raw.instr7ostrov_lodostrov, R.drawable.ostrov_lodostrov, 102, 4));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr7ostrov_hvezdice), R.raw.instr7ostrov_hvezdice, R.drawable.ostrov_hvezdice, 102, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr7ostrov_morskykonik), R.raw.instr7ostrov_morskykonik, R.drawable.ostrov_morskykonik, 102, 7));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr7ostrov_rejnok), R.raw.instr7ostrov_rejnok, R.drawable.ostrov_rejnok, 102, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr7ostrov_chobotnice), R.raw.instr7ostrov_chobotnice, R.drawable.ostrov_chobotnice, 102, 9));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr7ostrov_rybaklaun), R.raw.instr7ostrov_rybaklaun, R.drawable.ostrov_rybaklaun, 102, 5));
      break;
    case 1:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_ISLAND_2);
      ((ImageView)findViewById(R.id.imageShelf22)).setImageResource(R.drawable.ostrov_rybazluta);
      ((ImageView)findViewById(R.id.imageShelf24)).setImageResource(R.drawable.ostrov_rybaklaun);

      /** Instructions **/
      arrMatchInstruction.add(new AssignData(getString(R.string.instr8ostrov_rybazluta), R.raw.instr8ostrov_rybazluta, R.drawable.ostrov_rybazluta, INSTRUCTION_CLICK, 6));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr8ostrov_rybaklaun), R.raw.instr8ostrov_rybaklaun, R.drawable.ostrov_rybaklaun, INSTRUCTION_CLICK, 8));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr8ostrov_ptakmodryleti), R.raw.instr8ostrov_ptakmodryleti, R.drawable.ostrov_ptakmodryleti, 102, 4));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr8ostrov_lodostrov), R.raw.instr8ostrov_lodostrov, R.drawable.ostrov_lodostrov, 102, 2));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr8ostrov_chobotnice), R.raw.instr8ostrov_chobotnice, R.drawable.ostrov_chobotnice, 102, 5));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr8ostrov_lachtan), R.raw.instr8ostrov_lachtan, R.drawable.ostrov_lachtan, 102, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr8ostrov_rejnok), R.raw.instr8ostrov_rejnok, R.drawable.ostrov_rejnok, 102, 9));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr8ostrov_hvezdice), R.raw.instr8ostrov_hvezdice, R.drawable.ostrov_hvezdice, 102, 10));
      break;
      
    case 2:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_ISLAND_3);
      ((ImageView)findViewById(R.id.imageShelf13)).setImageResource(R.drawable.ostrov_lodostrov);
      ((ImageView)findViewById(R.id.imageShelf32)).setImageResource(R.drawable.ostrov_chobotnice);

      /** Instructions **/
      arrMatchInstruction.add(new AssignData(getString(R.string.instr9ostrov_lodostrov), R.raw.instr9ostrov_lodostrov, R.drawable.ostrov_lodostrov, INSTRUCTION_CLICK, 3));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr9ostrov_chobotnice), R.raw.instr9ostrov_chobotnice, R.drawable.ostrov_chobotnice, INSTRUCTION_CLICK, 10));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr9ostrov_perlorodka), R.raw.instr9ostrov_perlorodka, R.drawable.ostrov_perlorodka, 102, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr9ostrov_morskykonik), R.raw.instr9ostrov_morskykonik, R.drawable.ostrov_morskykonik, 102, 7));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr9ostrov_rybaklaun), R.raw.instr9ostrov_rybaklaun, R.drawable.ostrov_rybaklaun, 102, 6));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr9ostrov_rejnok), R.raw.instr9ostrov_rejnok, R.drawable.ostrov_rejnok, 102, 11));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr9ostrov_hvezdice), R.raw.instr9ostrov_hvezdice, R.drawable.ostrov_hvezdice, 102, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr9ostrov_rybazluta), R.raw.instr9ostrov_rybazluta, R.drawable.ostrov_rybazluta, 102, 5));
      break;
    }
  }

  /**
   * Shelf variants, used for the default scene. Each has seven entries, two of them click entries.
   */
  private void initShelf() {
    ((ImageView)findViewById(R.id.imageShelfBackground)).setImageResource(R.drawable.policka);

    switch(GlobalData.getInstance().getRandomCounter() % 3) {
    case 0:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_SHELF_1);
      ((ImageView)findViewById(R.id.imageShelf11)).setImageResource(R.drawable.policka_kytka);
      ((ImageView)findViewById(R.id.imageShelf13)).setImageResource(R.drawable.policka_lod);
      ((ImageView)findViewById(R.id.imageShelf33)).setImageResource(R.drawable.policka_medved);

      /** Instructions **/    
      arrMatchInstruction.add(new AssignData(getString(R.string.instr10policka_kytka), R.raw.instr10policka_kytka, R.drawable.policka_kytka, INSTRUCTION_CLICK, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr10policka_lod), R.raw.instr10policka_lod, R.drawable.policka_lod, INSTRUCTION_CLICK, 3));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr10policka_fotbalovymic), R.raw.instr10policka_fotbalovymic, R.drawable.policka_fotbalovymic, 102, 7));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr10policka_bubinek), R.raw.instr10policka_bubinek, R.drawable.policka_bubinek, 102, 2));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr10policka_konik), R.raw.instr10policka_konik, R.drawable.policka_konik, 102, 9));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr10policka_slepice), R.raw.instr10policka_slepice, R.drawable.policka_slepice, 102, 8));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr10policka_robot), R.raw.instr10policka_robot, R.drawable.policka_robot, 102, 10));
      
      break;
    case 1:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_SHELF_2);
      ((ImageView)findViewById(R.id.imageShelf12)).setImageResource(R.drawable.policka_pes);
      ((ImageView)findViewById(R.id.imageShelf23)).setImageResource(R.drawable.policka_mic);
      ((ImageView)findViewById(R.id.imageShelf31)).setImageResource(R.drawable.policka_letadlo);     

      /** Instructions **/
      arrMatchInstruction.add(new AssignData(getString(R.string.instr11policka_pes), R.raw.instr11policka_pes, R.drawable.policka_pes, INSTRUCTION_CLICK, 2));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr11policka_mic), R.raw.instr11policka_mic, R.drawable.policka_mic, INSTRUCTION_CLICK, 7));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr11policka_housenka), R.raw.instr11policka_housenka, R.drawable.policka_housenka, 102, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr11policka_konik), R.raw.instr11policka_konik, R.drawable.policka_konik, 102, 3));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr11policka_slepiceklicek), R.raw.instr11policka_slepiceklicek, R.drawable.policka_slepiceklicek, 102, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr11policka_robot), R.raw.instr11policka_robot, R.drawable.policka_robot, 102, 8));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr11policka_raketa), R.raw.instr11policka_raketa, R.drawable.policka_raketa, 102, 10));
      break;
      
    // This variant places four pictures, but only two of them belong to click entries. The other
    // two stay on screen with no entry of their own.
    case 2:
      /** Resources **/
      GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_SHELF_3);
      ((ImageView)findViewById(R.id.imageShelf34)).setImageResource(R.drawable.policka_pesklobouk);
      ((ImageView)findViewById(R.id.imageShelf22)).setImageResource(R.drawable.policka_auto1);
      ((ImageView)findViewById(R.id.imageShelf13)).setImageResource(R.drawable.policka_konik); 
      ((ImageView)findViewById(R.id.imageShelf14)).setImageResource(R.drawable.policka_panda); 

      /** Instructions **/    
      arrMatchInstruction.add(new AssignData(getString(R.string.instr12policka_pesklobouk), R.raw.instr12policka_pesklobouk, R.drawable.policka_pesklobouk, INSTRUCTION_CLICK, 12));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr12policka_auto1), R.raw.instr12policka_auto1, R.drawable.policka_auto1, INSTRUCTION_CLICK, 6));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr12policka_fotbalovymic), R.raw.instr12policka_fotbalovymic, R.drawable.policka_fotbalovymic, 102, 1));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr12policka_letadlo), R.raw.instr12policka_letadlo, R.drawable.policka_letadlo, 102, 5));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr12policka_zelva), R.raw.instr12policka_zelva, R.drawable.policka_zelva, 102, 11));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr12policka_robot), R.raw.instr12policka_robot, R.drawable.policka_robot, 102, 7));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr12policka_bubinek), R.raw.instr12policka_bubinek, R.drawable.policka_bubinek, 102, 8));
      break;
    }
  } 


  /**
   * Farm variants, each with seven entries, the first two of which are click entries.
   */
  private void initFarm() {
		((ImageView)findViewById(R.id.imageShelfBackground)).setImageResource(R.drawable.stodola);
		
		switch(GlobalData.getInstance().getRandomCounter() % 3) {
		case 0:
			/** Resources **/
	    GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_FARM_1);
			((ImageView)findViewById(R.id.imageShelf32)).setImageResource(R.drawable.stodola_ovecky2);
			((ImageView)findViewById(R.id.imageShelf34)).setImageResource(R.drawable.stodola_kuncerny);

			/** Instructions **/		
			arrMatchInstruction.add(new AssignData(getString(R.string.instr13stodola_ovecky2), R.raw.instr13stodola_ovecky2, R.drawable.stodola_ovecky2, INSTRUCTION_CLICK, 10));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr13stodola_kuncerny), R.raw.instr13stodola_kuncerny, R.drawable.stodola_kuncerny, INSTRUCTION_CLICK, 12));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr13stodola_mrak1), R.raw.instr13stodola_mrak1, R.drawable.stodola_mrak1, 102, 1));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr13stodola_kohoutslepice), R.raw.instr13stodola_kohoutslepice, R.drawable.stodola_kohoutslepice, 102, 6));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr13stodola_kockamys), R.raw.instr13stodola_kockamys, R.drawable.stodola_kockamys, 102, 5));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr13stodola_rodina), R.raw.instr13stodola_rodina, R.drawable.stodola_rodina, 102, 11));
      arrMatchInstruction.add(new AssignData(getString(R.string.instr13stodola_psy2), R.raw.instr13stodola_psy2, R.drawable.stodola_psy2, 102, 8));
			break;
		case 1:
			/** Resources **/
	    GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_FARM_2);
			((ImageView)findViewById(R.id.imageShelf33)).setImageResource(R.drawable.stodola_rodina);
			((ImageView)findViewById(R.id.imageShelf32)).setImageResource(R.drawable.stodola_kachny3);

			/** Instructions **/		
			arrMatchInstruction.add(new AssignData(getString(R.string.instr14stodola_rodina), R.raw.instr14stodola_rodina, R.drawable.stodola_rodina, INSTRUCTION_CLICK, 11));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr14stodola_kachny3), R.raw.instr14stodola_kachny3, R.drawable.stodola_kachny3, INSTRUCTION_CLICK, 10));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr14stodola_ptakcernyleti), R.raw.instr14stodola_ptakcernyleti, R.drawable.stodola_ptakcernyleti, 102, 1));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr14stodola_kone2), R.raw.instr14stodola_kone2, R.drawable.stodola_kone2, 102, 7));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr14stodola_traktor), R.raw.instr14stodola_traktor, R.drawable.stodola_traktor, 102, 6));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr14stodola_slepice3), R.raw.instr14stodola_slepice3, R.drawable.stodola_slepice3, 102, 9));
			arrMatchInstruction.add(new AssignData(getString(R.string.instr14stodola_ovecky2), R.raw.instr14stodola_ovecky2, R.drawable.stodola_ovecky2, 102, 12));

			break;
		case 2:
			/** Resources **/
	    GlobalData.getInstance().setActiveScoreParameter(GlobalData.RESULT_FARM_3);
			((ImageView)findViewById(R.id.imageShelf24)).setImageResource(R.drawable.stodola_krava);
			((ImageView)findViewById(R.id.imageShelf22)).setImageResource(R.drawable.stodola_kone2);

			/** Instructions **/

			arrMatchInstruction.add(new AssignData(getString(R.string.instr15stodola_krava), R.raw.instr15stodola_krava, R.drawable.stodola_krava, INSTRUCTION_CLICK, 8));				
			arrMatchInstruction.add(new AssignData(getString(R.string.instr15stodola_kone2), R.raw.instr15stodola_kone2, R.drawable.stodola_kone2, INSTRUCTION_CLICK, 6));				
			arrMatchInstruction.add(new AssignData(getString(R.string.instr15stodola_ptakcernyleti), R.raw.instr15stodola_ptakcernyleti, R.drawable.stodola_ptakcernyleti, 102, 2));	
			arrMatchInstruction.add(new AssignData(getString(R.string.instr15stodola_traktor), R.raw.instr15stodola_traktor, R.drawable.stodola_traktor, 102, 5));						
			arrMatchInstruction.add(new AssignData(getString(R.string.instr15stodola_ovecky2), R.raw.instr15stodola_ovecky2, R.drawable.stodola_ovecky2, 102, 9));					
			arrMatchInstruction.add(new AssignData(getString(R.string.instr15stodola_slepice3), R.raw.instr15stodola_slepice3, R.drawable.stodola_slepice3, 102, 10));			
			arrMatchInstruction.add(new AssignData(getString(R.string.instr15stodola_rodina), R.raw.instr15stodola_rodina, R.drawable.stodola_rodina, 102, 12));
			break;
		}
	}

	/**
	 * Speaks and shows activeInstruction. With false, used for a new entry, the entry's own voice
	 * plays at once after any running voice is freed. With true, used by the say-again button, a
	 * click or drag prompt plays first and onHelpInstruction chains the entry's voice after it.
	 * Does nothing when no entry is active.
	 */
	private void showInstruction(boolean bIntroduceInstruction) {
		
		if (activeInstruction != null) {
			if (bIntroduceInstruction) {
				/* introduce instruction - not first */
				
				if (activeInstruction.getTagToy() == INSTRUCTION_CLICK) {
					/* click instruction */
					onHelpInstruction(R.raw.game_click_on_picture);

				} else {
					/* drag&drop instruction */
					onHelpInstruction(R.raw.game_drag_and_drop_picture);
				}
				
			} else {
		    /* first instruction */
				
        /* re-set first listener - remove introduction in that case */
				resetInstruction();
				
        // The completion listener frees this player when the clip ends, so a finished voice does
        // not hold its resources until the next reset.
        soundInstruction = MediaPlayer.create(this, activeInstruction.getSoundRawFile());
        soundInstruction.setOnCompletionListener(new OnCompletionListener(){
          @Override
          public void onCompletion(MediaPlayer mp) {

            resetInstructionOnCompleted(mp);
          }
        });
        soundInstruction.start();
			}
      // The text is set in both branches, so say-again also restores it after a help tip has
      // replaced it.
      instructionView.setText(activeInstruction.getInstruction());
		}
	}
	
	
  /**
   * Stops and frees the current voice so that a new one can take its place. Called before each new
   * voice, at the end of the round, on Home and in onDestroy.
   */
  protected void resetInstruction() {
    // An IllegalStateException from any of these player calls is caught and ignored, and the steps
    // after the throwing call are then skipped.
    try { 
      if (soundInstruction != null) {
        if (soundInstruction.isPlaying()) {
          soundInstruction.stop();
        }
        soundInstruction.setOnCompletionListener(null);
        soundInstruction.reset();
        soundInstruction.release();
        // A released player cannot be used again, so the field is cleared and the next call finds
        // null and skips the block.
        soundInstruction = null;
      }
    } catch (IllegalStateException e) {}
  }
  
  
  /**
   * Reset sound after finished.
   */
  protected void resetInstructionOnCompleted(MediaPlayer mp) {
    // Works on the player that the completion callback passes in. A null player is ignored.
    if (mp != null) {
      if (mp.isPlaying()) {
        mp.stop();
      }
      mp.reset();
      mp.release();
    }
  }
	
	/**
	 * Closes the current entry and then opens the next one or ends the round. Called once from
	 * onCreate and then after every right answer, whether by drop or by click.
	 */
	private void nextInstruction() {
		boolean bRetVal = false;
		// A non-zero count means the entry just finished took more than one try or used help. Such
		// an entry counts once as an error however many tries it took. Example: three wrong drops
		// and then a right one add 1.
		if (instructionTryCounter > 0) {
			/* user failed in that iteration */
			errorCounter++;
		}
		instructionTryCounter = 0;
		// A new entry is picked only while the index is inside the list. Once instructionCounter
		// reaches the list size, the end branch below runs.
		if (arrMatchInstruction.size() > instructionCounter && instructionCounter >= 0) {
			activeInstruction = arrMatchInstruction.get(instructionCounter);
			if (activeInstruction.getTagToy() == INSTRUCTION_CLICK) {
		    // A click entry has nothing to drag, so toyView is emptied. Its target picture is
		    // already placed in the scene by the init method.
		    toyView.setImageResource(0);

			} else {
		    toyView.setImageResource(activeInstruction.getImageResource());				
			}
			// The entry is shown and spoken before instructionCounter advances. After the last one
			// the counter equals the list size, and the result screen receives that value as
			// SCENE_INSTRUCTION_NR.
			showInstruction(false);
			instructionCounter++;
			bRetVal = true;
		}
		
		// End of the round: both help buttons are hidden, the last voice is stopped and the
		// fanfare starts. Its completion listener in onCreate then moves on to the result screen.
		if (!bRetVal) {
			Log.d(TAG, "Last instruction.");
			instructionView.setText("");
			findViewById(R.id.imageSayHelp).setVisibility(View.INVISIBLE);
			findViewById(R.id.imageShowHelp).setVisibility(View.INVISIBLE);
			// With activeInstruction null, taps and help requests do nothing, and a drop only
			// shows the debug toast.
			activeInstruction = null;
	    toyView.setImageResource(0);
	    
	    /* reset instruction sound if still playing */
	    resetInstruction();

      /* Finish - save final result */
			soundFinal.start();
      // The score is saved only for a round with no error entries. A round with errors does not
      // call saveScoreResult.
      if (errorCounter == 0) {
        GlobalData.getInstance().saveScoreResult(this, 1);        
      }
		}
	}
	
  /**
   * Checks a drop of viewInDragMode on slot v against activeInstruction. A right drop paints the
   * entry's picture into the slot and advances. A wrong drop gives the picture back and goes
   * through playNegativeSound, which may start help.
   */
  public void onCardsDrop(View v, ImageView viewInDragMode) {
    if (activeInstruction != null) {
      // Both tags are parsed as decimal integers, so a non-numeric tag throws
      // NumberFormatException. A drop is right only when the slot tag equals the entry's area and
      // the dragged view's tag equals its toy tag. toyView is the only draggable view, so every drag
      // entry's toy tag has to match toyView's tag.
      if (Integer.parseInt(v.getTag().toString()) == activeInstruction.getTagArea() &&
          Integer.parseInt(viewInDragMode.getTag().toString()) == activeInstruction.getTagToy()) {
        /* correct selection */
        ((ImageView)v).setImageResource(activeInstruction.getImageResource());
        // The dragged view was hidden when the drag started, so it is shown again here.
        // nextInstruction then replaces its picture with the next entry's picture or clears it.
        viewInDragMode.setVisibility(View.VISIBLE);  
        playPositiveSound();
                   
        nextInstruction();
        
      } else {
        /* wrong selection */
        viewInDragMode.setVisibility(View.VISIBLE);
        playNegativeSound();
        
      }
    } else {
      /* instruction is not available - just debug error */
      Toast.makeText(this, "No instruction available! (Drop)", Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * Plays at full volume on both channels with priority 1, no loop and normal rate.
   */
  private void playPositiveSound() {
    mSoundPool.play(mSoundDropCorrect, 1.0f, 1.0f, 1, 0, 1f);

  }
  
  
  /**
   * Plays the error sound and counts the try. Example: tries 1 and 2 get a random try-again voice,
   * while try 3 reaches the limit and shows help instead.
   */
  private void playNegativeSound(){
    mSoundPool.play(mSoundDropError, 1.0f, 1.0f, 1, 0, 1f);
    
    /* check if help for that instruction */
    instructionTryCounter++;
    // onHelp is passed null because it does not use its view argument.
    if (instructionTryCounter >= INSTRUCTION_ONE_TRY_COUNT_LIMIT) {
      /* show highlighted active instruction */
      onHelp(null);
    } else {
      /* say some error text */
      // Math.random() is below 1.0, so the index is always 0, 1 or 2 and exactly one case runs.
      switch ((int)(Math.random() * 3)) {
      case 0:
        onHelpInstruction(R.raw.game_try_again1);
        break;
      case 1:
        onHelpInstruction(R.raw.game_try_again2);
        break;
      case 2:
        onHelpInstruction(R.raw.game_try_again3);
        break;
      }
      
    }
  }
  
  /**
   * Plays a short prompt clip and then, when it ends, the active entry's voice, so every hint is
   * followed by a repeat of the task. Any voice still playing is freed first. This also cancels
   * the pending follow-up of an earlier prompt, because that prompt's listener is removed with it.
   */
  private void onHelpInstruction(int firstInstruction) {

    resetInstruction();
    soundInstruction = MediaPlayer.create(this, firstInstruction);
    soundInstruction.setOnCompletionListener(new OnCompletionListener(){
      @Override
      public void onCompletion(MediaPlayer mp) {
        
        resetInstructionOnCompleted(mp);
        
        // The entry is read when the prompt ends, not when it starts. If the round ended in the
        // meantime, no voice follows.
        if (activeInstruction != null) {
          /* then repeat the active instruction */
          soundInstruction = MediaPlayer.create(GameOrientationActivity.this, activeInstruction.getSoundRawFile());
          soundInstruction.setOnCompletionListener(new OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
        
              resetInstructionOnCompleted(mp);
            }
          });
          soundInstruction.start();
        }
      }
    });
    soundInstruction.start();
  }
	
  /**
   * Uses the same play parameters as the other two effects.
   */
  private void playDropSound(){
    mSoundPool.play(mSoundDropLost, 1.0f, 1.0f, 1, 0, 1f);
  }
	
	/**
	 * Repeats the current task, with the matching click or drag prompt played before it.
	 */
	public void onSayAgain(View v) {
    showInstruction(true);
	}
	
	/**
	 * Shows where the current entry belongs. The slot whose tag matches the entry's area gets the
	 * entry's picture, and blinkTimer alternates it with the help marker. A random it-is-here
	 * voice and text follow, and then the entry's voice. Each call counts as a try, so using help
	 * marks the entry as an error in nextInstruction.
	 */
	public void onHelp(View v) {

    /* increase try counter - help button can be clicked repeatedly */
    instructionTryCounter++;

    /* clear last help */
    blinkTimer.cancel();
    // cancel() alone does not run onFinish, so it is called by hand to restore the previous slot
    // and reset counter before a new slot is picked.
    blinkTimer.onFinish();
    
    int areaTag;
    if (activeInstruction != null) {
      areaTag = activeInstruction.getTagArea();
      // Slot tags are decimal strings, so the area number is converted to that form.
      // findViewWithTag compares tags with equals, so a slot tag stored as an Integer would not
      // match.
      imageActiveHelp = findViewById(R.id.wholeFrame).findViewWithTag(Integer.toString(areaTag));
      // If no slot has that tag, no help is shown, but the try has already been counted.
      if (imageActiveHelp != null) {
        String instruction = activeInstruction.getInstruction();
        imageActiveHelp.setImageResource(activeInstruction.getImageResource());
              
        /* start blinking */
        blinkTimer.start();

        /* say some tip */      
        switch ((int)(Math.random() * 3)) {
        case 0:
          instruction = getString(R.string.game_it_is_here1) + " " + instruction;
          onHelpInstruction(R.raw.game_it_is_here1);
          break;
        case 1:
          instruction = getString(R.string.game_it_is_here2) + " " + instruction;
          onHelpInstruction(R.raw.game_it_is_here2);
          break;
        case 2:
          instruction = getString(R.string.game_it_is_here3) + " " + instruction;
          onHelpInstruction(R.raw.game_it_is_here3);
          break;
        }
        
        // Shows the tip text followed by the entry text. Say-again later puts the plain text back.
        instructionView.setText(instruction);

      }
    }
	}


  /**
   * Home button: stops the voice and then takes the same exit path as the back key.
   */
  public void onHome(View v) {
    resetInstruction();
    onBackPressed();
  }

  /**
   * Starts a drag of the wrapped view. It is attached to toyView only.
   */
  class PairsTouchListener implements OnTouchListener {
    /**
     * The view this listener drags, which is also the view it is attached to.
     */
    private ImageView activeView;
    
    public PairsTouchListener(ImageView viewTemp) {
      activeView = viewTemp;
    }

    /**
     * Any touch on toyView stops the help blinking. Only ACTION_DOWN starts a drag, and only then
     * is the event consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      boolean bRetVal = false;
      
      /* stop blinking */
      blinkTimer.cancel();
      blinkTimer.onFinish();

      
        
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // The clip data is left empty: drop handling uses viewInDragMode, not the clip.
        ClipData data = ClipData.newPlainText("", "");
        DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(activeView);
        // activeView is passed as the drag's local state, and flag 0 keeps the drag inside this
        // window.
        activeView.startDrag(data, shadowBuilder, activeView, 0);
        // The original is hidden so that only the shadow moves. The drop and drag-end handlers
        // make it visible again.
        activeView.setVisibility(View.INVISIBLE);
        viewInDragMode = activeView;
        bRetVal = true;
      }
      
      return bRetVal;
    }

  }

  /**
   * Per-slot drag listener. Returning true for every event, including ACTION_DRAG_STARTED, is what
   * lets the slot receive the drop, and only ACTION_DROP is acted on.
   */
  class PairsDragListener implements OnDragListener {

    public PairsDragListener() {
      super();
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
      switch (event.getAction()){
      case DragEvent.ACTION_DROP:
        // viewInDragMode holds toyView, set when the drag began.
        onCardsDrop(v, viewInDragMode);
      default:
        break;
      }
      return true;
    }

  }

  /**
   * The default back handling is not called: MainActivity is started and this activity finished.
   * bQuit blocks the result screen.
   */
  @Override
  public void onBackPressed() {
    bQuit = true;
    Intent i = new Intent(GameOrientationActivity.this, MainActivity.class);
    startActivity(i);
    finish();
  }

  /**
   * Stops the voice, the fanfare and the blinking help, and frees the players and the sound pool.
   */
  @Override
  protected void onDestroy() {
    resetInstruction();
    soundFinal.release();
    mSoundPool.release();
    // No onFinish runs here, because cancel() only stops further ticks.
    blinkTimer.cancel();
    super.onDestroy();
  }
  
  /**
   * Runs 3200 ms with a tick every 800 ms, which gives about four ticks. Even ticks show the
   * target picture in imageActiveHelp and odd ticks show the help marker, while hintView shows a
   * click or drag hint. onTick uses imageActiveHelp without a null check, so start() must come
   * after it is set, as in onHelp.
   */
  private final CountDownTimer blinkTimer = new CountDownTimer(3200, 800) {
    
    // Number of ticks since the last start, which decides between the picture and the marker.
    // onFinish resets it so that each blink begins with the picture.
    int counter = 0;
    
    @Override
    public void onTick(long millisUntilFinished) {
      if (activeInstruction != null) {
        if (activeInstruction.getTagToy() == INSTRUCTION_CLICK) {
          hintView.setImageResource(R.drawable.click_hint);          
          hintView.setVisibility(View.VISIBLE);
        } else {
          hintView.setImageResource(R.drawable.drag_hint);
          hintView.setVisibility(View.VISIBLE);
        }
        
        // Ticks at about 3200, 2400, 1600 and 800 ms left give counter values 0, 1, 2 and 3, so
        // the slot shows picture, marker, picture, marker before onFinish settles it.
        if (counter % 2 == 0) {
          imageActiveHelp.setImageResource(activeInstruction.getImageResource());
        } else {
          imageActiveHelp.setImageResource(R.drawable.objecthelp);
        }
      }
      counter++;
    }

    @Override
    public void onFinish() {
      Log.d(TAG, "CountDownTimer: on finish");
      // Also called by hand after cancel(), so it must tolerate a second run. With imageActiveHelp
      // already null, a repeat call only hides hintView.
      counter = 0;
      hintView.setVisibility(View.INVISIBLE);
      if (imageActiveHelp != null) {
        // A click entry's picture belongs in its slot, so it is put back. For a drag entry the
        // slot is emptied until a right drop fills it.
        if (activeInstruction != null && activeInstruction.getTagToy() == INSTRUCTION_CLICK) {
          imageActiveHelp.setImageResource(activeInstruction.getImageResource());
        } else {
          /* clear resource */
          imageActiveHelp.setImageResource(0);
        }
        imageActiveHelp = null;
      }
    }
  };
  
  /**
   * Button click listener.
   */
  private final class ButtonClickListener implements View.OnClickListener {

    /**
     * Tap answer for click entries. Taps during a drag entry or after the round has ended are
     * ignored and do not count as tries.
     */
    public void onClick(View v) {
      int areaTag;
      if (activeInstruction != null && activeInstruction.getTagToy() == INSTRUCTION_CLICK) {
        // The slot tag is cast to String and parsed as a decimal number, so every slot tag must be
        // a String holding digits.
        areaTag = Integer.valueOf((String) v.getTag());
        if (areaTag == activeInstruction.getTagArea()) {
          playPositiveSound();
          // Stopping the blink puts the tapped picture back in the help slot before the next entry
          // starts.
          blinkTimer.cancel();
          blinkTimer.onFinish();
          nextInstruction();
        } else {
          playNegativeSound();
        }
      }
    }

  }  
}
