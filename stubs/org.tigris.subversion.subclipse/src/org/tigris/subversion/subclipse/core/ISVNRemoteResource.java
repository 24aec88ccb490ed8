/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core;

import java.util.Date;

public interface ISVNRemoteResource {
  String getUrl();

  String getName();

  ISVNRemoteFolder getParent();

  ISVNRepositoryLocation getRepository();

  String getAuthor();

  Date getDate();

  Long getLastChangedRevision();
}
