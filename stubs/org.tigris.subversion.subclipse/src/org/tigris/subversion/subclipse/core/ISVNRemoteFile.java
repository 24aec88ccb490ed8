/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core;

import java.io.InputStream;

public interface ISVNRemoteFile extends ISVNRemoteResource {
  InputStream getContents() throws SVNException;
}
