package org.talend.testcontainer.core.ui.models;

import org.talend.core.model.components.IComponent;

/**
 * The component of a test case's nodes that feed test data into the job's nodes and take what they give out.
 */
public class TestContainerInputOutputComponent implements IComponent {

    /**
     * Matched by createComponent when saved nodes are loaded; with another value those nodes would
     * go to the usual lookup.
     */
    public static final String NAME = "TestContainerInputOutput"; //$NON-NLS-1$

    @Override
    public String getName() {
        return NAME;
    }
}
