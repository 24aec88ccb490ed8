/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core;

public interface ISVNRepositoryLocation {
  String getUrl();

  ISVNRemoteFolder getRootFolder();

  void refreshRootFolder();

  /** Fails when the repository cannot be reached at this URL. */
  void validateConnection() throws SVNException;
}
