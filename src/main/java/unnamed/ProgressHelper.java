package unnamed;

/** The tutor list's progress helper; the list shows its progress through its host screen instead. */
public class ProgressHelper {
}
