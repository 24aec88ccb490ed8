package com.galroto.subversion.merge;

import org.eclipse.core.resources.IResource;

/**
 * The record of a merge: the workspace resource that was merged.
 */
public class MergeOutput {
  /**
   * Held as given, null included. No check is made.
   */
  private IResource resource;

  public MergeOutput(IResource resource) {
    this.resource = resource;
  }

  public IResource getResource() {
    return resource;
  }
}
