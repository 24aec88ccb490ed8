/*
 * Stand-in for the GalroTo Desktop's top-level site, the kind that a provider stores and the
 * Sites view's Remove Site discards.
 */
package com.galroto.desktop;

public abstract class GalroToSiteRoot extends GalroToSite {
  /** Forgets the stored site; true when something was removed. */
  public abstract boolean discard();
}
