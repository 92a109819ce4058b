package unnamed;

/** A module of a subject, as the diagnostic list's repository may deliver it; the stand-in server has none. */
public class ModuleDetail {
}
