package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The object a flashcard's answer page reaches as "Android": a tap on the page's body asks for the
 * card to flip back. Calls arrive off the main thread.
 */
public class AnswerJsInterface {
    public interface Listener {
        void onCardFlipRequested();
    }

    private final Context context;
    private Listener listener;

    public AnswerJsInterface(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void bodyClicked() {
        if (listener != null) {
            listener.onCardFlipRequested();
        }
    }
}
