// Stand-in of the host studio: the part of a node that a component's own editor (a map) keeps.
package org.talend.core.model.process;

public interface IExternalNode {

    void renameInputConnection(String oldName, String newName);

    void renameOutputConnection(String oldName, String newName);
}
