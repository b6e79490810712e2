// Stand-in of the host studio: the UI side's exception handler, logging as the core one does.
package org.talend.commons.ui.runtime.exception;

public class ExceptionHandler {

    public static void process(Throwable ex) {
        org.talend.commons.exception.ExceptionHandler.process(ex);
    }
}
