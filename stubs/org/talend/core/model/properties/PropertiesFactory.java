// Stand-in of the host studio: creates the repository's property objects.
package org.talend.core.model.properties;

public class PropertiesFactory {

    public static final PropertiesFactory eINSTANCE = new PropertiesFactory();

    public Information createInformation() {
        return new Information();
    }
}
