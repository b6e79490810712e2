// Stand-in of the host studio: the objects found in a repository folder.
package org.talend.commons.utils.data.container;

import java.util.ArrayList;
import java.util.List;

public class RootContainer<K, V> {

    private final List<V> members = new ArrayList<V>();

    public List<V> getMembers() {
        return members;
    }

    public boolean isEmpty() {
        return members.isEmpty();
    }
}
