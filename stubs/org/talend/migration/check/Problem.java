// Stand-in of the host studio: a problem that a migration check found in an item.
package org.talend.migration.check;

public class Problem {

    private ProblemCategory category;

    private String problem;

    public ProblemCategory getCategory() {
        return category;
    }

    public void setCategory(ProblemCategory category) {
        this.category = category;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }
}
