/*
 * Connects the flashcard editor's two text fields, two images, five card action buttons, subtitle
 * and exit button to the activity's fields and handlers. The constructor looks up each view once
 * and uses it both to fill the activity field and to attach listeners: text watchers for the
 * question and answer, click handlers for the images, and both click and long-click handlers for
 * the card buttons and exit. Every view or watcher that carries a listener is also kept in a field
 * here, because unbind needs those exact objects to detach them. Unbind must be called at most
 * once, and after it the activity's bound fields are null.
 */
package com.obvono.learningtools.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class FlashcardEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared.
   */
  public FlashcardEditActivity target;

  public View questionTextView;

  /**
   * The same watcher instance is needed later to remove it, since removeTextChangedListener
   * matches by instance.
   */
  public TextWatcher questionTextWatcher;

  public View questionImageView;

  public View answerTextView;

  public TextWatcher answerTextWatcher;

  public View answerImageView;

  public View prevCardView;

  public View nextCardView;

  public View deleteCardView;

  public View saveCardView;

  public View addCardView;

  public View exitView;

  /**
   * The class implements Unbinder directly, so unlike the drawer bindings there is no parent to
   * call first or last.
   */
  public FlashcardEditActivity_ViewBinding(final FlashcardEditActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the listener; castView then checks the type and
    // throws, naming the field, if the view is not an EditText.
    view = Utils.findRequiredView(source, R.id.question_text, "field 'questionText' and method 'onQuestionTextChanged'");
    target.questionText = Utils.castView(view, R.id.question_text, "field 'questionText'", EditText.class);
    questionTextView = view;
    // Only onTextChanged forwards, once per edit, and it passes no text or range, so the activity
    // has to read the field itself.
    questionTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onQuestionTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(questionTextWatcher);
    // The image is typed as SvgImageView for the field, but the click listener is attached to the
    // plain view reference.
    view = Utils.findRequiredView(source, R.id.question_image, "field 'questionImage' and method 'onQuestionImageClicked'");
    target.questionImage = Utils.castView(view, R.id.question_image, "field 'questionImage'", SvgImageView.class);
    questionImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onQuestionImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.answer_text, "field 'answerText' and method 'onAnswerTextChanged'");
    target.answerText = Utils.castView(view, R.id.answer_text, "field 'answerText'", EditText.class);
    answerTextView = view;
    answerTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onAnswerTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(answerTextWatcher);
    view = Utils.findRequiredView(source, R.id.answer_image, "field 'answerImage' and method 'onAnswerImageClicked'");
    target.answerImage = Utils.castView(view, R.id.answer_image, "field 'answerImage'", SvgImageView.class);
    answerImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAnswerImageClicked();
      }
    });
    // This button has both a debounced tap handler and a long-press handler, and both are cleared
    // in unbind.
    view = Utils.findRequiredView(source, R.id.flashcard_prev, "field 'prevCard', method 'onPrevClicked', and method 'onPrevLongClick'");
    target.prevCard = Utils.castView(view, R.id.flashcard_prev, "field 'prevCard'", SvgImageView.class);
    prevCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPrevClicked();
      }
    });
    // The activity's boolean goes straight back to Android: true consumes the long press, so no
    // click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        return target.onPrevLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_next, "field 'nextCard', method 'onNextClicked', and method 'onNextLongClick'");
    target.nextCard = Utils.castView(view, R.id.flashcard_next, "field 'nextCard'", SvgImageView.class);
    nextCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        return target.onNextLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_delete, "field 'deleteCard', method 'onDeleteClicked', and method 'onDeleteLongClick'");
    target.deleteCard = Utils.castView(view, R.id.flashcard_delete, "field 'deleteCard'", SvgImageView.class);
    deleteCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        return target.onDeleteLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_save, "field 'saveCard', method 'onSaveClicked', and method 'onSaveLongClick'");
    target.saveCard = Utils.castView(view, R.id.flashcard_save, "field 'saveCard'", SvgImageView.class);
    saveCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        return target.onSaveLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_add, "field 'addCard', method 'onAddClicked', and method 'onAddLongClick'");
    target.addCard = Utils.castView(view, R.id.flashcard_add, "field 'addCard'", SvgImageView.class);
    addCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        return target.onAddLongClick();
      }
    });
    // Subtitle is bound as a field only; it has no listener, so no view reference is kept for it.
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.action_bar_subtitle, "field 'subtitle'", TextView.class);
    // Exit has handlers but no field on the activity, so only this binding holds the view.
    view = Utils.findRequiredView(source, R.id.exit, "method 'onExitClicked' and method 'onExitLongClick'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExitClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        return target.onExitLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    FlashcardEditActivity target = this.target;
    // A repeat unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are cleared before any listener is detached; the detaching uses
    // this binding's own references.
    target.questionText = null;
    target.questionImage = null;
    target.answerText = null;
    target.answerImage = null;
    target.prevCard = null;
    target.nextCard = null;
    target.deleteCard = null;
    target.saveCard = null;
    target.addCard = null;
    target.subtitle = null;

    ((TextView) questionTextView).removeTextChangedListener(questionTextWatcher);
    // The watchers are removed first, using the stored instances; only then are the references
    // dropped, so the text fields stop calling into the activity.
    questionTextWatcher = null;
    questionTextView = null;
    questionImageView.setOnClickListener(null);
    questionImageView = null;
    ((TextView) answerTextView).removeTextChangedListener(answerTextWatcher);
    answerTextWatcher = null;
    answerTextView = null;
    answerImageView.setOnClickListener(null);
    answerImageView = null;
    // Each dual-handler view has both its click and long-click listeners cleared, because either
    // one alone would still hold the activity.
    prevCardView.setOnClickListener(null);
    prevCardView.setOnLongClickListener(null);
    prevCardView = null;
    nextCardView.setOnClickListener(null);
    nextCardView.setOnLongClickListener(null);
    nextCardView = null;
    deleteCardView.setOnClickListener(null);
    deleteCardView.setOnLongClickListener(null);
    deleteCardView = null;
    saveCardView.setOnClickListener(null);
    saveCardView.setOnLongClickListener(null);
    saveCardView = null;
    addCardView.setOnClickListener(null);
    addCardView.setOnLongClickListener(null);
    addCardView = null;
    exitView.setOnClickListener(null);
    exitView.setOnLongClickListener(null);
    exitView = null;
  }
}
