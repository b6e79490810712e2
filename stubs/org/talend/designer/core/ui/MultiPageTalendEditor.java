// Stand-in of the host studio: the job editor that the studio opens on a job.
package org.talend.designer.core.ui;

public class MultiPageTalendEditor extends AbstractMultiPageTalendEditor {
}
