// Stand-in of the host studio: the kinds of problem that a migration check reports.
package org.talend.migration.check;

public enum ProblemCategory {
    COMPILATION_ERROR,
    COMPONENT_MISSING,
    MODULE_MISSING
}
