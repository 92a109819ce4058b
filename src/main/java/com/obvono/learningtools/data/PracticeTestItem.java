package com.obvono.learningtools.data;

import unnamed.Problem;
import unnamed.ProblemListItem;

/** A row of the test lists: a test at its depth in the subject's tree, with the user's result. */
public class PracticeTestItem implements ProblemListItem {
    /** The user's result for the test. */
    public static class Result {
        public enum Status {
            NotTaken,
            Taken
        }

        public Status status;

        public Result(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public Problem problem;
    public int depth;
    public boolean leaf;
    public Result result;

    public PracticeTestItem(Problem problem, int depth, boolean leaf, Result result) {
        this.problem = problem;
        this.depth = depth;
        this.leaf = leaf;
        this.result = result;
    }

    public Problem getProblem() {
        return problem;
    }

    @Override
    public long getId() {
        return problem.getId();
    }

    @Override
    public String getName() {
        return problem.getName();
    }

    public boolean isLeaf() {
        return leaf;
    }

    public int getDepth() {
        return depth;
    }

    public Result getResult() {
        return result;
    }
}
