/*
 * Runs a flashcard practice screen: it asks the injected problem service for one stack, turns the
 * first returned problem into a card list and shows one card at a time in a view flipper, question
 * side first. Next and previous, by button or swipe, slide the flipper off-screen, swap the
 * content in refreshCard and slide it back; a flip animates the flipper and refreshes the content
 * after a delay. These paths share currentCards, currentIndex and showingQuestion, and
 * currentCards points at either originalCards or shuffledCards. Text-to-speech reads the visible
 * side when enabled, a shake turns shuffling on and reshuffles, and saved instance state keeps the
 * position, face and shuffled order across recreation.
 */
package com.obvono.learningtools.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.Answer;
import unnamed.ComponentHolder;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import unnamed.DrawableUtils;
import unnamed.FlipAnimator;
import unnamed.ImageLoader;
import javax.inject.Inject;
import unnamed.Problem;
import unnamed.ProblemService;
import unnamed.QuestionRecord;
import unnamed.ImageRecord;
import unnamed.SessionHolder;
import unnamed.ShakeDetector;
import unnamed.StackUtils;

/**
 * Also acts as the holder of its activity-scoped injection component, which onCreate builds and
 * uses to inject this activity.
 */
public class FlashcardPracticeActivity extends SwipeActivity implements ComponentHolder {

	public ActivityComponent component;

	@Inject
	public ProblemService flashcardService;

	/**
	 * Kept in a field so onDestroy can remove the same listener instance that initServiceListener
	 * added.
	 */
	public ProblemService.Listener serviceCallback;

	@Inject
	public ImageLoader imageLoader;

	@BindView(R.id.flashcard_next)
	public SvgImageView nextImage;
	@BindView(R.id.flashcard_prev)
	public SvgImageView prevImage;

	public Drawable loadingDrawable;

	@BindView(R.id.view_flipper)
	public ViewFlipper viewFlipper;

	@BindView(R.id.question_text)
	public TextView questionText;
	@BindView(R.id.answer_text)
	public TextView answerText;

	@BindView(R.id.question_image)
	public ImageView questionImage;
	@BindView(R.id.answer_image)
	public ImageView answerImage;

	public int currentIndex = 0;

	/**
	 * originalCards keeps deck order and shuffledCards is a list that Collections.shuffle reorders
	 * in place; currentCards refers to one of those two lists rather than holding a copy of its
	 * own.
	 */
	public List<QuestionRecord> originalCards,
			currentCards,
			shuffledCards;

	/**
	 * Every navigation path and shuffleCards reset this to true, stepping the flipper back first
	 * when the answer side was showing.
	 */
	public boolean showingQuestion = true;

	public boolean speechEnabled = false;

	public boolean shuffleEnabled = false;

	/**
	 * Card ids restored from saved state; onProblemsLoaded uses them to rebuild the shuffled order
	 * and then clears this field.
	 */
	public long[] shuffleOrder;

	public TextToSpeech tts;

	public SensorManager sensorManager;

	public Sensor shakeSensor;

	public ShakeDetector shakeListener;

	public int screenWidth;

	/**
	 * Set for 500 ms after a swipe so that a card tap, which waits 250 ms before flipping, does
	 * not flip during that gesture.
	 */
	public boolean flipLocked = false;

	public boolean swipeInProgress = false;

	/**
	 * Lets whichever finishes last, the speech engine's setup or the card load, speak the first
	 * card; restoring saved state clears it so a recreated screen does not speak again.
	 */
	public boolean speakPending = true;

	@Override
	public ActivityComponent getComponent() {
		return this.component;
	}

	@Override
	public void onCreate (final Bundle savedInstanceState) {

		setScreen(AnalyticsKeys.Screen.FlashcardPractice);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flashcard_practice);

		// Without a session the activity finishes at once.
		if (SessionHolder.getSession() == null) {
			// Returning here skips view binding, injection and the stack request, so none of the
			// setup below runs.
			finish();
			return;
		}

		ButterKnife.bind(this);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setupActionBar();

		setTitleSvg("flashcard_maker.svg");

		this.component = LearningToolsApplication
				.getApplicationInstance()
				.getComponent()
				.createActivityComponent(new ActivityModule(this));

		this.component.inject(this);

		initServiceListener();

		// The init callback runs later, so it may arrive before or after the cards load; this
		// callback checks originalCards and showCards checks tts, so either order can speak the
		// first card.
		tts = new TextToSpeech(getApplicationContext(), status -> {
			// REGION TTS Initialization Start
			if (status == TextToSpeech.SUCCESS) {

				int result = tts.setLanguage(Locale.getDefault());

				if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {

					// Only the default-locale case speaks the first card here; after the fallback,
					// speakPending stays true and showCards speaks it once the cards arrive.
					result = tts.setLanguage(Locale.US);
					if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
						ErrorLogger.d("Locale default and English are not supported languages");
					}
				} else if ((originalCards != null) && speechEnabled) {
					tts.speak((showingQuestion ? questionText : answerText)
									.getText()
									.toString(),
							TextToSpeech.QUEUE_FLUSH,
							null);

					speakPending = false;
				}
			} else {
				ErrorLogger.e("Unable to initialize Text to Speech");

				// A null engine hides the speech menu item in onPrepareOptionsMenu, and every
				// speak call in this class is skipped.
				tts = null;
			}
			// REGION TTS Initialization End
		});

		tts.setSpeechRate(0.75f);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// The accelerometer feeds the shake detector, which is registered in onResume and
		// unregistered in onPause.
		shakeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		shakeListener = new ShakeDetector();

		shakeListener.setOnShakeListener(this::onShakeEvent);

		// Written back under the same key in onDestroy, so the speech toggle persists between
		// visits.
		speechEnabled = getSharedPreferences("LAPPUserPrefs", Context.MODE_PRIVATE).getBoolean("TextToSpeech",
				false);

		viewFlipper.setClickable(true);

		loadingDrawable = DrawableUtils.loadSvg(this, "loading_text.svg", getResources()
				.getDimensionPixelSize(R.dimen.flash_card_practice_image));

		// screenWidth is the distance animateSlide moves the card, and onConfigurationChanged
		// refreshes it.
		updateScreenWidth();


		String problemName = getIntent().getStringExtra("problemName");


		setTitleText(problemName);

		// Falls back to -1 when the intent carries no id; the value is passed to loadStack
		// unchanged.
		long problemId = getIntent().getLongExtra("problemId", -1);

		showProgress(R.string.progress_loading_cards);
		// The answer comes through serviceCallback; the listener switches to the UI thread before
		// it touches views.
		flashcardService.loadStack(SessionHolder.getSession(), problemId);
	}

	/**
	 * Registers the service listener before loadStack is called in onCreate, so results from
	 * that request have somewhere to go. onDestroy removes the same instance.
	 */
	public final void initServiceListener () {
		serviceCallback = new ProblemService.Listener() {
			@Override
			public void onUnauthorized () {
				runOnUiThread(() -> showUnauthorized());
			}

			private void showUnauthorized () {
				hideProgress();

				ErrorLogger.e("flashcardService onUnauthorized");

				DeviceInfo.showAlert(FlashcardPracticeActivity.this, getString(R.string.title_activity_stack),
						"Unauthorized", true);
			}

			@Override
			public void onProblemsLoaded (List<Problem> problems) {
				if (problems.isEmpty()) {
					ErrorLogger.e("Got an empty list of problems");
				} else {
					// Only the first problem in the list becomes the deck.
					originalCards = StackUtils.cardsOf(problems.get(0));
					currentCards = originalCards;

					shuffledCards = new ArrayList<>();
					// With no saved order, shuffledCards starts as a copy of deck order and
					// currentCards stays on originalCards. Otherwise cards are matched by id:
					// saved {7, 3, 9} over a deck with ids 3, 7, 9 gives 7, 3, 9. Saved ids with
					// no matching card are skipped, and cards whose ids are absent are left out.
					if (shuffleOrder == null) {
						shuffledCards.addAll(currentCards);
					} else {
						for (long shuffleCardId : shuffleOrder) {
							for (QuestionRecord originalCard : originalCards) {
								if (originalCard.getId() == shuffleCardId) {
									shuffledCards.add(originalCard);

									break;
								}
							}
						}
						currentCards = shuffledCards;
						// Cleared so that a later load does not apply the same order again.
						shuffleOrder = null;
					}
					// A restored index past the end of a shorter deck starts again at the first card.
					if (currentIndex >= currentCards.size()) {
						currentIndex = 0;
					}

					runOnUiThread(() -> showCards());
				}

				hideProgress();
			}

			private void showCards () {
				// Restored state can say the answer side is showing; stepping once without
				// animation makes the flipper agree with showingQuestion.
				if (!showingQuestion) {
					viewFlipper.setInAnimation(null);
					viewFlipper.setOutAnimation(null);
					viewFlipper.showNext();
				}

				refreshCard();

				if (speakPending && speechEnabled && (tts != null)) {
					tts.speak((showingQuestion ? questionText : answerText)
									.getText()
									.toString(),
							TextToSpeech.QUEUE_FLUSH,
							null);
				}

				speakPending = false;
			}

			// Left empty; this screen reacts only to the loaded, unauthorized and error events.
			@Override
			public void onProblemStarted (final Problem problem) {

			}

			@Override
			public void onSolutionSubmitted (final Problem problem, final ImageRecord solution) {

			}

			@Override
			public void onTimeLimitLoaded (final long timeLimitInSeconds) {

			}

			@Override
			public void onTimerUpdated (final Problem problem, final long timeLimitInSeconds,
					final long timeRemainingInSeconds) {

			}

			@Override
			public void onProblemCompleted (final Problem problem) {

			}

			@Override
			public void onSolutionSaved (final Problem problem, final ImageRecord solution) {

			}

			@Override
			public void onProblemSaved (final Problem problem) {

			}

			@Override
			public void onProblemDeleted (final Problem problem) {

			}

			@Override
			public void onProblemSkipped (final Problem problem) {

			}

			@Override
			public void onError (String error) {
				runOnUiThread(() -> showError(error));
			}

			private void showError (String error) {
				hideProgress();

				ErrorLogger.e("flashcardService Error: %s", error);

				DeviceInfo.showAlert(FlashcardPracticeActivity.this, getString(R.string.title_activity_stack),
						error, true);
			}
		};

		flashcardService.addListener(serviceCallback);
	}

	public final void lockFlip () {
		flipLocked = true;

		// A Handler created with no argument posts to the calling thread's looper, the main thread
		// here.
		new Handler().postDelayed(() -> unlockFlip(), 500);
	}

	private void unlockFlip () {
		flipLocked = false;
	}

	public final void flipCard () {
		// The tracked value is the side being flipped to, so leaving the question records "Back".
		analytics.track(new AnalyticsKeys.Builder()
				.screen(AnalyticsKeys.Screen.FlashcardPractice)
				.action(AnalyticsKeys.Action.Selected)
				.category(AnalyticsKeys.Category.FlipCard)
				.put(AnalyticsKeys.Key.Value, (showingQuestion ? "Back" : "Front"))
				.build());

		showingQuestion = !showingQuestion;

		// Landscape flips top to bottom and portrait flips left to right; both use the flip_speed
		// duration.
		FlipAnimator.flip(viewFlipper,
				((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
						FlipAnimator.Direction.BOTTOM_TOP : FlipAnimator.Direction.LEFT_RIGHT),
				getResources().getInteger(R.integer.flip_speed));

		// The text swap and speech wait 750 ms after the flip starts, and speech reads the side
		// that showingQuestion now names.
		new Handler().postDelayed(() -> {
			refreshCard();
			if (speechEnabled && (tts != null)) {
				tts.speak((showingQuestion ? questionText : answerText)
								.getText()
								.toString(),
						TextToSpeech.QUEUE_FLUSH,
						null);
			}
		}, 250 * 3);
	}

	public final void updateScreenWidth () {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onConfigurationChanged (final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateScreenWidth();
	}

	@Override
	public void onSwipeLeft (final MotionEvent start, final MotionEvent end) {
		// The lock is set before navigating, and the flag tells onNextClicked to record a swipe
		// instead of a button press; onNextClicked clears it.
		lockFlip();

		swipeInProgress = true;

		onNextClicked();
	}

	@Override
	public void onSwipeRight (final MotionEvent start, final MotionEvent end) {
		lockFlip();

		swipeInProgress = true;

		onPrevClicked();
	}

	@Override
	public boolean onCreateOptionsMenu (final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_flashcard_practice, menu);

		return true;
	}

	@Override
	public void onDestroy () {
		if (tts != null) {
			tts.stop();

			tts.shutdown();

			tts = null;
		}

		if (flashcardService != null) {
			flashcardService.removeListener(serviceCallback);
		}

		final SharedPreferences preferences = getSharedPreferences("LAPPUserPrefs",
				Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("TextToSpeech", speechEnabled);

		editor.apply();

		super.onDestroy();
	}

	@OnClick(R.id.flashcard_next)
	public void onNextClicked () {
		// Does nothing on the last card or while no cards are loaded; currentIndex stays within
		// 0 to size - 1, which refreshCard relies on.
		if ((currentCards != null) && (currentIndex < (currentCards.size() - 1))) {
			// The value records the input: SwipeLeft when reached by a swipe, Button otherwise.
			analytics.track(new AnalyticsKeys.Builder()
					.screen(AnalyticsKeys.Screen.FlashcardPractice)
					.action(AnalyticsKeys.Action.Selected)
					.category(AnalyticsKeys.Category.NextCard)
					.put(AnalyticsKeys.Key.Value, (swipeInProgress ? AnalyticsKeys.Category.SwipeLeft :
							AnalyticsKeys.Category.Button).getValue())
					.build());

			++currentIndex;

			// Steps the flipper back once without animation so the next card opens on its question
			// side.
			if (!showingQuestion) {
				viewFlipper.setInAnimation(null);
				viewFlipper.setOutAnimation(null);
				viewFlipper.showPrevious();

				showingQuestion = true;
			}

			// Slides left: with a 1080-pixel screen, translationX goes from 0 to -1080 and back to
			// 0, with the new card's content swapped in at the far end.
			animateSlide(-1);
		}

		swipeInProgress = false;
	}

	@OnClick(R.id.flashcard_prev)
	public void onPrevClicked () {
		// Does nothing on the first card; the index never drops below 0.
		if (currentIndex > 0) {
			analytics.track(new AnalyticsKeys.Builder()
					.screen(AnalyticsKeys.Screen.FlashcardPractice)
					.action(AnalyticsKeys.Action.Selected)
					.category(AnalyticsKeys.Category.PreviousCard)
					.put(AnalyticsKeys.Key.Value, (swipeInProgress ? AnalyticsKeys.Category.SwipeRight :
							AnalyticsKeys.Category.Button).getValue())
					.build());
			--currentIndex;

			if (!showingQuestion) {
				viewFlipper.setInAnimation(null);
				viewFlipper.setOutAnimation(null);
				viewFlipper.showPrevious();

				showingQuestion = true;
			}

			// Slides right by the screen width, mirroring onNextClicked.
			animateSlide(1);
		}

		swipeInProgress = false;
	}

	/**
	 * Moves the flipper by direction times screenWidth over the flip_speed duration, so -1 slides
	 * left and 1 slides right. Speech stops as the slide starts, so the old card is not read over
	 * the move. When it ends, refreshCard shows the card at currentIndex and a second animator
	 * with the default duration returns translationX to 0. If speech is on at that moment, the new
	 * question is read once the card is back in place.
	 */
	public final void animateSlide (int direction) {
		final ObjectAnimator animation = ObjectAnimator.ofFloat(viewFlipper,
				"translationX", direction * screenWidth);

		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart (final Animator animation) {
				if (FlashcardPracticeActivity.this.speechEnabled && (tts != null)) {
					tts.stop();
				}
			}

			@Override
			public void onAnimationEnd (final Animator animation) {
				FlashcardPracticeActivity.this.refreshCard();

				final ObjectAnimator slideBack = ObjectAnimator.ofFloat(viewFlipper, "translationX", 0f);

				if (FlashcardPracticeActivity.this.speechEnabled && (tts != null)) {
					slideBack.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart (final Animator animation) {

						}

						@Override
						public void onAnimationEnd (final Animator animation) {
							tts.speak(questionText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
						}

						@Override
						public void onAnimationCancel (final Animator animation) {

						}

						@Override
						public void onAnimationRepeat (final Animator animation) {

						}
					});
				}

				slideBack.start();
			}

			@Override
			public void onAnimationCancel (final Animator animation) {

			}

			@Override
			public void onAnimationRepeat (final Animator animation) {

			}
		});

		animation.setDuration(getResources().getInteger(R.integer.flip_speed))
				.start();
	}

	/**
	 * No-op until cards are loaded and while the deck is empty. Otherwise, currentIndex must be a
	 * valid position in currentCards.
	 */
	public final void refreshCard () {
		if ((currentCards == null) || currentCards.isEmpty()) {
			return;
		}

		// Relies on currentIndex staying between 0 and size - 1, which the navigation methods,
		// shuffleCards and the load path keep.
		final QuestionRecord currentCard = currentCards.get(currentIndex);

		final List<Answer> answers = currentCard.getAnswers();
		// Only the first answer is shown, and a card with no answers shows an empty answer side.
		final String answer =
				((answers == null) || answers.isEmpty()) ? "" : answers.get(0)
						.getText();

		questionText.setText(currentCard.getText());
		answerText.setText(answer);

		// Both images are hidden first so a card without images never shows the previous card's
		// picture; each matching image record makes its view visible again.
		questionImage.setVisibility(View.GONE);
		answerImage.setVisibility(View.GONE);

		final List<ImageRecord> images = currentCard.getImages();

		if (images != null) {
			for (final ImageRecord image : images) {
				// type 1 belongs to the question side, type 2 to the answer side
				if (image.getType() == 1L) {
					questionImage.setVisibility(View.VISIBLE);

					// The loading drawable is the placeholder; on failure the view is hidden, and
					// the error text appears only when the question text is empty, so an
					// image-only card still shows something.
					imageLoader.load(questionImage, image.getUrl(),
							loadingDrawable, new ImageLoader.Callback<Drawable>() {
								@Override
								public void onLoadSuccess (final Drawable drawable) {
									questionImage
											.setImageDrawable(drawable.getCurrent());
								}

								@Override
								public void onLoadFailed (final Drawable drawable) {
									questionImage.setVisibility(View.GONE);

									if (TextUtils.isEmpty(questionText.getText())) {
										questionText
												.setText(R.string.error_image_load_failed);
									}
								}
							});
				} else if (image.getType() == 2L) {
					answerImage.setVisibility(View.VISIBLE);

					imageLoader.load(answerImage, image
									.getUrl(),
							loadingDrawable, new ImageLoader.Callback<Drawable>() {
								@Override
								public void onLoadSuccess (final Drawable drawable) {
									answerImage.setImageDrawable(drawable.getCurrent());
								}

								@Override
								public void onLoadFailed (final Drawable drawable) {
									answerImage.setVisibility(View.GONE);

									if (TextUtils.isEmpty(answerText
											.getText())) {
										answerText
												.setText(R.string.error_image_load_failed);
									}
								}
							});
				}
			}
		}

		// The arrows hide at the ends of the deck, so a one-card deck shows neither.
		prevImage.setVisibility(currentIndex == 0 ? View.GONE : View.VISIBLE);
		nextImage.setVisibility(currentIndex == (currentCards.size() - 1) ? View.GONE :
				View.VISIBLE);

		// The position shown is 1-based: index 2 in a 10-card deck gives "3" and "10". The
		// shuffled mode uses its own string.
		final String cardNumber =
				getString(shuffleEnabled ? R.string.flash_card_of_card_shuffled :
						R.string
								.flash_card_of_card,
						Integer.toString(currentIndex + 1), Integer
								.toString(currentCards.size()));

		setSubtitle(cardNumber);
	}

	@OnClick(R.id.answer_text)
	public void onCardClicked () {
		// A tap waits 250 ms and then checks the lock, so a swipe that started on the card, which
		// locks for 500 ms, does not also flip it.
		new Handler().postDelayed(() -> flipIfUnlocked(), 250);
	}

	private void flipIfUnlocked () {
		if (!flipLocked) {
			flipCard();
		}
	}

	@OnClick(R.id.flashcard_flip)
	public void cardFlipClicked () {
		// The flip button does not check the lock, so it always flips.
		flipCard();
	}

	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_shuffle:
				// The toggle takes effect in shuffleCards, which reshuffles when on and returns to
				// deck order when off; after break the item still goes to
				// super.onOptionsItemSelected.
				shuffleEnabled = !shuffleEnabled;

				analytics.track(new AnalyticsKeys.Builder()
						.screen(AnalyticsKeys.Screen.FlashcardPractice)
						.action(AnalyticsKeys.Action.Selected)
						.category(AnalyticsKeys.Category.Shuffle)
						.put(AnalyticsKeys.Key.Value,
								(shuffleEnabled ? AnalyticsKeys.Category.Enable : AnalyticsKeys.Category.Disable)
										.getValue())
						.build());

				invalidateOptionsMenu();

				shuffleCards();

				break;


			case R.id.action_speech:
				speechEnabled = !speechEnabled;

				analytics.track(new AnalyticsKeys.Builder()
						.screen(AnalyticsKeys.Screen.FlashcardPractice)
						.action(AnalyticsKeys.Action.Selected)
						.category(AnalyticsKeys.Category.Speech)
						.put(AnalyticsKeys.Key.Value,
								(speechEnabled ? AnalyticsKeys.Category.Enable : AnalyticsKeys.Category.Disable)
										.getValue())
						.build());

				invalidateOptionsMenu();

				// Turning speech on reads the visible side at once; turning it off stops any
				// reading in progress.
				if (tts != null) {
					if (speechEnabled) {
						tts.speak((showingQuestion ? questionText : answerText)
										.getText()
										.toString(),
								TextToSpeech.QUEUE_FLUSH,
								null);
					} else {
						tts.stop();
					}
				}

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		final MenuItem speechItem = menu.findItem(R.id.action_speech);

		// invalidateOptionsMenu calls in this class bring the icons here up to date with the two
		// toggles.
		if (tts == null) {
			speechItem.setVisible(false);
		}

		speechItem.setIcon(speechEnabled ? R.drawable.ic_action_speak_on :
				R.drawable.ic_action_speak_off);

		final MenuItem shuffleItem = menu.findItem(R.id.action_shuffle);

		shuffleItem.setIcon(shuffleEnabled ? R.drawable.ic_action_shuffle :
				R.drawable.ic_action_shuffle_disabled);

		return super.onPrepareOptionsMenu(menu);
	}

	private void speakQuestion () {
		if (tts != null) {
			tts.speak(questionText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * A shake only ever turns shuffling on and reshuffles; it never turns shuffling off.
	 */
	public final void onShakeEvent (final int count) {
		ErrorLogger.d("Got shake event with %d count", count);

		if (!shuffleEnabled) {
			shuffleEnabled = true;

			invalidateOptionsMenu();
		}

		analytics.track(new AnalyticsKeys.Builder()
				.screen(AnalyticsKeys.Screen.FlashcardPractice)
				.action(AnalyticsKeys.Action.Selected)
				.category(AnalyticsKeys.Category.Shuffle)
				.put(AnalyticsKeys.Key.Value, "Shake")
				.build());

		shuffleCards();
	}

	public final void shuffleCards () {
		if ((currentCards != null) && !currentCards.isEmpty()) {
			if (shuffleEnabled) {
				// Shuffling the shared list in place means each shuffle starts from the previous
				// shuffled order, and onSaveInstanceState saves this same list.
				Collections.shuffle(shuffledCards);

				currentCards = shuffledCards;
			} else {
				// Turning shuffle off restores deck order; shuffledCards keeps its last order.
				currentCards = originalCards;
			}

			if (!showingQuestion) {
				viewFlipper.setInAnimation(null);
				viewFlipper.setOutAnimation(null);
				viewFlipper.showPrevious();

				showingQuestion = true;
			}

			// Any reorder restarts at the first card on its question side.
			currentIndex = 0;

			refreshCard();

			if (speechEnabled && (tts != null)) {
				// The question is read 150 ms after the content is refreshed.
				new Handler().postDelayed(() -> speakQuestion(), 150);
			}
		}

		Toast.makeText(this, R.string.toast_cards_shuffled, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onPause () {
		// The shake listener is removed while the screen is paused and added again in onResume.
		sensorManager.unregisterListener(shakeListener);

		super.onPause();
	}

	@Override
	public void onRestoreInstanceState (final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// onProblemsLoaded reads these when the deck arrives: currentIndex goes back to 0 if it
		// falls outside the deck, and shuffleOrder rebuilds the order.
		currentIndex = savedInstanceState.getInt("currentCard", 0);
		showingQuestion = savedInstanceState.getBoolean("showingQuestion", true);
		shuffleEnabled = savedInstanceState.getBoolean("isShuffled", false);
		shuffleOrder = savedInstanceState.getLongArray("shuffleOrder");
		// A recreated screen should not read its card aloud again.
		speakPending = false;
	}

	@Override
	public void onResume () {
		super.onResume();

		// Matches the session check in onCreate, which finishes the screen when no session exists.
		if (SessionHolder.getSession() != null) {
			sensorManager.registerListener(shakeListener, shakeSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onSaveInstanceState (final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("currentCard", currentIndex);
		outState.putBoolean("showingQuestion", showingQuestion);
		outState.putBoolean("isShuffled", shuffleEnabled);


		// The order is saved only while shuffling is on, as card ids, because the cards themselves
		// are reloaded from the service; shuffled ids 9, 3, 7 are saved as [9, 3, 7].
		if (shuffleEnabled && (shuffledCards != null) &&
				!shuffledCards.isEmpty()) {
			long[] shuffleOrder = new long[shuffledCards.size()];

			int total = 0;

			for (final QuestionRecord shuffledCard : shuffledCards) {
				shuffleOrder[total++] = shuffledCard.getId();
			}

			outState.putLongArray("shuffleOrder", shuffleOrder);
		}
	}

}
