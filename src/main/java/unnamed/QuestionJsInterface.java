package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The object a flashcard's question page reaches as "Android": its script reports when the page has
 * loaded and which answer was tapped (1-based). Calls arrive off the main thread.
 */
public class QuestionJsInterface {
    public interface Listener {
        void onAnswerSelectedJs(int index);

        void onPageLoaded();
    }

    private Listener listener;

    public QuestionJsInterface(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void answerSelected(int index) {
        if (listener != null) {
            listener.onAnswerSelectedJs(index);
        }
    }

    @JavascriptInterface
    public void pageLoaded() {
        if (listener != null) {
            listener.onPageLoaded();
        }
    }
}
