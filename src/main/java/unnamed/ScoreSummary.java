package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The figures of a results page, computed by {@link ResultsCalculator}. */
public class ScoreSummary {
    public long percentCorrect;
    public long totalTime;
    public long correctCount;
    public long questionCount;
    public long answeredCount;
    public long tpqMax;
    /** Seconds spent on each question answered right (0 for the others). */
    public final List<Long> tpqCorrect = new ArrayList<>();
    /** Seconds spent on each question answered wrong or left (0 for the others). */
    public final List<Long> tpqIncorrect = new ArrayList<>();
    /** The percent correct so far after each answered question. */
    public final List<Long> pctData = new ArrayList<>();
    /** One marker per question: right, wrong or left. */
    public final List<String> distributionItems = new ArrayList<>();
    /** One review card per question. */
    public final List<String> questionsData = new ArrayList<>();

    /** correct of total in whole percent, rounded down; 0 of 0 is 0. */
    public static long percentage(long correct, long total) {
        return total <= 0 ? 0 : correct * 100 / total;
    }

    public long getPercentCorrect() {
        return percentCorrect;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getCorrectCount() {
        return correctCount;
    }

    public long getQuestionCount() {
        return questionCount;
    }

    public long getAnsweredCount() {
        return answeredCount;
    }

    public long getTpqMax() {
        return tpqMax;
    }

    public List<Long> getTpqCorrect() {
        return tpqCorrect;
    }

    public List<Long> getTpqIncorrect() {
        return tpqIncorrect;
    }

    public int getPctSampleCount() {
        return pctData.size();
    }

    public List<Long> getPctData() {
        return pctData;
    }

    public List<String> getDistributionItems() {
        return distributionItems;
    }

    public List<String> getQuestionsData() {
        return questionsData;
    }
}
