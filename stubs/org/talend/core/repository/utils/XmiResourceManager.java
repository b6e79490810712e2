// Stand-in of the host studio: writes an item into its .properties file and reads it back.
package org.talend.core.repository.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;

public class XmiResourceManager {

    /**
     * This stub uses Java serialization and keeps the whole item in one file; the studio reads and
     * writes EMF XMI resources, with the item's content in a separate .item file.
     */
    public Property loadProperty(IResource resource) {
        try (InputStream in = ((IFile) resource).getContents(true); ObjectInputStream objects = new ObjectInputStream(in)) {
            return ((Item) objects.readObject()).getProperty();
        } catch (IOException | CoreException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + resource.getFullPath(), e); //$NON-NLS-1$
        }
    }

    public void saveProperty(IFile file, Item item) throws IOException, CoreException {
        byte[] bytes = toBytes(item);
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(bytes), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(bytes), true, null);
        }
    }

    /** The item and all it holds, as a .properties file keeps them. */
    public static byte[] toBytes(Item item) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream objects = new ObjectOutputStream(bytes)) {
            objects.writeObject(item);
        }
        return bytes.toByteArray();
    }
}
