/*
 * Connects the flashcard practice screen's layout to its activity. The constructor looks up each
 * required view in the source view, stores typed references in the activity's fields, and attaches
 * click listeners that call the activity's handlers; unbind undoes both. The card area (the
 * flipper, question text and answer text) leads to onCardClicked, the two arrow views lead to
 * onPrevClicked and onNextClicked, and the flip view leads to cardFlipClicked. Views that receive
 * a listener are also kept here so unbind can detach them later.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class FlashcardPracticeActivity_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and cleared by unbind; a null value afterwards marks the bindings as
     * already released.
     */
    public FlashcardPracticeActivity target;

    /**
     * Only views given a click listener are kept here. The two image views are stored only in the
     * activity, because unbind needs just these six views to remove listeners.
     */
    public View flipperView;
    public View questionTextView;
    public View answerTextView;
    public View prevButtonView;
    public View nextButtonView;
    public View flipButtonView;

    public FlashcardPracticeActivity_ViewBinding(final FlashcardPracticeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from the source hierarchy, and castView
        // throws when the view is not a ViewFlipper. The description string names the field and
        // method in that error message.
        view = Utils.findRequiredView(source, R.id.view_flipper, "field 'viewFlipper' and method 'onCardClicked'");
        target.viewFlipper = Utils.castView(view, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
        flipperView = view;
        // The listener captures target, so it keeps the activity reachable until unbind removes
        // it. DebouncingOnClickListener drops further clicks until the main thread has run the
        // reset it posts after each accepted click.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onCardClicked();
                    }
                }
        );

        // Tapping the question text reaches the same handler as tapping the flipper, so a tap on
        // either face of the card has the same effect.
        view = Utils.findRequiredView(source, R.id.question_text, "field 'questionText' and method 'onCardClicked'");
        target.questionText = Utils.castView(view, R.id.question_text, "field 'questionText'", TextView.class);
        questionTextView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onCardClicked();
                    }
                }
        );

        // Bound without a listener, so it needs no entry among the kept views.
        target.questionImage = Utils.findRequiredViewAsType(source, R.id.question_image, "field 'questionImage'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.answer_text, "field 'answerText' and method 'onCardClicked'");
        target.answerText = Utils.castView(view, R.id.answer_text, "field 'answerText'", TextView.class);
        answerTextView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onCardClicked();
                    }
                }
        );

        target.answerImage = Utils.findRequiredViewAsType(source, R.id.answer_image, "field 'answerImage'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.flashcard_prev, "field 'prevImage' and method 'onPrevClicked'");
        target.prevImage = Utils.castView(view, R.id.flashcard_prev, "field 'prevImage'", SvgImageView.class);
        prevButtonView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onPrevClicked();
                    }
                }
        );

        view = Utils.findRequiredView(source, R.id.flashcard_next, "field 'nextImage' and method 'onNextClicked'");
        target.nextImage = Utils.castView(view, R.id.flashcard_next, "field 'nextImage'", SvgImageView.class);
        nextButtonView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onNextClicked();
                    }
                }
        );

        // This id has only a click handler and no activity field is assigned, so flipButtonView is
        // the only reference to it.
        view = Utils.findRequiredView(source, R.id.flashcard_flip, "method 'cardFlipClicked'");
        flipButtonView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.cardFlipClicked();
                    }
                }
        );
    }

    @Override
    public void unbind() {
        // Reading and then clearing target first makes a second unbind throw instead of repeating
        // the work.
        FlashcardPracticeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields lets the activity drop its view references once unbound. The flip
        // view has no field, so it is not listed.
        target.viewFlipper = null;
        target.questionText = null;
        target.questionImage = null;
        target.answerText = null;
        target.answerImage = null;
        target.prevImage = null;
        target.nextImage = null;

        // Each kept view loses its listener before the reference is dropped, since the anonymous
        // listeners still point at the activity.
        flipperView.setOnClickListener(null);
        flipperView = null;
        questionTextView.setOnClickListener(null);
        questionTextView = null;
        answerTextView.setOnClickListener(null);
        answerTextView = null;
        prevButtonView.setOnClickListener(null);
        prevButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        flipButtonView.setOnClickListener(null);
        flipButtonView = null;
    }
}
