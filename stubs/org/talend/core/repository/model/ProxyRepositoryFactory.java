// Stand-in of the host studio: the repository, keeping every version of every item and saving each into its
// .properties file in the project's workspace folder.
package org.talend.core.repository.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;

public class ProxyRepositoryFactory implements IProxyRepositoryFactory {

    private static final ProxyRepositoryFactory INSTANCE = new ProxyRepositoryFactory();

    private final List<Item> items = new ArrayList<Item>();

    private final Map<Item, IFile> files = new IdentityHashMap<Item, IFile>();

    private final Map<String, org.talend.core.model.properties.Project> projects = new HashMap<String, org.talend.core.model.properties.Project>();

    public static ProxyRepositoryFactory getInstance() {
        return INSTANCE;
    }

    /** Opens the project as the current one and reads the items that its workspace project holds. */
    public void logOnProject(Project project) throws PersistenceException {
        ProjectManager.getInstance().setCurrentProject(project);
        load(project);
    }

    private void load(Project project) throws PersistenceException {
        try {
            load(project.getEmfProject(), ResourceUtils.getProject(project));
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    private void load(org.talend.core.model.properties.Project project, IContainer container) throws CoreException {
        for (IResource member : container.members()) {
            if (member instanceof IContainer) {
                load(project, (IContainer) member);
            } else if ("properties".equals(member.getFileExtension())) { //$NON-NLS-1$
                Item item = new XmiResourceManager().loadProperty(member).getItem();
                items.add(item);
                files.put(item, (IFile) member);
                projects.put(item.getProperty().getId(), project);
            }
        }
    }

    public void create(Item item, IPath path) throws PersistenceException {
        create(ProjectManager.getInstance().getCurrentProject().getEmfProject(), item, path);
    }

    /** Adds a new item to the project, in the folder given by the path under its type's folder. */
    public void create(org.talend.core.model.properties.Project project, Item item, IPath path) throws PersistenceException {
        if (item.getProperty().getId() == null) {
            item.getProperty().setId(UUID.randomUUID().toString());
        }
        item.getState().setPath(path.toPortableString());
        projects.put(item.getProperty().getId(), project);
        save(item);
    }

    @Override
    public void save(Item item, boolean... isMigrationTask) throws PersistenceException {
        Property property = item.getProperty();
        // the same object, or another one read from the same version's file, is replaced
        items.removeIf(stored -> stored == item || stored.getProperty().getId().equals(property.getId())
                && stored.getProperty().getVersion().equals(property.getVersion()));
        items.add(item);
        IProject iProject = ProjectManager.getInstance().getResourceProject(getProject(item));
        IPath folderPath = new Path(ERepositoryObjectType.getItemType(item).getFolder()).append(item.getState().getPath());
        try {
            IContainer folder = iProject;
            for (String segment : folderPath.segments()) {
                folder = folder.getFolder(new Path(segment));
                if (!folder.exists()) {
                    ((IFolder) folder).create(true, true, null);
                }
            }
            IFile file = folder.getFile(new Path(property.getLabel() + "_" + property.getVersion() + ".properties")); //$NON-NLS-1$ //$NON-NLS-2$
            new XmiResourceManager().saveProperty(file, item);
            // an item saved under another label, version or folder leaves its old file
            IFile oldFile = files.put(item, file);
            if (oldFile != null && !oldFile.equals(file) && oldFile.exists()) {
                oldFile.delete(true, null);
            }
        } catch (CoreException | IOException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public Item copy(Item item, IPath path, String newName) throws PersistenceException {
        Item copy = copyOf(item);
        copy.getProperty().setLabel(newName);
        create(getProject(item), copy, path);
        return copy;
    }

    /** A new item with a new id and the same version, in the given folder; its label gets a "Copy_of_" prefix if asked. */
    @Override
    public Item copy(Item item, IPath path, boolean changeLabel) throws PersistenceException {
        Item copy = copyOf(item);
        if (changeLabel) {
            copy.getProperty().setLabel("Copy_of_" + copy.getProperty().getLabel()); //$NON-NLS-1$
        }
        create(getProject(item), copy, path);
        return copy;
    }

    private Item copyOf(Item item) throws PersistenceException {
        try {
            Item copy = (Item) new ObjectInputStream(new ByteArrayInputStream(XmiResourceManager.toBytes(item))).readObject();
            copy.getProperty().setId(null);
            return copy;
        } catch (IOException | ClassNotFoundException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public IRepositoryViewObject getLastVersion(String id) throws PersistenceException {
        Item last = null;
        for (Item item : items) {
            if (item.getProperty().getId().equals(id)
                    && (last == null || VersionUtils.compareTo(item.getProperty().getVersion(), last.getProperty().getVersion()) > 0)) {
                last = item;
            }
        }
        return last == null ? null : new RepositoryViewObject(last.getProperty());
    }

    public IRepositoryViewObject getLastVersion(Project project, String id) throws PersistenceException {
        IRepositoryViewObject last = getLastVersion(id);
        return last != null && getProject(last.getProperty().getItem()) == project.getEmfProject() ? last : null;
    }

    public IRepositoryViewObject getLastVersion(Project project, String id, String path, ERepositoryObjectType type)
            throws PersistenceException {
        IRepositoryViewObject last = getLastVersion(project, id);
        return last != null && last.getRepositoryObjectType() == type ? last : null;
    }

    @Override
    public IRepositoryViewObject getSpecificVersion(String id, String version, boolean avoidSaveProject)
            throws PersistenceException {
        for (Item item : items) {
            if (item.getProperty().getId().equals(id) && item.getProperty().getVersion().equals(version)) {
                return new RepositoryViewObject(item.getProperty());
            }
        }
        return null;
    }

    /** The last version of every item of the type that is not deleted. */
    public List<IRepositoryViewObject> getAll(ERepositoryObjectType type) throws PersistenceException {
        List<IRepositoryViewObject> all = new ArrayList<IRepositoryViewObject>();
        for (Item item : items) {
            IRepositoryViewObject last = getLastVersion(item.getProperty().getId());
            if (last.getProperty() == item.getProperty() && ERepositoryObjectType.getItemType(item) == type
                    && !item.getState().isDeleted()) {
                all.add(last);
            }
        }
        return all;
    }

    public RootContainer<String, IRepositoryViewObject> getObjectFromFolder(Project project, ERepositoryObjectType type,
            String path, int options) throws PersistenceException {
        RootContainer<String, IRepositoryViewObject> container = new RootContainer<String, IRepositoryViewObject>();
        for (IRepositoryViewObject object : getAll(type)) {
            if (new Path(path).equals(new Path(object.getProperty().getItem().getState().getPath()))
                    && getProject(object.getProperty().getItem()) == project.getEmfProject()) {
                container.getMembers().add(object);
            }
        }
        return container;
    }

    /**
     * Only DELETED or DEFAULT here; the studio's factory also reports lock and read-only states.
     */
    public ERepositoryStatus getStatus(IRepositoryViewObject object) {
        return object.getProperty().getItem().getState().isDeleted() ? ERepositoryStatus.DELETED : ERepositoryStatus.DEFAULT;
    }

    public org.talend.core.model.properties.Project getProject(Item item) {
        return projects.getOrDefault(item.getProperty().getId(),
                ProjectManager.getInstance().getCurrentProject().getEmfProject());
    }

    @Override
    public void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit) {
        workUnit.executeRun();
    }
}
