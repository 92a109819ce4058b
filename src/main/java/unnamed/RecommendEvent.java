package unnamed;

/** A choice made on the "how likely are you to recommend" prompt; posted on the event bus. */
public class RecommendEvent {
}
