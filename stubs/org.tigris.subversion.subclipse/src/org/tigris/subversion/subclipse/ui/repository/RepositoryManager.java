/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.ui.repository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.SVNProviderPlugin;

/**
 * Remote changes made through svn, each followed by a notice to the registered listeners.
 */
public class RepositoryManager {
  /**
   * Listeners and methods here are static, unlike Subclipse, whose RepositoryManager is an
   * instance that callers get from SVNUIPlugin.getPlugin().getRepositoryManager().
   */
  private static final List<IRepositoryListener> listeners = new CopyOnWriteArrayList<IRepositoryListener>();

  public static void addRepositoryListener(IRepositoryListener listener) {
    listeners.add(listener);
  }

  public static void removeRepositoryListener(IRepositoryListener listener) {
    listeners.remove(listener);
  }

  public static void createRemoteFolder(ISVNRemoteFolder parent, String name, String message) throws SVNException {
    SVNProviderPlugin.svn("mkdir", "-m", message, parent.getUrl() + "/" + name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    for (IRepositoryListener listener : listeners) {
      listener.remoteResourceCreated(parent, name);
    }
  }

  public static void deleteRemoteResource(ISVNRemoteResource resource, String message) throws SVNException {
    SVNProviderPlugin.svn("delete", "-m", message, resource.getUrl()); //$NON-NLS-1$ //$NON-NLS-2$
    for (IRepositoryListener listener : listeners) {
      listener.remoteResourceDeleted(resource);
    }
  }

  public static void copyRemoteResource(ISVNRemoteResource resource, ISVNRemoteFolder destination, String message)
      throws SVNException {
    SVNProviderPlugin.svn("copy", "-m", message, resource.getUrl(), destination.getUrl() + "/" + resource.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    for (IRepositoryListener listener : listeners) {
      listener.remoteResourceCopied(resource, destination);
    }
  }

  public static void moveRemoteResource(ISVNRemoteResource resource, ISVNRemoteFolder destination, String name,
      String message) throws SVNException {
    SVNProviderPlugin.svn("move", "-m", message, resource.getUrl(), destination.getUrl() + "/" + name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    for (IRepositoryListener listener : listeners) {
      listener.remoteResourceMoved(resource, destination, name);
    }
  }

  /** Forgets a repository location. */
  public static void removeRepository(ISVNRepositoryLocation location) {
    SVNProviderPlugin.disposeRepository(location);
    for (IRepositoryListener listener : listeners) {
      listener.repositoryRemoved(location);
    }
  }
}
