/*
 * Edits the cards of one stack, which is loaded through the injected ProblemService and edited
 * through a ProblemEditor bound to the question and answer text fields and images. onCreate
 * registers a service listener, then requests the stack. Each callback copies the new stack into
 * the stack and cards fields on the UI thread and redraws through showCurrentCard or refreshCards.
 * Navigation, add, save and exit handlers first compare the editor with the saved card. They then
 * validate and call saveCardAt, which stores pendingIndex for the add or update callback to open,
 * or finishes the activity when exiting is set. Images come from the gallery (request 1) or the
 * camera (request 2, after permission request 3), arrive in onActivityResult and go to whichever
 * side currentSide names.
 */
package com.obvono.learningtools.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTextChanged;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.ProblemEditor;
import com.obvono.learningtools.mcat.R;

import java.io.FileNotFoundException;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.AnalyticsKeys.Action;
import unnamed.AnalyticsKeys.Category;
import unnamed.AnalyticsKeys.Key;
import unnamed.AnalyticsKeys.Result;
import unnamed.AnalyticsKeys.Screen;
import unnamed.Answer;
import unnamed.ProblemService;
import unnamed.Problem;
import unnamed.QuestionRecord;
import unnamed.ComponentHolder;
import unnamed.DeviceInfo;
import unnamed.DrawableUtils;
import unnamed.ErrorLogger;
import unnamed.ImageLoader;
import unnamed.ImageCapture;
import unnamed.ImageRecord;
import unnamed.ImageUtils;
import javax.inject.Inject;
import pub.devrel.easypermissions.AfterPermissionGranted;
import unnamed.SessionHolder;
import unnamed.StackUtils;

/**
 * Implements ComponentHolder by returning the per-activity component that onCreate builds; the
 * swipe handlers feed the same next and previous logic as the buttons.
 */
public class FlashcardEditActivity extends SwipeActivity implements ComponentHolder {

    /**
     * Created in onCreate from the application component; stays null if onCreate finishes early
     * because there is no session.
     */
    public ActivityComponent component;

    /**
     * Injected by component.inject in onCreate, so it is null if the activity finished before
     * injection; onDestroy checks for that.
     */
    @Inject
    public ProblemService cardService;
    /**
     * Kept in a field so onDestroy can remove the same instance that initServiceListener added.
     */
    public ProblemService.Listener serviceListener;
    @Inject
    public ImageLoader imageLoader;

    // User interface elements.
    @BindView(R.id.question_text)
    public EditText questionText;
    @BindView(R.id.answer_text)
    public EditText answerText;
    /**
     * The save button's color is the unsaved-changes indicator: enabledColor when hasChanges() is
     * true, disabledColor otherwise, and it is recomputed after every edit or service callback.
     */
    @BindView(R.id.flashcard_save)
    public SvgImageView saveCard;
    @BindView(R.id.flashcard_add)
    public SvgImageView addCard;
    @BindView(R.id.flashcard_prev)
    public SvgImageView prevCard;
    @BindView(R.id.flashcard_next)
    public SvgImageView nextCard;
    @BindView(R.id.flashcard_delete)
    public SvgImageView deleteCard;
    @BindView(R.id.question_image)
    public SvgImageView questionImage;
    @BindView(R.id.answer_image)
    public SvgImageView answerImage;
    @BindView(R.id.action_bar_subtitle)
    public TextView subtitle;

    /**
     * Read from the add button's SVG color in onCreate; disabledColor is that color passed through
     * DrawableUtils.shade with factor 0.75.
     */
    public int enabledColor;
    public int disabledColor;

    /**
     * -1 means no stack has been loaded yet, which tells onProblemsLoaded to open the first card;
     * the value is saved and restored with the instance state.
     */
    public int cardIndex = -1;
    /**
     * Index to open once a save or delete callback arrives, read by showCurrentCard; -1 means open
     * a blank new card instead of a saved one.
     */
    public int pendingIndex;
    /**
     * Side that image menu actions and activity results apply to; set when a side's image is
     * clicked and saved as its enum ordinal.
     */
    public ProblemEditor.Side currentSide = ProblemEditor.Side.Question;

    /**
     * Exists only between launchCamera and the matching camera result, or until launchCamera finds
     * the camera unavailable; each path calls cleanup and sets it back to null.
     */
    public ImageCapture cameraHelper;

    /**
     * Replaced together with cards by every service callback; cards is always rebuilt from the new
     * stack with StackUtils.cardsOf.
     */
    public Problem stack;
    public List<QuestionRecord> cards;
    public ProblemEditor cardEditor;

    public String stackName;

    /**
     * Set by the swipe handlers just before they call the next or previous handler, which read and
     * clear it to tag analytics as swipe or button.
     */
    public boolean swiping = false;
    /**
     * Set just before a save made on the way out; onCardAdded and onCardUpdated then finish the
     * activity instead of showing the next card.
     */
    public boolean exiting = false;
    /**
     * Set before deleting an empty saved card while leaving; onCardDeleted then finishes instead
     * of redrawing.
     */
    public boolean navigating = false;

    // Initialize the service observer.
    public final void initServiceListener() {
        // Each callback posts its UI work through runOnUiThread so it runs on the main thread;
        // most callbacks record analytics first, outside that post.
        serviceListener = new ProblemService.Listener() {

            @Override
            public void onProblemsLoaded(final List<Problem> stacks) {
                runOnUiThread(() -> {
                    // Only the first stack in the list is used.
                    if (!stacks.isEmpty()) {
                        stack = stacks.get(0);
                        cards = StackUtils.cardsOf(stack);
                        // On the first load the editor gets the stack id and the first card; an
                        // empty stack leaves the editor as a new card. When cardIndex was
                        // restored, it is kept unless it no longer fits, e.g. a saved index of 5
                        // with 3 cards falls back to 0. The editor is not reloaded in that branch.
                        if (cardIndex == -1) {
                            cardIndex = 0;
                            cardEditor.setProblemId(stack.getId());
                            if (!cards.isEmpty()) {
                                cardEditor.load(cards.get(0));
                            }
                        } else if (cardIndex >= cards.size()) {
                            cardIndex = 0;
                        }
                        refreshCards();
                    } else {
                        // There should be a stack.
                        ErrorLogger.e("Got an empty list of problems");
                    }
                    hideProgress();
                });
            }

            @Override
            public void onCardAdded(final Problem updatedStack) {
                analytics.track(new AnalyticsKeys.Builder()
                        .screen(Screen.FlashcardEdit)
                        .action(Action.Add)
                        .category(Category.Flashcard)
                        .result(Result.Success)
                        .build());
                runOnUiThread(() -> {
                    stack = updatedStack;
                    cards = StackUtils.cardsOf(stack);
                    // Not exiting, showCurrentCard opens pendingIndex as set by saveCardAt, so a
                    // save from the add button (index -1) ends on a blank card.
                    if (exiting) {
                        finish();
                    } else {
                        showCurrentCard();
                    }
                    hideProgress();
                });

            }

            // Load and remove notifications need no UI change here.
            @Override
            public void onCardLoaded(final Problem updatedStack) {
                // do nothing
            }

            @Override
            public void onCardUpdated(final Problem updatedStack) {
                analytics.track(new AnalyticsKeys.Builder()
                        .screen(Screen.FlashcardEdit)
                        .action(Action.Update)
                        .category(Category.Flashcard)
                        .result(Result.Success)
                        .build());
                runOnUiThread(() -> {
                    stack = updatedStack;
                    cards = StackUtils.cardsOf(stack);
                    if (exiting) {
                        finish();
                    } else {
                        showCurrentCard();
                    }
                    hideProgress();
                });
            }

            @Override
            public void onCardRemoved(final Problem updatedStack) {
                // do nothing
            }

            @Override
            public void onCardDeleted(final Problem updatedStack) {
                analytics.track(new AnalyticsKeys.Builder()
                        .screen(Screen.FlashcardEdit)
                        .action(Action.Delete)
                        .category(Category.Flashcard)
                        .result(Result.Success)
                        .build());
                runOnUiThread(() -> {
                    // Otherwise the index is clamped to the shortened list: with 3 cards and index
                    // 2 deleted, 2 cards remain and pendingIndex becomes 1; deleting the only card
                    // gives 0, and showCurrentCard then resets the editor because cards is empty.
                    if (navigating) {
                        hideProgress();
                        finish();
                    } else {
                        stack = updatedStack;
                        cards = StackUtils.cardsOf(stack);
                        if (cardIndex >= cards.size()) {
                            pendingIndex = Math.max(0, cards.size() - 1);
                        } else {
                            pendingIndex = cardIndex;
                        }
                        showCurrentCard();
                        hideProgress();
                    }
                });
            }

            @Override
            public void onStackDeleted(final long problemId) {
                analytics.track(new AnalyticsKeys.Builder()
                        .screen(Screen.FlashcardEdit)
                        .action(Action.Delete)
                        .category(Category.Stack)
                        .result(Result.Success)
                        .build());
                // A deleted stack leaves nothing to edit, so the activity closes.
                runOnUiThread(() -> {
                    hideProgress();
                    finish();
                });
            }

            @Override
            public void onQuestionImageUpdated(final Problem updatedStack,
                                               final ImageRecord image) {
                analytics.track(new AnalyticsKeys.Builder()
                        .screen(Screen.FlashcardEdit)
                        .action(Action.Update)
                        .category(Category.Image)
                        .result(Result.Success)
                        .put(Key.Value, "Question")
                        .build());
                runOnUiThread(() -> {
                    stack = updatedStack;
                    cards = StackUtils.cardsOf(stack);

                    // The returned record is applied to the editor only if it belongs to the card
                    // on screen; the save button is recolored in either case because the stack
                    // changed.
                    if (image.getQuestionId() == cardEditor.getQuestionId()) {
                        cardEditor.setSideFromRecord(ProblemEditor.Side.Question, image);
                    }
                    saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
                    hideProgress();
                });
            }

            @Override
            public void onAnswerImageUpdated(final Problem updatedStack,
                                             final ImageRecord image) {
                analytics.track(new AnalyticsKeys.Builder()
                        .screen(Screen.FlashcardEdit)
                        .action(Action.Update)
                        .category(Category.Image)
                        .result(Result.Success)
                        .put(Key.Value, "Answer")
                        .build());
                runOnUiThread(() -> {
                    stack = updatedStack;
                    cards = StackUtils.cardsOf(stack);

                    // Both image callbacks compare the image's card id with the editor's question id
                    // to decide if the record belongs to the card being edited.
                    if (image.getQuestionId() == cardEditor.getQuestionId()) {
                        cardEditor.setSideFromRecord(ProblemEditor.Side.Answer, image);
                    }
                    saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
                    hideProgress();
                });

            }

            @Override
            public void onImageDeleted(final Problem updatedStack,
                                       final long problemId,
                                       final long cardId) {
                analytics.track(new AnalyticsKeys.Builder()
                        .screen(Screen.FlashcardEdit)
                        .action(Action.Delete)
                        .category(Category.Image)
                        .result(Result.Success)
                        .build());
                runOnUiThread(() -> {
                    // The editor is not touched here; only the saved copy changes, so the save
                    // button's state is recomputed.
                    stack = updatedStack;
                    cards = StackUtils.cardsOf(stack);

                    saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
                    hideProgress();
                });

            }

            @Override
            public void onUnauthorized() {
                ErrorLogger.e("flashcardService onUnauthorized");
                runOnUiThread(() -> {
                    hideProgress();
                    // The alert title is this screen's title and the text is the literal message.
                    DeviceInfo.showAlert(FlashcardEditActivity.this,
                            getString(R.string.title_activity_flashcard_edit_activity),
                            "Unauthorized",
                            true);
                });

            }

            @Override
            public void onError(String message) {
                // Errors are recorded under the Update action whatever operation failed, and the
                // service message is shown to the user as is.
                analytics.track(new AnalyticsKeys.Builder()
                        .screen(Screen.FlashcardEdit)
                        .action(Action.Update)
                        .error(message)
                        .build());
                ErrorLogger.e("flashcardService Error: %s", message);
                FlashcardEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DeviceInfo.showAlert(FlashcardEditActivity.this,
                                getString(R.string.title_activity_flashcard_edit_activity),
                                message,
                                true);
                    }
                });

            }
        };
        cardService.addListener(serviceListener);
    }

    // Delete the current card.
    public final void deleteCurrentCard() {
        // A new card has never been saved, so it is dropped locally: the editor resets to blank if
        // the stack has no cards, otherwise it jumps to the last saved card. A saved card is
        // deleted through the service with its stack id, question id and both image ids, and
        // onCardDeleted finishes the work.
        if (cardEditor.isNewQuestion()) {
            if (cards.isEmpty()){
                cardEditor.reset();
            } else {
                cardIndex = cards.size()-1;
                cardEditor.load(cards.get(cardIndex));
            }
            refreshCards();
        } else {
            showProgress(R.string.progress_removing_card);
            cardService.deleteCard(stack.getId(),
                    cardEditor.getQuestionId(),
                    cardEditor.getImageId(ProblemEditor.Side.Question),
                    cardEditor.getImageId(ProblemEditor.Side.Answer));
        }
    }

    /**
     * Used as the "continue editing" action, so the dialog closes and the editor keeps its
     * content.
     */
    private static void cancelDialog(final DialogInterface dialog,final int id) {
        dialog.cancel();
    }

    /**
     * Negative button of the incomplete-card dialog, which throws away the edits. A new card gives
     * way to the last saved card, if there is one. A saved card is reloaded from cards by its id.
     * The exiting parameter hides the field of the same name and tells whether to leave
     * afterwards.
     */
    private void onIncompleteChoice(final boolean exiting,final DialogInterface dialog,final int id) {
        dialog.cancel();
        if (cardEditor.isNewQuestion()) {
            if (cards.size() != 0) {
                cardIndex = cards.size() - 1;
                cardEditor.load(cards.get(cardIndex));
                refreshCards();
            }
        } else {
            cardEditor.load(findCardById(cardEditor.getQuestionId()));
            refreshCards();
        }
        if (exiting) {
            // With zero or one saved card and an empty editor the empty-stack dialog is offered.
            // An empty saved card is deleted with navigating set so the delete callback finishes.
            // Anything else finishes at once.
            if (cards.size() <= 1 && cardEditor.isEmpty()) {
                showEmptyStackDialog();
            } else {
                if (cardEditor.isEmpty() && !cardEditor.isNewQuestion() ) {
                    navigating = true;
                    deleteCurrentCard();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Saved cards plus one for an unsaved new card: 4 saved cards with a new card open give 5.
     * Zero if the stack is not loaded and no new card is open.
     */
    public final int countCards() {
        int count = 0;
        if (stack != null && cards != null) {
            count = cards.size();
        }
        if (cardEditor.isNewQuestion()) {
            count++;
        }
        return count;
    }

    /**
     * Linear scan of cards by id; an id of -1, a null list or no match returns null, and null
     * entries are skipped.
     */
    public final QuestionRecord findCardById(long id) {
        if (id != -1L && cards != null) {
            for (QuestionRecord c : cards) {
                if ((c != null) && (c.getId() == id) ) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Only records the cancelled delete and closes the dialog; the card is untouched.
     */
    private void onCancelDeleteCard(DialogInterface dialog,int id) {
        analytics.track(new AnalyticsKeys.Builder()
                .screen(Screen.FlashcardEdit)
                .action(Action.Delete)
                .category(Category.Flashcard)
                .result(Result.Cancelled)
                .build());
        dialog.cancel();
    }

    private void onConfirmDeleteCard(DialogInterface dialog,int id) {
        dialog.cancel();
        deleteCurrentCard();
    }

    private static void dismissDialog(DialogInterface dialog,int id) {
        dialog.cancel();
    }

    /**
     * The progress is hidden when onStackDeleted or onError arrives.
     */
    private void onDeleteStack(DialogInterface dialog,int id) {
        cardService.deleteStack(stack.getId());
        showProgress(R.string.progress_removing_stack);
        dialog.cancel();
    }

    private void onCancelRemoveImage(DialogInterface dialog,int id) {
        analytics.track(new AnalyticsKeys.Builder()
                .screen(Screen.FlashcardEdit)
                .action(Action.Delete)
                .category(Category.Image)
                .result(Result.Cancelled)
                .build());
        dialog.cancel();
    }

    /**
     * Success is recorded when the user confirms, before the removal finishes. Progress is shown
     * only for a saved card. Service callbacks such as onImageDeleted are what hide it.
     */
    private void onConfirmRemoveImage(DialogInterface dialog,int id) {
        analytics.track(new AnalyticsKeys.Builder()
                .screen(Screen.FlashcardEdit)
                .action(Action.Delete)
                .category(Category.Image)
                .result(Result.Success)
                .build());
        if (!cardEditor.isNewQuestion()) {
            showProgress(R.string.progress_removing_image);
        }
        cardEditor.discardSide(currentSide);
        saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
        dialog.cancel();
    }

    // Check for changes in card content.
    public final boolean hasChanges() {
        // Compares the editor with the saved card; a new card is compared against a null question
        // and an empty answer, and only the first answer is compared.
        QuestionRecord card = findCardById(cardEditor.getQuestionId());
        // A saved card with no answers compares as an empty answer string, e.g. a card whose
        // answer list is empty yields "".
        List<Answer> answers = card == null ? null : card.getAnswers();
        String currentAnswer = answers != null && !answers.isEmpty() ? answers.get(0).getText() : "";
        return cardEditor.hasChanges(
                card == null ? null : card.getText(),
                currentAnswer);
    }

    // Check that the current card is complete before saving it.
    public final boolean checkCardComplete() {
        // Passes false, so choosing to discard from the incomplete-card dialog never leaves the
        // activity.
        return validateCard(false);
    }

    /**
     * If the editor has no content, shows a dialog that cannot be dismissed without a choice and
     * returns false at once. The user's answer is handled later in onIncompleteChoice with the
     * same exiting flag. The discard button reads "cancel add" for a new card and "undo changes"
     * for a saved one. Returns true when there is content, and callers go on to save.
     */
    public final boolean validateCard(boolean exiting) {
        if (!cardEditor.hasContent()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_incomplete_card));
            builder.setCancelable(false)
                    .setPositiveButton(getString(R.string.card_continue_editing), (dialog, id) -> {
                        cancelDialog(dialog, id);
                    })
                    .setNegativeButton(getString(cardEditor.isNewQuestion()
                                    ? R.string.card_cancel_add
                                    : R.string.card_undo_changes),
                            (dialog, id) -> onIncompleteChoice(exiting, dialog, id));
            AlertDialog alert = builder.create();

            // The view is inflated without a parent because setView attaches it to the dialog; the
            // lint warning about a null root is suppressed for that.
            @SuppressLint("InflateParams")
            View dialogContent = alert.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
            ((TextView) dialogContent.findViewById(R.id.wrap_text))
                    .setText(getString(R.string.message_incomplete_card));
            alert.setView(dialogContent);

            alert.show();

            return false;
        }
        return true;
    }

    /**
     * Reached from the image menu's remove item; confirming discards the image on currentSide.
     */
    public final void showRemoveImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_remove_image));
        builder.setCancelable(false)
                .setNegativeButton(getString(R.string.button_cancel), (dialog, id) -> onCancelRemoveImage(dialog, id))
                .setPositiveButton(getString(R.string.button_flash_remove_image),
                        (dialog, id) -> onConfirmRemoveImage(dialog, id));
        AlertDialog alert = builder.create();

        @SuppressLint("InflateParams")
        View dialogContent = alert.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        ((TextView) dialogContent.findViewById(R.id.wrap_text))
                .setText(getString(R.string.message_delete_image));
        alert.setView(dialogContent);

        alert.show();

    }

    /**
     * pendingIndex is what showCurrentCard opens after the add or update callback: -1 opens a
     * blank new card, any other value indexes cards.
     */
    public final void saveCardAt(int index) {
        showProgress(R.string.progress_saving_card);
        cardEditor.save();
        pendingIndex = index;
    }

    // Log the camera result status.
    public final void logCameraResult(String error) {
        if (error == null) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(Screen.FlashcardEdit)
                    .action(Action.Selected)
                    .category(Category.Camera)
                    .result(Result.Success)
                    .build());
        } else {
            DeviceInfo.showAlert(this, getString(R.string.title_camera), error);
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(Screen.FlashcardEdit)
                    .action(Action.Selected)
                    .category(Category.Camera)
                    .error(error)
                    .build());
        }
    }

    /**
     * Process the activity result.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every result, whatever the request or outcome.
        LearningToolsApplication.launchingExternalActivity = false;
        // Any non-OK result is logged as a cancel (a cancelled camera's capture helper is released
        // too); request code 2 is the camera, all others are counted as the gallery.
        if (resultCode != RESULT_OK) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(Screen.FlashcardEdit)
                    .action(Action.Selected)
                    .category(requestCode == 2 ? Category.Camera : Category.Gallery)
                    .result(Result.Cancelled)
                    .build());
            // The camera helper is released on a cancelled camera result as well, so no stale
            // helper is reused for the next capture.
            if (requestCode == 2 && cameraHelper != null) {
                cameraHelper.cleanup();
                cameraHelper = null;
            }
            return;
        }
        switch (requestCode) {
            case 1:
                // Gallery result: the picked URI is scaled through ImageUtils.scaleFromUri with
                // 500 and 500 and set on currentSide. If the file cannot be opened, the error is
                // logged, progress is hidden and the side's image is cleared; a missing URI also
                // clears it.
                if (data != null && data.getData() != null) {
                    analytics.track(new AnalyticsKeys.Builder()
                            .screen(Screen.FlashcardEdit)
                            .action(Action.Selected)
                            .category(Category.Gallery)
                            .result(Result.Success)
                            .build());
                    try {
                        // Progress is shown only for a saved card, matching the image-update
                        // callbacks that hide it.
                        if (!cardEditor.isNewQuestion()) {
                            showProgress(R.string.progress_saving_card);
                        }
                        cardEditor.setImage(currentSide,
                                ImageUtils.scaleFromUri(this, data.getData(), 500, 500));
                        saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
                    } catch (FileNotFoundException e) {
                        ErrorLogger.e("Unable to process this URI %s", data.getData());
                        hideProgress();
                        cardEditor.setImage(currentSide, null);
                    }
                } else {
                    ErrorLogger.e("Did not get a URI from the gallery");
                    cardEditor.setImage(currentSide, null);
                }
                break;
            case 2:
                // Camera result: the bitmap comes from the helper; a null bitmap logs the helper's
                // error and clears the side. The helper is cleaned up and dropped either way, and
                // the save button is recolored afterwards.
                if (cameraHelper != null) {
                    Bitmap photo = cameraHelper.getBitmap();
                    if (photo == null) {
                        logCameraResult(cameraHelper.getError());
                        cardEditor.setImage(currentSide, null);
                    } else {
                        if (!cardEditor.isNewQuestion()) {
                            showProgress(R.string.progress_saving_card);
                        }
                        cardEditor.setImage(currentSide, photo);
                        logCameraResult(null);
                    }
                    cameraHelper.cleanup();
                    cameraHelper = null;
                    saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
                }
                break;
        }
    }

    // Save the state.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The side is stored as its ordinal, and the editor writes its own state into the same
        // bundle.
        savedInstanceState.putInt("currentCard", cardIndex);
        savedInstanceState.putInt("cardSide", currentSide.ordinal());
        if (cardEditor != null) {
            cardEditor.saveState(savedInstanceState);
        }
    }

    // Restore the saved instance state.
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The side is rebuilt by comparing with the Question ordinal; any other stored value
        // becomes Answer.
        cardIndex = savedInstanceState.getInt("currentCard");
        currentSide = savedInstanceState.getInt("cardSide") == ProblemEditor.Side.Question.ordinal()
                ? ProblemEditor.Side.Question : ProblemEditor.Side.Answer;
        if (cardEditor != null) {
            cardEditor.restoreState(savedInstanceState);
        }
        saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
    }

    /**
     * Load stack editor to create or edit a card.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setScreen(Screen.FlashcardEdit);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard_edit);

        // Without a session the activity finishes at once.
        if(SessionHolder.getSession()==null) {
            // The return also skips view binding and injection, which is why onDestroy checks
            // cardService and cardEditor for null.
            finish();
            return;
        }

        // Binding needs the layout set just above.
        ButterKnife.bind(this);

        component = LearningToolsApplication.getApplicationInstance()
                .getComponent()
                .createActivityComponent(new ActivityModule(this));
        component.inject(this);

        // The listener is registered before loadStack so the onProblemsLoaded reply is not missed.
        initServiceListener();

        // The editor receives the service, the image loader and the four bound views, so it fills
        // the fields and images itself.
        cardEditor = new ProblemEditor(this, cardService, imageLoader,
                questionText, questionImage, answerText, answerImage);

        stackName = getIntent().getStringExtra("problemName");
        // A missing id defaults to -1 and is passed to loadStack as is. The progress shown next is
        // hidden by onProblemsLoaded or by the error callbacks.
        long problemId = getIntent().getLongExtra("problemId", -1L);
        showProgress(R.string.progress_loading_cards);
        cardService.loadStack(SessionHolder.getSession(), problemId);

        setTitleText(getString(R.string.title_flash_edit, stackName));

        ErrorLogger.d("Editing card stack %d %s", problemId, stackName);

        // Read after binding, from the add button's own color.
        enabledColor = addCard.getSvgColor();
        disabledColor = DrawableUtils.shade(enabledColor, 0.75f);

        if (savedInstanceState != null) {
            cardEditor.restoreState(savedInstanceState);
        }
        // The stack has not arrived yet, so this disables the navigation and delete buttons and
        // shows the restored or blank editor content.
        refreshCards();
    }

    // A left swipe moves to the next card.
    @Override
    public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
        swiping = true;
        onNextClicked();
    }

    // A right swipe moves to the previous card.
    @Override
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
        swiping = true;
        onPrevClicked();
    }

    /**
     * Dispose of resources associated with this activity.
     */
    @Override
    public void onDestroy() {
        // Both may be null if onCreate finished early.
        if (cardService != null) {
            cardService.removeListener(serviceListener);
        }
        if (cardEditor != null) {
            cardEditor.release();
        }
        super.onDestroy();
    }

    /**
     * Called when the user clicks the add card button.
     */
    @OnClick(R.id.flashcard_add)
    public void onAddClicked() {
        // With unsaved changes the card is validated and saved with index -1, so the save callback
        // opens a blank card. Without changes the editor resets directly and the question field
        // takes focus.
        if (hasChanges()) {
            if (checkCardComplete()) {
                saveCardAt(-1);
            }
        } else {
            cardEditor.reset();
            questionText.requestFocus();
            refreshCards();
        }
    }

    @SuppressLint("RtlHardcoded")
    public final void showToast(int viewId, int promptId) {
        View view = findViewById(viewId);
        if (view != null) {
            int left = view.getLeft();
            int top = view.getTop() + view.getHeight();
            Toast toast = Toast.makeText(this, getString(promptId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.START, left, top);
            toast.show();
        }
    }
    /**
     * Called when the user long-clicks the add card button.
     */
    @OnLongClick(R.id.flashcard_add)
    public boolean onAddLongClick() {
        showToast(R.id.flashcard_add, R.string.toast_card_add);
        return true;
    }

    /**
     * Called when the user clicks the answer image.
     */
    @OnClick(R.id.answer_image)
    public void onAnswerImageClicked() {
        currentSide = ProblemEditor.Side.Answer;
        showImageMenu(answerImage);
    }

    /**
     * Update the save button when the answer text is changed.
     */
    @OnTextChanged(R.id.answer_text)
    public void onAnswerTextChanged() {
        // refreshCards tags the field with "ignoreText" before setting its text, so the one change
        // event that this causes is skipped and the tag cleared. Later edits by the user recolor
        // the save button.
        if (answerText.getTag() instanceof String && "ignoreText".equals(answerText.getTag())) {
            answerText.setTag(null);
        } else {
            saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
        }
    }

    /**
     * Handle the back button.
     */
    @Override
    public void onBackPressed() {
        // An empty stack with an empty editor asks to delete the stack; unsaved changes are
        // validated and saved with exiting set, and the save callback finishes the activity. A stack
        // that failed to load leaves at once.
        if (cards == null) {
            super.onBackPressed();
        } else if (cards.size() == 0 && cardEditor.isEmpty()) {
            showEmptyStackDialog();
        } else if (hasChanges()) {
            if (validateCard (true)) {
                exiting = true;
                saveCardAt(cardIndex);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Continue editing just closes the dialog; deleting the stack goes through onDeleteStack, and
     * onStackDeleted finishes the activity.
     */
    public final void showEmptyStackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_empty_stack);
        builder.setCancelable(false)
                .setPositiveButton(R.string.card_continue_editing, (dialog, id) -> dismissDialog(dialog, id))
                .setNegativeButton(R.string.button_flash_delete_stack, (dialog, id) -> onDeleteStack(dialog, id));
        AlertDialog alert = builder.create();
        @SuppressLint("InflateParams")
        View dialogContent = alert.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        ((TextView) dialogContent.findViewById(R.id.wrap_text))
                .setText(R.string.message_no_cards_delete_stack);
        alert.setView(dialogContent);

        alert.show();
    }

    /**
     * Called when the user clicks the delete card button.
     */
    @OnClick(R.id.flashcard_delete)
    public void onDeleteClicked() {
        // A blank new card is dropped without asking; any other card needs confirmation in a
        // dialog first.
        if (cardEditor.isNewQuestion() && cardEditor.isEmpty()) {
            deleteCurrentCard();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_delete_card));
            builder.setCancelable(false)
                    .setNegativeButton(getString(R.string.button_cancel),
                            (dialog, id) -> onCancelDeleteCard(dialog, id))
                    .setPositiveButton(getString(R.string.button_flash_delete_card),
                            (dialog, id) -> onConfirmDeleteCard(dialog, id));
            AlertDialog alert = builder.create();

            @SuppressLint("InflateParams")
            View dialogContent = alert.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
            ((TextView) dialogContent.findViewById(R.id.wrap_text))
                    .setText(getString(R.string.message_delete_card));
            alert.setView(dialogContent);

            alert.show();
        }
    }

    /**
     * Called when the user long-clicks the delete card button.
     */
    @OnLongClick(R.id.flashcard_delete)
    public boolean onDeleteLongClick() {
        showToast(R.id.flashcard_delete, R.string.toast_card_delete);
        return true;
    }
    /**
     * Handle the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Same checks as the back and exit handlers, except a stack that never loaded finishes
            // the activity directly.
            case android.R.id.home:
                if (cards == null) {
                    finish();
                } else if (cards.size() == 0 && cardEditor.isEmpty()) {
                    showEmptyStackDialog();
                } else if (hasChanges()) {
                    if (validateCard(true)) {
                        exiting = true;
                        saveCardAt(cardIndex);
                    }
                } else {
                    finish();
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Called when the user clicks the exit button.
     */
    @OnClick(R.id.exit)
    public void onExitClicked() {
        if (cards == null) {
            finish();
        } else if (cards.size() == 0 && cardEditor.isEmpty()) {
            showEmptyStackDialog();
        } else if (hasChanges()) {
            if (validateCard(true)) {
                exiting = true;
                saveCardAt(cardIndex);
            }
        } else {
            finish();
        }
    }

    /**
     * Called when the user long-clicks the exit button.
     */
    @OnLongClick(R.id.exit)
    public boolean onExitLongClick() {
        showToast(R.id.exit, R.string.toast_card_close);
        return true;
    }

    /**
     * Called when the user clicks the next card button.
     */
    @OnClick(R.id.flashcard_next)
    public void onNextClicked() {
        // The swipe flag is read and cleared first so a later button press is not recorded as a
        // swipe.
        boolean swiped = swiping;
        swiping = false;
        // Moves only if a later card exists: with 3 cards, index 1 moves to 2 and index 2 does
        // nothing. With unsaved changes the card is validated and saved with the next index as
        // pendingIndex instead of moving at once.
        if (cardIndex < StackUtils.cardsOf(stack).size() - 1) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(Screen.FlashcardEdit)
                    .action(Action.Selected)
                    .category(Category.NextCard)
                    .put(Key.Value,
                            swiped ? Category.SwipeLeft.getValue() : Category.Button.getValue())
                    .build());
            if (hasChanges()) {
                if (checkCardComplete()) {
                    saveCardAt(cardIndex + 1);
                }
            } else {
                cardIndex++;
                cardEditor.load(cards.get(cardIndex));
                refreshCards();
            }
        }
    }

    /**
     * Called when the user long-clicks the next card button.
     */
    @OnLongClick(R.id.flashcard_next)
    public boolean onNextLongClick() {
        showToast(R.id.flashcard_next, R.string.toast_card_next);
        return true;
    }

    /**
     * Called when the user clicks the previous card button.
     */
    @OnClick(R.id.flashcard_prev)
    public void onPrevClicked() {
        boolean swiped = swiping;
        swiping = false;
        // Allowed past the first card, or from a new card when at least one saved card exists
        // (countCards() > 1).
        if (cardIndex > 0 || (cardEditor.isNewQuestion() && countCards() > 1)) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(Screen.FlashcardEdit)
                    .action(Action.Selected)
                    .category(Category.PreviousCard)
                    .put(Key.Value,
                            swiped ? Category.SwipeRight.getValue() : Category.Button.getValue())
                    .build());
            if (hasChanges()) {
                if (checkCardComplete()) {
                    // From a new card the target is the last saved card: 3 saved cards plus the
                    // new one give countCards() 4, so index 2.
                    saveCardAt(cardEditor.isNewQuestion() ? countCards() - 2 : cardIndex - 1);
                }
            } else {
                cardIndex--;
                cardEditor.load(cards.get(cardIndex));
                refreshCards();
            }
        }
    }

    /**
     * Called when the user long-clicks the previous card button.
     */
    @OnLongClick(R.id.flashcard_prev)
    public boolean onPrevLongClick() {
        showToast(R.id.flashcard_prev, R.string.toast_card_prev);
        return true;
    }

    /**
     * Called when the user clicks the question image.
     */
    @OnClick(R.id.question_image)
    public void onQuestionImageClicked() {
        currentSide = ProblemEditor.Side.Question;
        showImageMenu(questionImage);
    }

    /**
     * Update the save button when the question text is changed.
     */
    @OnTextChanged(R.id.question_text)
    public void onQuestionTextChanged() {
        if (questionText.getTag() instanceof String && "ignoreText".equals(questionText.getTag())) {
            questionText.setTag(null);
        } else {
            saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
        }
    }

    /**
     * Called when the user clicks the save card button.
     */
    @OnClick(R.id.flashcard_save)
    public void onSaveClicked() {
        if (hasChanges() && checkCardComplete()) {
            // A new card targets one past the current last index, e.g. 3 when 3 cards are saved; a
            // saved card stays at cardIndex.
            saveCardAt(cardEditor.isNewQuestion() ? cards.size() : cardIndex);
        }
    }

    /**
     * Called when the user long-clicks the save card button.
     */
    @OnLongClick(R.id.flashcard_save)
    public boolean onSaveLongClick() {
        showToast(R.id.flashcard_save, R.string.toast_card_save);
        return true;
    }

    /**
     * Redraws everything from the editor and the loaded cards. With no cards, previous, next and
     * delete are all disabled. Otherwise next is disabled on a new card or on the last card,
     * previous on index 0 unless a new card is open, and delete is always enabled.
     */
    public final void refreshCards() {
        int count = countCards();
        if (stack == null || cards == null || cards.isEmpty()) {
            prevCard.setSvgColor(disabledColor);
            nextCard.setSvgColor(disabledColor);
            deleteCard.setSvgColor(disabledColor);
        } else {
            // While a new card is being added, the existing cards can be reached with the previous button.
            if (cardEditor.isNewQuestion() && count > 1) {
                prevCard.setSvgColor(enabledColor);
            } else {
                prevCard.setSvgColor(cardIndex == 0 ? disabledColor : enabledColor);
            }
            nextCard.setSvgColor(cardEditor.isNewQuestion() || cardIndex == cards.size() - 1
                    ? disabledColor : enabledColor);
            deleteCard.setSvgColor(enabledColor);
        }
        saveCard.setSvgColor(hasChanges() ? enabledColor : disabledColor);
        // The tags must be set right before setText so the text watchers skip these programmatic
        // changes.
        questionText.setTag("ignoreText");
        answerText.setTag("ignoreText");
        questionText.setText(cardEditor.getText(ProblemEditor.Side.Question));
        answerText.setText(cardEditor.getText(ProblemEditor.Side.Answer));
        updateSubtitle();
    }

    public final void showCurrentCard() {
        // Index -1 opens a blank new card with focus on the question field; otherwise cardIndex
        // takes pendingIndex, and the editor resets instead if the stack is now empty.
        if (pendingIndex == -1) {
            // New question!
            cardEditor.reset();
            questionText.requestFocus();
        } else {
            cardIndex = pendingIndex;
            if (cards.isEmpty()){
                cardEditor.reset();
            } else {
                QuestionRecord card = cards.get(cardIndex);
                cardEditor.load(card);
            }
        }
        refreshCards();
    }

    /**
     * Every item has id 0, so the order values 101, 102 and 103 identify them. Camera appears only
     * on devices with a camera, and remove only when currentSide has an image.
     */
    public final void showImageMenu(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenu().add(Menu.NONE, 0, 101, R.string.menu_from_gallery);
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            menu.getMenu().add(Menu.NONE, 0, 102, R.string.menu_from_camera);
        }
        if (cardEditor.hasImage(currentSide)) {
            menu.getMenu().add(Menu.NONE, 0, 103, R.string.menu_remove_image);
        }
        menu.setOnMenuItemClickListener(this::onImageMenuItem);
        menu.show();
    }

    private boolean onImageMenuItem(MenuItem item) {
        // Any item other than gallery or camera is treated as remove.
        if (item.getOrder() == 101) {
            pickFromGallery();
        } else if (item.getOrder() == 102) {
            imageFromCamera();
        } else {
            showRemoveImageDialog();
        }
        return false;
    }

    public final void updateSubtitle() {
        // A new card is shown at the last position: 3 saved cards plus a new one give 4 and 4. A
        // saved card at index 1 of 3 gives 2 and 3.
        subtitle.setText(getString(R.string.flashcard_edit_subtitle,
                cardEditor.isNewQuestion() ? countCards() : cardIndex + 1,
                        countCards(), stackName));
    }

    // Provide and option to get an image from the user's photo gallery.
    public final void pickFromGallery() {
        startGalleryPicker();
    }

    public final void startGalleryPicker() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        // Request code 1 is the gallery branch in onActivityResult.
        startActivityForResult(
                intent,
                1
        );
    }
    
    /**
     * The annotation ties this method to permission request code 3, so EasyPermissions can run it
     * again once the camera permission is granted.
     */
    @AfterPermissionGranted(3)
    private void imageFromCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            launchCamera();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.message_allow_camera_permission),
                    3, perms);
        }
    }

    // Provide and option to get an image from the device's built-in camera.
    public final void launchCamera() {
        // The helper is built with 2, the request code that onActivityResult handles as the
        // camera. If the camera is unavailable, the helper's error is logged and the helper is
        // released at once. Otherwise it is kept until that result arrives.
        cameraHelper = new ImageCapture(this, LearningToolsApplication.getFileProviderAuthority(),
                2, 80, 1024);
        if (!cameraHelper.isAvailable()) {
            logCameraResult(cameraHelper.getError());
            cameraHelper.cleanup();
            cameraHelper = null;
        }
    }

    /**
     * Returns the component built in onCreate, which is null if the activity finished for lack of
     * a session.
     */
    @Override
    public ActivityComponent getComponent() {
        return this.component;
    }
}
