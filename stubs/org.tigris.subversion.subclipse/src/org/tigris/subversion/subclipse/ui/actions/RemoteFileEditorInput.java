/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.ui.actions;

import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.tigris.subversion.subclipse.core.ISVNRemoteFile;
import org.tigris.subversion.subclipse.core.SVNException;

/** A remote file as editor input whose storage is the file's content in the repository. */
public class RemoteFileEditorInput extends PlatformObject implements IStorageEditorInput, IStorage {
  private final ISVNRemoteFile file;

  public RemoteFileEditorInput(ISVNRemoteFile file) {
    this.file = file;
  }

  public IStorage getStorage() {
    return this;
  }

  public InputStream getContents() throws CoreException {
    try {
      return file.getContents();
    } catch (SVNException e) {
      throw new CoreException(Status.error(e.getMessage(), e));
    }
  }

  public IPath getFullPath() {
    return null;
  }

  public boolean isReadOnly() {
    return true;
  }

  public boolean exists() {
    return true;
  }

  public ImageDescriptor getImageDescriptor() {
    return ImageDescriptor.getMissingImageDescriptor();
  }

  public String getName() {
    return file.getName();
  }

  public IPersistableElement getPersistable() {
    return null;
  }

  public String getToolTipText() {
    return file.getUrl();
  }

  public boolean equals(Object other) {
    return other instanceof RemoteFileEditorInput && ((RemoteFileEditorInput) other).file.equals(file);
  }

  public int hashCode() {
    return file.hashCode();
  }
}
