/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core;

/**
 * This stub extends Exception directly, unlike Subclipse's SVNException, which extends
 * TeamException and so is a CoreException.
 */
public class SVNException extends Exception {
  private static final long serialVersionUID = 1L;

  public SVNException(String message) {
    super(message);
  }

  public SVNException(String message, Throwable cause) {
    super(message, cause);
  }
}
