/*
 * Factory for test case editor inputs. createTestCaseEditorInput passes each argument unchanged to
 * the TestContainerEditorInput constructor and returns the new input.
 */
package org.talend.testcontainer.core.ui.util;

import java.util.List;

import org.talend.core.model.process.INode;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.ui.editor.TestContainerEditorInput;

/**
 * Helpers of the test case editor.
 */
public class TestContainerUtil {

    public TestContainerEditorInput createTestCaseEditorInput(TestContainerItem item, boolean load, String originalJobID,
            List<INode> testNodes, Boolean lastVersion, Boolean readonly) {
        return new TestContainerEditorInput(item, load, originalJobID, testNodes, lastVersion, readonly);
    }
}
