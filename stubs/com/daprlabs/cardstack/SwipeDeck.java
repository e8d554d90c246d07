/*
 * Stand-in for the SwipeDeck card stack library (com.daprlabs.cardstack is not served): shows the
 * adapter's views as a deck, the top card over two smaller ones, and swipes the top card off to
 * the left or right, either dragged past a third of the deck's width or by swipeTopCardLeft/Right.
 * Each swipe reports the card's adapter position to the SwipeEventCallback, then cardsDepleted once
 * no card is left; touches on the deck report cardActionDown and cardActionUp.
 */
package com.daprlabs.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeDeck extends FrameLayout {

    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);

        void cardsDepleted();

        void cardActionDown();

        void cardActionUp();
    }

    private static final int VISIBLE_CARDS = 3;
    private static final float CARD_SPACING_DP = 12;
    private static final float CARD_SCALE_STEP = 0.03f;
    private static final float SWIPE_THRESHOLD = 1f / 3;
    private static final float MAX_ROTATION = 15;
    private static final int DRAG_SWIPE_DURATION = 300;
    private static final int SETTLE_DURATION = 200;

    private Adapter mAdapter;
    private SwipeEventCallback mEventCallback;

    /** The cards on screen, top card first; the top card shows adapter position mTopPosition. */
    private final List<View> mCards = new ArrayList<>();
    private int mTopPosition;

    private final int mTouchSlop;
    private final float mCardSpacing;
    private float mDownX;
    private float mDownY;
    private boolean mTouching;

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCardSpacing = CARD_SPACING_DP * getResources().getDisplayMetrics().density;
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        mCards.clear();
        mTopPosition = 0;
        fillDeck();
    }

    public void setEventCallback(SwipeEventCallback eventCallback) {
        mEventCallback = eventCallback;
    }

    public void swipeTopCardLeft(int duration) {
        swipeTopCard(false, duration);
    }

    public void swipeTopCardRight(int duration) {
        swipeTopCard(true, duration);
    }

    /**
     * Adds the next adapter views under the deck until it holds VISIBLE_CARDS cards or the adapter
     * has no more.
     */
    private void fillDeck() {
        while (mCards.size() < VISIBLE_CARDS && mTopPosition + mCards.size() < mAdapter.getCount()) {
            View card = mAdapter.getView(mTopPosition + mCards.size(), null, this);
            placeCard(card, mCards.size(), false);
            mCards.add(card);
            addView(card, 0);
        }
    }

    /**
     * Moves a card to its place in the deck: each card below the top one sits a little lower and
     * smaller.
     */
    private void placeCard(View card, int index, boolean animate) {
        float translationY = index * mCardSpacing;
        float scale = 1 - index * CARD_SCALE_STEP;
        if (animate) {
            card.animate().translationX(0).translationY(translationY).rotation(0).scaleX(scale).scaleY(scale)
                    .setDuration(SETTLE_DURATION).setListener(null);
        } else {
            card.setTranslationX(0);
            card.setTranslationY(translationY);
            card.setRotation(0);
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
    }

    private void swipeTopCard(boolean right, int duration) {
        if (mCards.isEmpty()) {
            return;
        }
        final View card = mCards.remove(0);
        int position = mTopPosition++;

        float distance = getWidth() + card.getWidth();
        card.animate().translationX(right ? distance : -distance).rotation(right ? 2 * MAX_ROTATION : -2 * MAX_ROTATION)
                .setDuration(duration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(card);
                    }
                });

        fillDeck();
        for (int i = 0; i < mCards.size(); i++) {
            placeCard(mCards.get(i), i, true);
        }

        if (mEventCallback != null) {
            if (right) {
                mEventCallback.cardSwipedRight(position);
            } else {
                mEventCallback.cardSwipedLeft(position);
            }
            if (mCards.isEmpty()) {
                mEventCallback.cardsDepleted();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && !mCards.isEmpty()) {
            mTouching = true;
            if (mEventCallback != null) {
                mEventCallback.cardActionDown();
            }
        }
        boolean handled = super.dispatchTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mTouching) {
            mTouching = false;
            if (mEventCallback != null) {
                mEventCallback.cardActionUp();
            }
        }
        return handled;
    }

    /**
     * Takes the gesture from the card's own views once it moves sideways past the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mCards.isEmpty() && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mCards.get(0).animate().cancel();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Drags the top card with the finger; on release it is swiped off when dragged past the
     * threshold, and otherwise goes back to its place.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCards.isEmpty()) {
            return false;
        }
        View top = mCards.get(0);
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                top.animate().cancel();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                top.setRotation(MAX_ROTATION * dx / getWidth());
                return true;
            case MotionEvent.ACTION_UP:
                if (dx > getWidth() * SWIPE_THRESHOLD) {
                    swipeTopCard(true, DRAG_SWIPE_DURATION);
                } else if (dx < -getWidth() * SWIPE_THRESHOLD) {
                    swipeTopCard(false, DRAG_SWIPE_DURATION);
                } else {
                    placeCard(top, 0, true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                placeCard(top, 0, true);
                return true;
            default:
                return true;
        }
    }
}
