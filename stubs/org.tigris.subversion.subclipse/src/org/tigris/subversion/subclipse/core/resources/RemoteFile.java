/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core.resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

import org.tigris.subversion.subclipse.core.ISVNRemoteFile;
import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.SVNProviderPlugin;

public class RemoteFile extends RemoteResource implements ISVNRemoteFile {
  public RemoteFile(ISVNRepositoryLocation repository, ISVNRemoteFolder parent, String url,
      Long revision, String author, Date date) {
    super(repository, parent, url, revision, author, date);
  }

  public InputStream getContents() throws SVNException {
    return new ByteArrayInputStream(SVNProviderPlugin.svn("cat", getUrl())); //$NON-NLS-1$
  }
}
