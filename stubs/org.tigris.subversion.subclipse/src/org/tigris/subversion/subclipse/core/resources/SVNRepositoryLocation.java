/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core.resources;

import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.SVNProviderPlugin;

public class SVNRepositoryLocation implements ISVNRepositoryLocation {
  private final String url;
  private final RemoteFolder rootFolder;

  public SVNRepositoryLocation(String url) {
    this.url = url;
    rootFolder = new RemoteFolder(this, null, url, null, null, null);
  }

  public String getUrl() {
    return url;
  }

  public ISVNRemoteFolder getRootFolder() {
    return rootFolder;
  }

  public void refreshRootFolder() {
    rootFolder.refresh();
  }

  public void validateConnection() throws SVNException {
    SVNProviderPlugin.svn("info", url); //$NON-NLS-1$
  }

  public String toString() {
    return url;
  }
}
