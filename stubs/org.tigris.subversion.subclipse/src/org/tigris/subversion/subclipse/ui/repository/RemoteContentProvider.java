/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.ui.repository;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.SVNException;

/**
 * The entries of repository locations and remote folders; a folder that cannot be listed is
 * logged and shown empty.
 */
public class RemoteContentProvider implements ITreeContentProvider {
  public Object[] getElements(Object input) {
    return getChildren(input);
  }

  public Object[] getChildren(Object parent) {
    if (parent instanceof ISVNRepositoryLocation) {
      parent = ((ISVNRepositoryLocation) parent).getRootFolder();
    }
    if (parent instanceof ISVNRemoteFolder) {
      try {
        return ((ISVNRemoteFolder) parent).getMembers();
      } catch (SVNException e) {
        ILog.of(getClass()).log(Status.error(e.getMessage(), e));
      }
    }
    return new Object[0];
  }

  public Object getParent(Object element) {
    return element instanceof ISVNRemoteResource ? ((ISVNRemoteResource) element).getParent() : null;
  }

  public boolean hasChildren(Object element) {
    return element instanceof ISVNRemoteFolder || element instanceof ISVNRepositoryLocation;
  }
}
