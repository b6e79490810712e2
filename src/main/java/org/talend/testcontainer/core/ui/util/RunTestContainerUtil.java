package org.talend.testcontainer.core.ui.util;

import org.talend.testcontainer.core.testcontainer.TestInstance;

/**
 * Runs of test cases.
 */
public class RunTestContainerUtil {

    /** The one instance to run, when only one is run; read once by the next listing of instances. */
    public static TestInstance runInstance;
}
