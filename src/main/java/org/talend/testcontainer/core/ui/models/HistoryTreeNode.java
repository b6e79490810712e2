package org.talend.testcontainer.core.ui.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.testcontainer.core.testcontainer.TestInstance;

/**
 * An instance in the view's tree with the runs read from its reports, by report file name.
 */
public class HistoryTreeNode {

    private final TestInstance testInstance;

    private final List<HistoryObject> historyList = new ArrayList<HistoryObject>();

    private final Map<String, HistoryObject> historyMap = new HashMap<String, HistoryObject>();

    public HistoryTreeNode(TestInstance testInstance) {
        this.testInstance = testInstance;
    }

    public TestInstance getTestInstance() {
        return testInstance;
    }

    public List<HistoryObject> getHistoryList() {
        return historyList;
    }

    public Map<String, HistoryObject> getHistoryMap() {
        return historyMap;
    }
}
