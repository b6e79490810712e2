// Stand-in of the host studio: a repository rule refused an operation.
package org.talend.commons.exception;

public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }
}
