/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.ui.repository;

import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;

/** Told of each change that RepositoryManager makes. */
public interface IRepositoryListener {
  void repositoryAdded(ISVNRepositoryLocation root);

  void repositoryModified(ISVNRepositoryLocation root);

  void repositoryRemoved(ISVNRepositoryLocation root);

  void repositoriesChanged(ISVNRepositoryLocation[] roots);

  void remoteResourceDeleted(ISVNRemoteResource resource);

  void remoteResourceCreated(ISVNRemoteFolder parent, String resourceName);

  void remoteResourceCopied(ISVNRemoteResource source, ISVNRemoteFolder destination);

  void remoteResourceMoved(ISVNRemoteResource resource, ISVNRemoteFolder destinationFolder,
      String destinationResourceName);
}
