package org.talend.testcontainer.core.ui.editor;

import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;

/**
 * The editor of a test case: the studio's job editor on the test case's process.
 */
public class TestContainerMultiPageEditor extends AbstractMultiPageTalendEditor {
}
