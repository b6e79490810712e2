// Stand-in of the host studio: the repository's object types and the folders that hold them.
package org.talend.core.model.repository;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.SparkJobItem;
import org.talend.core.model.properties.SparkStreamingJobItem;

public class ERepositoryObjectType {

    private static final List<ERepositoryObjectType> VALUES = new ArrayList<ERepositoryObjectType>();

    public static final ERepositoryObjectType PROCESS = new ERepositoryObjectType("PROCESS", "process", ProcessItem.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType PROCESS_MR = new ERepositoryObjectType("PROCESS_MR", "process_mr", SparkJobItem.class); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType PROCESS_STORM = new ERepositoryObjectType("PROCESS_STORM", "process_storm", SparkStreamingJobItem.class); //$NON-NLS-1$ //$NON-NLS-2$

    /** Null until a plug-in registers the test case type. */
    public static ERepositoryObjectType TEST_CONTAINER;

    private final String type;

    private final String folder;

    private final Class<? extends Item> itemClass;

    /** Registers a type whose items are of the given class and are stored under the given folder. */
    public ERepositoryObjectType(String type, String folder, Class<? extends Item> itemClass) {
        this.type = type;
        this.folder = folder;
        this.itemClass = itemClass;
        VALUES.add(this);
        if ("TEST_CONTAINER".equals(type)) { //$NON-NLS-1$
            TEST_CONTAINER = this;
        }
    }

    public String getFolder() {
        return folder;
    }

    public static String getFolderName(ERepositoryObjectType type) {
        return type.getFolder();
    }

    /** The registered type with the most specific item class that the item is an instance of. */
    public static ERepositoryObjectType getItemType(Item item) {
        ERepositoryObjectType found = null;
        for (ERepositoryObjectType candidate : VALUES) {
            if (candidate.itemClass != null && candidate.itemClass.isInstance(item)
                    && (found == null || found.itemClass.isAssignableFrom(candidate.itemClass))) {
                found = candidate;
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return type;
    }
}
