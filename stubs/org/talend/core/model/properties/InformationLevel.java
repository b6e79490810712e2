// Stand-in of the host studio: the level of an item's information.
package org.talend.core.model.properties;

public enum InformationLevel {
    INFO_LITERAL,
    WARN_LITERAL,
    ERROR_LITERAL
}
