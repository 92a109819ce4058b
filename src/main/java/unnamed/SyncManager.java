package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings one item's data from the server into local storage when it is older than a limit. What is
 * synced is the {@link Source} the component binds; when each item last synced is kept in the
 * preferences "sync_times", under the source's name and the item's key.
 */
public class SyncManager<T> {
    public interface Listener<T> {
        default void onProgress(int progress) {
        }

        void onSyncComplete(T item);

        void onSyncError(T item, String message);

        void onUnauthorized();
    }

    /** Downloads an item's data and stores it. */
    public interface Source<T> {
        String name();

        String key(T item);

        /** Calls done.onSuccess once the data is stored, or done.onFailure. */
        void download(T item, ApiClient.Callback done);
    }

    private final Source<T> source;
    private final SharedPreferences times;
    private final List<Listener<T>> listeners = new ArrayList<>();
    private SyncState state;
    private T item;

    public SyncManager(Context context, Source<T> source) {
        this.source = source;
        this.times = context.getSharedPreferences("sync_times", Context.MODE_PRIVATE);
    }

    public void configure(SyncState syncState, T syncItem) {
        state = syncState;
        item = syncItem;
        state.key = source.name() + ":" + source.key(item);
        state.lastSyncMillis = times.getLong(state.key, 0);
    }

    public boolean isSyncRequired(long maxAgeSeconds) {
        return System.currentTimeMillis() - state.lastSyncMillis >= maxAgeSeconds * 1000;
    }

    public void sync() {
        T syncing = item;
        SyncState syncState = state;
        source.download(syncing, new ApiClient.Callback() {
            @Override
            public void onSuccess(org.json.JSONObject response) {
                syncState.lastSyncMillis = System.currentTimeMillis();
                times.edit().putLong(syncState.key, syncState.lastSyncMillis).apply();
                for (Listener<T> listener : new ArrayList<>(listeners)) {
                    listener.onSyncComplete(syncing);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                for (Listener<T> listener : new ArrayList<>(listeners)) {
                    if (status == ApiClient.UNAUTHORIZED) {
                        listener.onUnauthorized();
                    } else {
                        listener.onSyncError(syncing, message);
                    }
                }
            }
        });
    }

    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }
}
