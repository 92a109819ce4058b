package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One attempt at a test: its questions in order, the current one, the answer picked for each, and a
 * clock that ticks every second on the main thread, counting the test's time and each question's
 * time while the session runs.
 */
public class TestSession {
    public interface Listener {
        /** Each second while the session runs; minuteBoundary on every full minute of the test. */
        void onTick(boolean minuteBoundary, long totalSeconds, long questionSeconds);
    }

    /** A question of the session: its content once loaded, the answer picked and the time spent on it. */
    public static class QuestionState {
        private final Question question;
        private Question content;
        private Answer selection;
        private long seconds;

        QuestionState(Question question) {
            this.question = question;
        }

        /** The question as listed in the test (its id). */
        public Question getQuestion() {
            return question;
        }

        /** The question's loaded content with its answer choices, or null until it loads. */
        public Question getContent() {
            return content;
        }

        public void setContent(Question content) {
            this.content = content;
        }

        /**
         * Picks the choice at the place (counted from 1, as the page sends it); a place without a
         * choice, or a question whose content has not loaded, changes nothing.
         */
        public void select(int answerIndex) {
            Answer answer = content == null ? null : ListUtils.getItem(content.getAnswers(), answerIndex - 1);
            if (answer != null) {
                selection = answer;
            }
        }

        /** The picked answer, or null. */
        public Answer getSelection() {
            return selection;
        }
    }

    private static final long TICK_MILLIS = 1000;

    private final List<QuestionState> states = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private int currentIndex;
    private long totalSeconds;
    private boolean started;
    private boolean running;

    public TestSession(List<Question> questions) {
        for (Question question : questions) {
            states.add(new QuestionState(question));
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Starts at the first question with the clock running. */
    public void start() {
        currentIndex = 0;
        started = true;
        resume();
    }

    /** Stops the clock; {@link #resume()} runs it again. */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Stops the clock while the screen is away. */
    public void pause() {
        stop();
    }

    /** Runs the clock again once the session has started. */
    public void resume() {
        if (started && !running) {
            running = true;
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    private void tick() {
        totalSeconds++;
        QuestionState current = getCurrent();
        if (current != null) {
            current.seconds++;
        }
        long questionSeconds = current == null ? 0 : current.seconds;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onTick(totalSeconds % 60 == 0, totalSeconds, questionSeconds);
        }
        if (running) {
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    /** Moves to the next question and returns it, or returns null on the last one. */
    public QuestionState moveToNext() {
        if (currentIndex + 1 >= states.size()) {
            return null;
        }
        currentIndex++;
        return getCurrent();
    }

    /** Moves to the previous question and returns it, or returns null on the first one. */
    public QuestionState moveToPrevious() {
        if (currentIndex <= 0) {
            return null;
        }
        currentIndex--;
        return getCurrent();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** The current question, or null when the test has none. */
    public QuestionState getCurrent() {
        return states.isEmpty() ? null : states.get(currentIndex);
    }

    public int getAnsweredCount() {
        int answered = 0;
        for (QuestionState state : states) {
            answered += state.getSelection() != null ? 1 : 0;
        }
        return answered;
    }

    public int getQuestionCount() {
        return states.size();
    }

    public boolean isLastQuestion() {
        return currentIndex == states.size() - 1;
    }

    public boolean isFirstQuestion() {
        return currentIndex == 0;
    }

    /** The responses for grading, one per question: {questionId, answerId (0 when none), seconds}. */
    public JSONArray getResponses() {
        JSONArray responses = new JSONArray();
        for (QuestionState state : states) {
            try {
                responses.put(new JSONObject()
                        .put("questionId", state.getQuestion().getId())
                        .put("answerId", state.getSelection() == null ? 0 : state.getSelection().getId())
                        .put("seconds", state.seconds));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return responses;
    }
}
