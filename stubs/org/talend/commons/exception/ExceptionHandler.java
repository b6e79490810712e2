// Stand-in of the host studio: logs a handled exception to the error stream.
package org.talend.commons.exception;

public class ExceptionHandler {

    public static void process(Throwable ex) {
        System.err.println("Handled: " + ex); //$NON-NLS-1$
        ex.printStackTrace();
    }
}
