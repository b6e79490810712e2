/*
 * Serializable holder for one test data entry of a test instance. It keeps a name, the parameter
 * it fills (paramemterName), a file value and an encoding, all as unchecked strings. The view
 * shows the name read-only and changes the value and encoding through commands.
 */
package org.talend.testcontainer.core.testcontainer;

import java.io.Serializable;

/**
 * A data file of a test instance: the parameter it fills, the file name and the file's encoding.
 */
public class TestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String paramemterName;

    private String value;

    private String encoding;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParamemterName() {
        return paramemterName;
    }

    public void setParamemterName(String paramemterName) {
        this.paramemterName = paramemterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
