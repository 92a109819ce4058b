/*
 * Serves a subject's concept tree, single concept nodes and questions to registered listeners,
 * reading them as JSON from a ConceptStore. The two Source classes are what a SyncManager drives
 * to download a tree or a node and write it into that same store, so the load methods find data
 * once a sync or an earlier question fetch has put it there. Store reads happen on the calling
 * thread, answers from the store are posted through a main-looper Handler, and every delivery
 * iterates over a copy of the listener list.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The concepts of a subject: reads the concept tree, the nodes and their questions from the local
 * store, which the syncs below fill from the server. Answers arrive on the main thread.
 */
public class SubjectNodeService {
    public interface Listener {
        void onQuestionLoaded(Question question);

        void onSubjectNodeLoaded(SubjectNode node);

        void onError(String errorMessage);

        /** The roots of a subject's concept tree. */
        default void onSubjectNodesLoaded(long subjectId, List<SubjectNode> nodes) {
        }
    }

    /** Syncs one concept node: the node with its cards and their questions. */
    public static class NodeSource implements SyncManager.Source<SubjectNode> {
        private final ApiClient api;
        private final ConceptStore store;

        public NodeSource(ApiClient api, ConceptStore store) {
            this.api = api;
            this.store = store;
        }

        @Override
        public String name() {
            return "concept_node";
        }

        @Override
        public String key(SubjectNode node) {
            return Long.toString(node.getId());
        }

        @Override
        public void download(SubjectNode node, ApiClient.Callback done) {
            // The response's node and questions are both written to the store before done hears of
            // success, so a caller reacting to done can read them back; a failure writes nothing
            // and passes status and message on unchanged.
            api.get("concept-nodes/" + node.getId(), new ApiClient.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    store.putNode(response.optJSONObject("node"));
                    store.putQuestions(response.optJSONArray("questions"));
                    done.onSuccess(response);
                }

                @Override
                public void onFailure(int status, String message) {
                    done.onFailure(status, message);
                }
            });
        }
    }

    /** Syncs a subject's concept tree. */
    public static class TreeSource implements SyncManager.Source<Subject> {
        private final ApiClient api;
        private final ConceptStore store;

        public TreeSource(ApiClient api, ConceptStore store) {
            this.api = api;
            this.store = store;
        }

        @Override
        public String name() {
            return "concept_tree";
        }

        @Override
        public String key(Subject subject) {
            return Long.toString(subject.getId());
        }

        @Override
        public void download(Subject subject, ApiClient.Callback done) {
            // The "nodes" array is stored under this subject's id before done is signalled; it is
            // what loadSubjectNodes later reads back as the tree's roots.
            api.get("subjects/" + subject.getId() + "/concept-nodes", new ApiClient.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    store.putTree(subject.getId(), response.optJSONArray("nodes"));
                    done.onSuccess(response);
                }

                @Override
                public void onFailure(int status, String message) {
                    done.onFailure(status, message);
                }
            });
        }
    }

    private final ApiClient api;
    private final ConceptStore store;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread called
     * the load methods.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();

    public SubjectNodeService(ApiClient api, ConceptStore store) {
        this.api = api;
        this.store = store;
    }

    /** Loads the roots of the subject's stored concept tree; a tree never synced is an error. */
    public void loadSubjectNodes(long subjectId) {
        // The store is read before posting, on the caller's thread; only parsing and delivery run
        // on the main thread.
        JSONArray tree = store.getTree(subjectId);
        mainHandler.post(() -> {
            // A null tree reports an error, while a stored empty array delivers an empty list of
            // roots.
            if (tree == null) {
                error("No concepts stored for subject " + subjectId);
                return;
            }
            List<SubjectNode> nodes = new ArrayList<>();
            for (int i = 0; i < tree.length(); i++) {
                nodes.add(SubjectNode.fromJson(tree.optJSONObject(i)));
            }
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onSubjectNodesLoaded(subjectId, nodes);
            }
        });
    }

    /** The stored node, or null when it is not stored. */
    public SubjectNode getSubjectNode(long nodeId) {
        JSONObject node = store.getNode(nodeId);
        return node == null ? null : SubjectNode.fromJson(node);
    }

    public void loadSubjectNode(long nodeId) {
        SubjectNode node = getSubjectNode(nodeId);
        mainHandler.post(() -> {
            if (node == null) {
                error("Concept " + nodeId + " is not stored");
                return;
            }
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onSubjectNodeLoaded(node);
            }
        });
    }

    /** Loads a question from the store; when it is not stored and fetchMissing is set, from the server. */
    public void loadQuestion(long questionId, boolean fetchMissing) {
        JSONObject stored = store.getQuestion(questionId);
        // A stored question, or a missing one with fetchMissing false, is answered through the
        // main handler; for id 7 missing and fetchMissing false, listeners get "Question 7 is not
        // stored".
        if (stored != null || !fetchMissing) {
            mainHandler.post(() -> {
                if (stored == null) {
                    error("Question " + questionId + " is not stored");
                } else {
                    questionLoaded(Question.fromJson(stored));
                }
            });
            return;
        }
        // Otherwise the server is asked, and its callbacks call the listeners directly rather than
        // through mainHandler.
        api.get("questions/" + questionId, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The single question is wrapped in a one-element array because putQuestions takes
                // an array, the same shape NodeSource stores.
                JSONArray questions = new JSONArray().put(response.optJSONObject("question"));
                store.putQuestions(questions);
                questionLoaded(Question.fromJson(response.optJSONObject("question")));
            }

            @Override
            public void onFailure(int status, String message) {
                // Listeners get only the message; the status code is dropped.
                error(message);
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void questionLoaded(Question question) {
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onQuestionLoaded(question);
        }
    }

    private void error(String message) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onError(message);
        }
    }
}
