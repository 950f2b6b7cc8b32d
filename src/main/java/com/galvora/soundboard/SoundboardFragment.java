/*
 * Hosts a three-column sound grid, a floating button that plays a random sound, and a hero view
 * that peeks up from below the screen after any sound plays. The adapter is created once in
 * onCreate and reused whenever the view is recreated. onCreateView wires the grid, the random
 * button and a global layout listener, and onDestroyView removes that listener. The layout
 * listener parks the hero off-screen. showHero runs a pop-in followed by a delayed pop-out, and
 * the animatable flag blocks overlapping runs until the pop-out ends.
 */
package com.galvora.soundboard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melnykov.fab.FloatingActionButton;

import java.util.Random;

public class SoundboardFragment extends Fragment{

    public static final String TAG = "SoundboardFragment";
    private ButtonGridAdapter adapter;
    private GridRecyclerView buttonGrid;
    private FloatingActionButton random;
    private Random randomGenerator;
    private View hero;
    private boolean animatable = true;

    public static SoundboardFragment newInstance() {
        return new SoundboardFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter scans assets here, once per fragment instance. It keeps a reference back to
        // this fragment so button clicks can call showHero.
        adapter = new ButtonGridAdapter(getActivity(), this);
        randomGenerator = new Random();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_soundboard, container, false);

        GridLayoutManager lm = new GridLayoutManager(getActivity(), 3);


        buttonGrid = (GridRecyclerView) v.findViewById(R.id.buttongrid);
        buttonGrid.setLayoutManager(lm);
        buttonGrid.setAdapter(adapter);
        buttonGrid.getItemAnimator().setSupportsChangeAnimations(true);
        // Asks the grid to play its layout animation on the next layout pass.
        buttonGrid.scheduleLayoutAnimation();

        random = (FloatingActionButton) v.findViewById(R.id.random);
        random.setColorNormal(getResources().getColor(R.color.primary));
        random.setColorPressed(getResources().getColor(R.color.primary));
        random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is uniform over the adapter's current list. With no sounds, nextInt(0)
                // throws, so at least one asset sound is required.
                int index = randomGenerator.nextInt(adapter.getSounds().size());
                SoundEffect snd = adapter.getSounds().get(index);
                snd.play(v.getContext());
                showHero();
            }
        });

        hero = v.findViewById(R.id.hero);
        // Registered on the fragment's root view. The same listener object must be passed again to
        // remove it in onDestroyView.
        v.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
    }

    // keeps the hero parked below the visible area, pivoting around its bottom center
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass, so the hero is re-parked whenever sizes change. A Y of
            // root height plus hero height puts its top a full hero height below the bottom edge.
            ViewCompat.setY(hero, getView().getHeight() + hero.getHeight());
            ViewCompat.setPivotY(hero, hero.getHeight());
            ViewCompat.setPivotX(hero, hero.getWidth()/2);
        }
    };

    public void showHero () {
        // Calls made while an animation runs are ignored. The flag is set back only when the
        // pop-out ends.
        if(animatable) {
            animatable = false;
            // The animation may outlive the fragment's view, and getView() is null by then.
            final View root = getView();

            // Tilts the hero from 0 to 30 degrees over 600 ms about its bottom-center pivot,
            // running alongside the 500 ms pop-in.
            ValueAnimator rotateAnimation = ObjectAnimator.ofFloat(0f, 30f);
            rotateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewCompat.setRotation(hero, (Float) animation.getAnimatedValue());
                }
            });
            rotateAnimation.setDuration(600);

            // The rise is 1.9 hero heights from the parked position. With root height 1000 and
            // hero height 200, Y goes from 1200 to 820, so the hero spans 820 to 1020 and 180 of
            // its 200 pixels show.
            ValueAnimator popIn = ObjectAnimator.ofFloat(0f, hero.getHeight() * 1.9f);
            popIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The base is recomputed each frame from the current sizes, so it matches the
                    // parked Y set by the layout listener.
                    float yBase = root.getHeight() + hero.getHeight();
                    ViewCompat.setY(hero, yBase - (Float) animation.getAnimatedValue());
                }
            });
            popIn.setDuration(500);
            popIn.setInterpolator(new AccelerateDecelerateInterpolator());
            popIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Built only once the pop-in has finished, so it starts from wherever the hero
                    // stopped and returns it to the parked Y.
                    ValueAnimator popOut = ObjectAnimator.ofFloat(ViewCompat.getY(hero), root.getHeight() + hero.getHeight());
                    popOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewCompat.setY(hero, (Float) animation.getAnimatedValue());
                        }
                    });
                    popOut.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The hero is parked again, so showHero may run once more.
                            animatable = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // The 250 ms delay holds the hero at its peak before it drops back.
                    popOut.setStartDelay(250);
                    popOut.setDuration(500);
                    popOut.setInterpolator(new AccelerateDecelerateInterpolator());
                    popOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            popIn.start();
            rotateAnimation.start();
        }
    }
}
