/*
 * Defines the fixed words an analytics event may carry, and a builder that gathers them into an
 * ordered string map. Each Builder call stores a text form under a name: screen, action, category,
 * result, source, error, or a Key's name. build copies the map into an Event, which
 * AnalyticsTracker logs. The set- and put- methods only forward to the plain ones.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The words of an analytics event, and its builder. */
public class AnalyticsKeys {
    public enum Screen {
        UpgradeAccount, Register, SignIn, Profile, Nsp, FindTutor, FlashcardStack, TestTakenList,
        ShareToFriends, Recommend, About, SendFeedback, FlashcardConcept, FlashcardConceptList,
        FlashcardEdit, FlashcardPractice, PracticeTest, PracticeTestList, QuestionOfDayTest,
        QuestionOfDay, TutorZoom, TestResults, DiagnosticTestList, DiagnosticTest, LearnConceptList,
        LearnConcept, SelectSubject, TutorSubject, TutorList, TutorProfile, Debug;

        /**
         * Returns the constant's declared name, such as "FlashcardPractice", which is the same
         * text the builder stores.
         */
        public String getValue() {
            return name();
        }
    }

    public enum Action {
        Notification, Submit, View, Contact, Refresh, Selected, ResetContent, Search, Add, Update,
        Delete, Rename, CompletedTest, Quit
    }

    public enum Category {
        Info, Call, Pull, ForgotPassword, FindTutor, Share, Link, SwipeLeft, SwipeRight, Button,
        NextQuestion, PreviousQuestion, Answer, FlipCard, Tab, Subject, Flashcard, Stack, Image,
        Camera, Gallery, NextCard, PreviousCard, Shuffle, Speech, Enable, Disable, Retake, Test,
        Resources, Zoom, Expand, Collapse;

        public String getValue() {
            return name();
        }
    }

    /**
     * Used as map keys through put, so renaming a constant changes the key text of every event
     * that uses it.
     */
    public enum Key {
        Value, Type, TabName, SubjectName, TestId, TestName, QuestionTime, QuestionIndex, TestTime,
        QuestionCount, QuestionsAnswered, Answer, ZipCode
    }

    public enum Result {
        Success, Cancelled, UserError, Error
    }

    public enum Source {
        DrawerMenu
    }

    /** A built event: its words as name and value. */
    public static class Event {
        /**
         * Ordered as the builder put them, because the builder uses a LinkedHashMap and build
         * copies it into a new one.
         */
        public final Map<String, String> values;

        Event(Map<String, String> values) {
            this.values = values;
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }

    public static class Builder {
        /**
         * Insertion-ordered; a second call for the same name overwrites the earlier value but
         * keeps that name's first position.
         */
        private final Map<String, String> values = new LinkedHashMap<>();

        public Builder screen(Screen screen) {
            return with("screen", screen);
        }

        public Builder action(Action action) {
            return with("action", action);
        }

        public Builder category(Category category) {
            return with("category", category);
        }

        public Builder result(Result result) {
            return with("result", result);
        }

        public Builder source(Source source) {
            return with("source", source);
        }

        public Builder error(String message) {
            return with("error", message);
        }

        public Builder put(Key key, Object value) {
            return with(key.name(), value);
        }

        public Builder value(Key key, Object value) {
            return put(key, value);
        }

        // the set-/put- spellings many callers use
        public Builder setScreen(Screen screen) { return screen(screen); }
        public Builder setAction(Action action) { return action(action); }
        public Builder setCategory(Category category) { return category(category); }
        public Builder setResult(Result result) { return result(result); }
        public Builder putString(Key key, String value) { return put(key, value); }
        public Builder putInt(Key key, int value) { return put(key, value); }
        public Builder putLong(Key key, long value) { return put(key, value); }

        /**
         * Copies the map, so later builder calls don't change an Event already built, and the
         * builder can be reused.
         */
        public Event build() {
            return new Event(new LinkedHashMap<>(values));
        }

        /**
         * String.valueOf turns null into "null" and an enum into its name, so Action.View becomes
         * "View" and every stored value is a non-null string.
         */
        private Builder with(String name, Object value) {
            values.put(name, String.valueOf(value));
            return this;
        }
    }
}
