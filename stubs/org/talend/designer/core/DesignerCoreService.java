// Stand-in of the host studio: the designer's service; a test case is opened through the test case plug-in's service.
package org.talend.designer.core;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.ui.editor.process.Process;

public class DesignerCoreService implements IDesignerCoreService {

    @Override
    public IProcess getProcessFromProcessItem(ProcessItem item) {
        ITestContainerProviderService testService = (ITestContainerProviderService) GlobalServiceRegister.getDefault()
                .getService(ITestContainerProviderService.class);
        if (testService != null && testService.isTestContainerItem(item)) {
            try {
                return ((JobEditorInput) testService.createTestCaseEditorInput(item, true, testService.getOriginalID(item),
                        null, true, true)).getLoadedProcess();
            } catch (PersistenceException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Process(item.getProperty());
    }
}
