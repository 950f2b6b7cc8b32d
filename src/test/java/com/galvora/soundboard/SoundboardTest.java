/*
 * Checks the soundboard end to end under Robolectric: grid contents, taps that play assets, the
 * hero pop-up animation, and lifecycle edge cases. Setup pauses the Choreographer so animations
 * advance only through idle(), which steps time in 10 ms frames. Every MediaPlayer created is
 * captured for inspection. Each data source is reduced to its asset offset, so a player's source
 * can be compared with one built from a named asset.
 */
package com.galvora.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundboardTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SoundboardFragment fragment;
    private GridRecyclerView grid;
    private View hero;
    /**
     * Collects the shadow of every MediaPlayer created during a test, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void start() {
        // While paused, animation frames run only when the looper clock is advanced, which makes
        // the hero's position predictable at each step.
        ShadowChoreographer.setPaused(true);
        // Gives every data source default media info, so the shadow players accept prepare() and
        // start() for any asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // an asset's offset in the package tells which asset a player was given
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (SoundboardFragment) activity.getSupportFragmentManager().findFragmentByTag(SoundboardFragment.TAG);
        grid = (GridRecyclerView) activity.findViewById(R.id.buttongrid);
        hero = activity.findViewById(R.id.hero);
        // Lets the first layout and its frames settle before a test looks at positions.
        idle(50);
    }

    /** Runs the paused Choreographer's frames 10 ms apart, as a device would. */
    private void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private float parkedY() {
        // The parked hero sits one hero height below the bottom of the fragment's view, out of
        // sight.
        return fragment.getView().getHeight() + hero.getHeight();
    }

    private DataSource asset(String file) throws Exception {
        // Builds the source with the same descriptor, offset and length that play() passes, so the
        // two compare equal; try-with-resources closes the descriptor.
        try (AssetFileDescriptor afd = activity.getAssets().openFd(file)) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    private void assertPlayingAndHeroRising(DataSource... expected) {
        assertEquals(1, players.size());
        // Accepting any of the expected sources lets a random pick pass whichever sound it chose.
        assertTrue(Arrays.asList(expected).contains(players.get(0).getDataSource()));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // After 250 ms the hero must have started moving up from its parked position.
        idle(250);
        assertTrue(hero.getY() < parkedY());
    }

    @Test
    public void startShowsTheBoardWithTheHeroParkedBelowIt() {
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        FloatingActionButton random = (FloatingActionButton) activity.findViewById(R.id.random);
        assertEquals(activity.getResources().getColor(R.color.primary), random.getColorNormal());
        assertTrue(hero.getHeight() > 0);
        assertEquals(parkedY(), hero.getY(), 0f);
    }

    @Test
    public void layoutAfterTheBoardsViewIsGoneDoesNotCrash() {
        // Detaching destroys the fragment's view, and the later layout pass and frames must then
        // run without touching it.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(android.R.id.content).requestLayout();
        idle(20);
    }

    @Test
    public void recreatedActivityKeepsOneBoard() {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Restores from the saved bundle the same way a system recreation would.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(1, ((ViewGroup) recreated.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void gridHasOneButtonPerSoundTitledWithoutItsExtension() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // Titles come in this order, without file extensions.
        assertEquals(Arrays.asList("bell", "horn", "shockwave"), titles);
    }

    @Test
    public void tapPlaysThatButtonsSoundAndShowsTheHero() throws Exception {
        // Child 1 is the "horn" cell, so horn.ogg must be the sound that plays.
        grid.getChildAt(1).performClick();
        assertPlayingAndHeroRising(asset("horn.ogg"));
    }

    @Test
    public void soundThatCannotBeOpenedIsNotThrownAtTheTap() {
        // The asset does not exist, so openFd fails before a player is made, and play() returns
        // without throwing.
        new SoundEffect("gone", "gone.ogg").play(activity);
        assertTrue(players.isEmpty());
    }

    @Test
    public void randomButtonPlaysOneOfTheSoundsAndShowsTheHero() throws Exception {
        activity.findViewById(R.id.random).performClick();
        assertPlayingAndHeroRising(asset("bell.wav"), asset("horn.ogg"), asset("shockwave.ogg"));
    }

    @Test
    public void heroPopsUpOnceAndBackWhileCallsDuringItAreIgnored() {
        float parked = parkedY();
        fragment.showHero();
        idle(500);
        // After 500 ms the hero has risen 1.9 hero heights above its parked spot.
        assertEquals(parked - hero.getHeight() * 1.9f, hero.getY(), 1f);
        // A call during the animation must not restart it or change the position it holds.
        fragment.showHero();
        idle(200);
        assertEquals(parked - hero.getHeight() * 1.9f, hero.getY(), 1f);
        assertEquals(30f, hero.getRotation(), 0f);
        idle(800);
        // By 1500 ms the hero is back at parked, and its 30-degree rotation is kept rather than
        // reset.
        assertEquals(parked, hero.getY(), 0f);
        assertEquals(30f, hero.getRotation(), 0f);
        // Once the first run has finished, a new call starts the pop-up again.
        fragment.showHero();
        idle(500);
        assertEquals(parked - hero.getHeight() * 1.9f, hero.getY(), 1f);
    }

    @Test
    public void leavingWhileTheHeroMovesDoesNotCrash() {
        fragment.showHero();
        idle(100);
        activity.finish();
        // Animation frames keep running after destroy, so callbacks must cope with a torn-down
        // activity.
        controller.pause().stop().destroy();
        idle(1300);
    }

    @Test
    public void gridEntranceAnimatesCellByCell() {
        assertTrue(grid.getLayoutAnimation() instanceof GridLayoutAnimationController);
        // Drawing starts the layout animation, which calls attachLayoutAnimationParameters for
        // each child.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < grid.getChildCount(); i++) {
            GridLayoutAnimationController.AnimationParameters params = (GridLayoutAnimationController.AnimationParameters)
                    grid.getChildAt(i).getLayoutParams().layoutAnimationParameters;
            // With 3 columns, child 4 must be in column 1, row 1.
            assertEquals(i % 3, params.column);
            assertEquals(i / 3, params.row);
            assertEquals(3, params.columnsCount);
        }
    }
}
