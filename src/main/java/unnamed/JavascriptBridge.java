package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The object the app's WebView pages call as "Android": the page has loaded, an answer was picked,
 * a resource link or the share button on the results page was clicked. Calls arrive on the
 * WebView's JavaScript thread.
 */
public class JavascriptBridge {
    /** What the page reports; each screen overrides the calls its page makes. */
    public interface Listener {
        default void onPageLoaded() {
        }

        default void onAnswerSelectedJs(int answerIndex) {
        }

        default void onOpenResultsList(String type) {
        }

        default void onShareWithFriend() {
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    public JavascriptBridge(Context context) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @JavascriptInterface
    public void pageLoaded() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPageLoaded();
        }
    }

    @JavascriptInterface
    public void answerSelected(int answerIndex) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onAnswerSelectedJs(answerIndex);
        }
    }

    @JavascriptInterface
    public void resourceClicked(String type) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onOpenResultsList(type);
        }
    }

    @JavascriptInterface
    public void shareWithFriend() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onShareWithFriend();
        }
    }
}
