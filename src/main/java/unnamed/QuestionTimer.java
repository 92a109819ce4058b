package unnamed;

import com.obvono.learningtools.ui.activity.VTActivity;

/**
 * The clock of a test: keeps the time spent on the test and on the current question, and shows
 * them with the test's name and icon in the host's title bar.
 */
public class QuestionTimer {
    private final VTActivity host;
    private String problemName;
    private boolean qotd;
    private boolean ticking;
    private long totalSeconds;
    private long questionSeconds;

    public QuestionTimer(VTActivity host) {
        this.host = host;
    }

    /** The question of the day shows no test name. */
    public void setQotdFlag(boolean qotd) {
        this.qotd = qotd;
    }

    public void setProblemName(String problemName) {
        this.problemName = problemName;
        if (problemName != null && !qotd) {
            host.setTitleText(problemName);
        }
    }

    public void setTitleSvgName(String svgName) {
        if (svgName != null) {
            host.setTitleSvg(svgName);
        }
    }

    /** Whether the clock runs; the times show only then. */
    public void setTicking(boolean ticking) {
        this.ticking = ticking;
    }

    public void updateTime(long totalSeconds, long questionSeconds) {
        this.totalSeconds = totalSeconds;
        this.questionSeconds = questionSeconds;
        if (ticking) {
            host.setSubtitle(TimeUtils.formatDuration(totalSeconds) + " / " + TimeUtils.formatDuration(questionSeconds));
        }
    }

    /** Seconds on the current question. */
    public long getQuestionTime() {
        return questionSeconds;
    }

    /** Seconds on the whole test. */
    public long getTotalTime() {
        return totalSeconds;
    }
}
