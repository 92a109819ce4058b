package unnamed;

/** The user's standing in a subject, delivered beside its tests; the stand-in server has none to give. */
public class SubjectProficiency {
}
