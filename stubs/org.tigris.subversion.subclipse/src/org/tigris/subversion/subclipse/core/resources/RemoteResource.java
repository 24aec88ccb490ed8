/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core.resources;

import java.util.Date;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;

/**
 * A file or folder in a repository as svn last listed it; equal when the URL is.
 */
public abstract class RemoteResource implements ISVNRemoteResource, IWorkbenchAdapter {
  private final ISVNRepositoryLocation repository;
  private final ISVNRemoteFolder parent;
  private final String url;
  private final Long revision;
  private final String author;
  private final Date date;

  protected RemoteResource(ISVNRepositoryLocation repository, ISVNRemoteFolder parent, String url,
      Long revision, String author, Date date) {
    this.repository = repository;
    this.parent = parent;
    this.url = url;
    this.revision = revision;
    this.author = author;
    this.date = date;
  }

  public String getUrl() {
    return url;
  }

  public String getName() {
    return url.substring(url.lastIndexOf('/') + 1);
  }

  public ISVNRemoteFolder getParent() {
    return parent;
  }

  public ISVNRepositoryLocation getRepository() {
    return repository;
  }

  public String getAuthor() {
    return author;
  }

  public Date getDate() {
    return date;
  }

  public Long getLastChangedRevision() {
    return revision;
  }

  public Object[] getChildren(Object o) {
    return new Object[0];
  }

  public ImageDescriptor getImageDescriptor(Object object) {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        this instanceof ISVNRemoteFolder ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE);
  }

  public String getLabel(Object o) {
    return getName();
  }

  public Object getParent(Object o) {
    return parent;
  }

  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass() && ((RemoteResource) other).url.equals(url);
  }

  public int hashCode() {
    return url.hashCode();
  }

  public String toString() {
    return url;
  }
}
