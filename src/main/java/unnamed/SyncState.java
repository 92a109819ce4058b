package unnamed;

/** The bookkeeping of one caller's sync: when it last synced which item. */
public class SyncState {
    public String key;
    public long lastSyncMillis;
}
