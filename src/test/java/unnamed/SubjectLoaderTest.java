/*
 * Tests the application's subject loader after a guest sign-in. Section lists and errors reach a
 * listener that stores them, and load clears sections and then waits until a list or an error
 * arrives. The tests cover sections with and without a query, storing the picked subject, and the
 * server's refusal when there is no token.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubjectLoaderTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private AppComponent app;
    private SubjectLoader loader;
    private List<Section> sections;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub.signInGuest();
        app = LearningToolsApplication.getApplicationInstance().getComponent();
        loader = app.subjectLoader();
        loader.addListener(new SubjectLoader.Listener() {
            @Override
            public void onSectionsLoaded(List<Section> loaded) {
                sections = loaded;
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        });
    }

    /**
     * Resetting sections first keeps the wait from passing on the previous load's list.
     */
    private void load(int sectionId, String query) throws Exception {
        sections = null;
        loader.loadSections(sectionId, query);
        StubServerRule.waitFor(() -> sections != null || !errors.isEmpty());
    }

    @Test
    public void aSectionListsItsGroupsAndAQueryNarrowsTheirSubjects() throws Exception {
        load(1, "");
        assertEquals(2, sections.size());
        assertEquals("Sciences", sections.get(0).getName());
        assertEquals(3, sections.get(0).getSubjects().size());
        assertEquals("Physics", sections.get(1).getSubjects().get(0).getName());

        // Section 2 with the query chem keeps a single group holding General Chemistry, so the
        // query narrows the subjects within the sections.
        load(2, "chem");
        assertEquals(1, sections.size());
        assertEquals("General Chemistry", sections.get(0).getSubjects().get(0).getName());
    }

    @Test
    public void thePickedSubjectIsStoredAsTheLastOne() throws Exception {
        load(5, "");
        // Loading section 5 does not put subject 2 in the repository. Selecting it does, and it
        // also records it as the last subject.
        assertNull(app.subjectRepository().findSubject(2));

        loader.setSelectedSubjectId(2);

        assertEquals("General Chemistry", app.subjectRepository().findSubject(2).getName());
        assertEquals(2, app.subjectRepository().getLastSubjectId());
    }

    @Test
    public void withoutASessionTheSectionsFailWithTheServersMessage() throws Exception {
        // Clearing the token makes the next request unauthorized, and the listener gets the
        // server's text unchanged.
        AppConfig.setAuthToken(null, false);
        load(1, "");
        assertEquals(List.of("Unauthorized"), errors);
    }
}
