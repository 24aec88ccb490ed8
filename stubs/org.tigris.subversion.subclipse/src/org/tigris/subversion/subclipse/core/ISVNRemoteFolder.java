/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core;

public interface ISVNRemoteFolder extends ISVNRemoteResource {
  /** The folder's entries, listed once and kept until refresh. */
  ISVNRemoteResource[] getMembers() throws SVNException;

  void refresh();
}
