/*
 * Part of the stand-in for the app's server (see StubServer): the sections with their subjects, each
 * subject's tests (problems) with their questions, the question of the day, grading submitted
 * responses into a stored result, and the user's results. Seeded from stubs/data/tests.json.
 */
package stubs;

import static stubs.StubServer.Response;
import static stubs.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

public class TestsApi {
    private final Store store;
    private final JSONArray sections;
    private final Map<Long, JSONObject> problems = new LinkedHashMap<>();
    /** Graded results by id. */
    private final Map<Long, JSONObject> results = new LinkedHashMap<>();
    /** The concept trees, whose top concepts a result counts for its subject. */
    private final ConceptsApi conceptsApi;

    private TestsApi(Store store) throws IOException, JSONException {
        this.store = store;
        JSONObject data = StubServer.readObject(store.dataDir.resolve("tests.json"));
        sections = data.getJSONArray("sections");
        JSONArray seeded = data.getJSONArray("problems");
        for (int i = 0; i < seeded.length(); i++) {
            problems.put(seeded.getJSONObject(i).getLong("id"), seeded.getJSONObject(i));
        }
        conceptsApi = new ConceptsApi(store);
    }

    public static void register(StubServer server) {
        TestsApi api;
        try {
            api = new TestsApi(server.store);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.authenticated("GET", "tests/sections", api::sections);
        server.authenticated("GET", "tests/subjects/(\\d+)/problems", request ->
                Response.ok(obj("problems", api.problemsOf(request.id(1)))));
        server.authenticated("GET", "tests/problems/(\\d+)", request -> {
            JSONObject problem = api.problems.get(request.id(1));
            return problem == null ? Response.error(404, "No such test") : Response.ok(obj("problem", forStudent(problem)));
        });
        server.authenticated("GET", "tests/subjects/(\\d+)/qotd", request -> api.questionOfTheDay(request.id(1)));
        server.authenticated("POST", "tests/results", api::grade);
        server.authenticated("GET", "tests/results", request -> {
            JSONArray mine = new JSONArray();
            for (JSONObject result : api.results.values()) {
                if (result.getLong("userId") == request.user.getLong("id")) {
                    mine.put(result);
                }
            }
            return Response.ok(obj("results", mine));
        });
        server.authenticated("GET", "tests/results/(\\d+)", request -> {
            JSONObject result = api.results.get(request.id(1));
            if (result == null || result.getLong("userId") != request.user.getLong("id")) {
                return Response.error(404, "No such result");
            }
            return Response.ok(obj("result", result));
        });
    }

    /** The groups of a section with their subjects, those whose name holds the query. */
    private Response sections(StubServer.Request request) throws JSONException {
        String section = request.query("sectionId");
        String query = request.query("query") == null ? "" : request.query("query").toLowerCase();
        JSONArray answer = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject entry = sections.getJSONObject(i);
            if (section != null && !section.equals(String.valueOf(entry.getLong("id")))) {
                continue;
            }
            JSONArray groups = entry.getJSONArray("groups");
            for (int g = 0; g < groups.length(); g++) {
                JSONArray ids = groups.getJSONObject(g).getJSONArray("subjects");
                JSONArray subjects = new JSONArray();
                for (int s = 0; s < ids.length(); s++) {
                    JSONObject subject = subject(ids.getLong(s));
                    if (subject != null && subject.getString("name").toLowerCase().contains(query)) {
                        subjects.put(obj("id", subject.getLong("id"), "name", subject.getString("name")));
                    }
                }
                if (subjects.length() > 0) {
                    answer.put(obj("name", groups.getJSONObject(g).getString("name"), "subjects", subjects));
                }
            }
        }
        return Response.ok(obj("sections", answer));
    }

    private JSONObject subject(long id) throws JSONException {
        for (int i = 0; i < store.subjects.length(); i++) {
            if (store.subjects.getJSONObject(i).getLong("id") == id) {
                return store.subjects.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray problemsOf(long subjectId) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject problem : problems.values()) {
            if (problem.getLong("subjectId") == subjectId) {
                answer.put(forStudent(problem));
            }
        }
        return answer;
    }

    /** A test as the student sees it: its questions and answers without the key. */
    private static JSONObject forStudent(JSONObject problem) throws JSONException {
        JSONObject copy = new JSONObject(problem.toString());
        JSONArray questions = copy.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            questions.getJSONObject(i).remove("correct");
            questions.getJSONObject(i).remove("explanation");
        }
        return copy;
    }

    /** One question of the subject's tests, a different one each day. */
    private Response questionOfTheDay(long subjectId) throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject problem : problems.values()) {
            if (problem.getLong("subjectId") != subjectId) {
                continue;
            }
            JSONArray questions = problem.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                all.put(obj("subjectId", subjectId, "problemId", problem.getLong("id"),
                        "questionId", questions.getJSONObject(i).getLong("id")));
            }
        }
        if (all.length() == 0) {
            return Response.error(404, "No question of the day for this subject");
        }
        return Response.ok(obj("qotd", all.getJSONObject((int) (LocalDate.now().toEpochDay() % all.length()))));
    }

    /** Grades the responses against the key and stores the result. */
    private Response grade(StubServer.Request request) throws JSONException {
        JSONObject problem = problems.get(request.body.optLong("problemId"));
        if (problem == null) {
            return Response.error(404, "No such test");
        }
        boolean qotd = request.body.optBoolean("qotd");
        Map<Long, JSONObject> responses = new LinkedHashMap<>();
        JSONArray given = request.body.optJSONArray("responses");
        for (int i = 0; given != null && i < given.length(); i++) {
            responses.put(given.getJSONObject(i).getLong("questionId"), given.getJSONObject(i));
        }
        JSONArray questions = problem.getJSONArray("questions");
        JSONArray graded = new JSONArray();
        Map<String, int[]> concepts = new LinkedHashMap<>();
        int correct = 0;
        int answered = 0;
        int total = 0;
        long duration = 0;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            JSONObject response = responses.get(question.getLong("id"));
            if (qotd && response == null) {
                continue;
            }
            total++;
            long answerId = response == null ? 0 : response.optLong("answerId");
            long seconds = response == null ? 0 : response.optLong("seconds");
            boolean right = answerId == question.getLong("correct");
            answered += answerId != 0 ? 1 : 0;
            correct += right ? 1 : 0;
            duration += seconds;
            int[] concept = concepts.computeIfAbsent(question.getString("concept"), name -> new int[2]);
            concept[0] += right ? 1 : 0;
            concept[1]++;
            graded.put(obj("questionId", question.getLong("id"), "answerId", answerId,
                    "correctAnswerId", question.getLong("correct"), "correct", right, "seconds", seconds,
                    "html", question.getString("html"), "answers", question.getJSONArray("answers"),
                    "explanation", question.getString("explanation")));
        }
        JSONArray conceptResults = new JSONArray();
        for (Map.Entry<String, int[]> concept : concepts.entrySet()) {
            conceptResults.put(obj("name", concept.getKey(), "correct", concept.getValue()[0],
                    "total", concept.getValue()[1], "depth", 1));
        }
        JSONObject subject = subject(problem.getLong("subjectId"));
        int diagnosticCount = 0;
        int practiceCount = 0;
        int questionCount = 0;
        for (JSONObject other : problems.values()) {
            if (other.getLong("subjectId") == problem.getLong("subjectId")) {
                diagnosticCount += other.getInt("type") == 2 ? 1 : 0;
                practiceCount += other.getInt("type") == 1 ? 1 : 0;
                questionCount += other.getJSONArray("questions").length();
            }
        }
        JSONObject result = obj("id", store.nextId(), "userId", request.user.getLong("id"),
                "problemId", problem.getLong("id"), "problemName", problem.getString("name"),
                "problemType", problem.getInt("type"), "subjectId", problem.getLong("subjectId"),
                "subjectName", subject == null ? "" : subject.getString("name"), "qotd", qotd,
                "date", System.currentTimeMillis(), "duration", duration, "correct", correct,
                "answered", answered, "total", total, "score", total == 0 ? 0 : 100.0 * correct / total,
                "questions", graded, "concepts", conceptResults, "diagnosticCount", diagnosticCount,
                "practiceCount", practiceCount, "questionCount", questionCount,
                "learnCount", conceptsApi.trees.getOrDefault(problem.getLong("subjectId"), new JSONArray()).length());
        results.put(result.getLong("id"), result);
        return Response.ok(obj("result", result));
    }
}
