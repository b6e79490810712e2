// Stand-in of the host studio: the service of the map component.
package org.talend.core.service;

import org.talend.core.model.process.IExternalNode;

public interface IXmlMapService {

    boolean isXmlMapComponent(IExternalNode node);
}
