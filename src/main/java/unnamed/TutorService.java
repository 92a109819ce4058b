package unnamed;

/** The tutor profile's service; the profile shows the tutor picked from the list and asks the server nothing. */
public class TutorService {
}
