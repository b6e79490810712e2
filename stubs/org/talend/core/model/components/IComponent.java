// Stand-in of the host studio: the component that a node is made of.
package org.talend.core.model.components;

public interface IComponent {

    String getName();
}
