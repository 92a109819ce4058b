package unnamed;

/** The flashcard maker's bookkeeping of the sync of the user's stacks. */
public class FlashcardSyncState extends SyncState {
}
