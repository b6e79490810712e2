/*
 * Editor input that opens a test case item the way a job is opened. It builds the process as an
 * AbstractTestContainer that also holds the nodes given here.
 */
package org.talend.testcontainer.core.ui.editor;

import java.util.List;

import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;

/**
 * The editor input of a test case, which opens it as a test case process.
 */
public class TestContainerEditorInput extends JobEditorInput {

    private final List<INode> testNodes;

    public TestContainerEditorInput(TestContainerItem item, boolean load, String originalJobID, List<INode> testNodes,
            Boolean lastVersion, Boolean readonly) {
        super(item, load, lastVersion, readonly);
        this.testNodes = testNodes;
    }

    @Override
    protected IProcess2 createProcess() {
        // The empty anonymous subclass is needed because AbstractTestContainer is abstract. A null
        // testNodes list becomes an empty one in its constructor.
        return new AbstractTestContainer(getItem().getProperty(), testNodes) {
        };
    }
}
