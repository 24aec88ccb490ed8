/*
 * Stand-in for the GalroTo Desktop's plug-in activator: the Desktop itself is not available, so
 * this keeps only what its site providers call (images, error reporting, the provider registry).
 */
package com.galroto.desktop;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {
  public static final String PLUGIN_ID = "com.galroto.desktop"; //$NON-NLS-1$
  private static Activator plugin;
  private static List<ISiteProvider> siteProviders;

  public Activator() {
    plugin = this;
  }

  public static Activator getDefault() {
    return plugin;
  }

  /** An image from this bundle's icons folder, kept in the plug-in's image registry. */
  public static Image getImage(String name) {
    Image image = plugin.getImageRegistry().get(name);
    if (image == null) {
      plugin.getImageRegistry().put(name, imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name)); //$NON-NLS-1$
      image = plugin.getImageRegistry().get(name);
    }
    return image;
  }

  public static void handleError(Throwable e) {
    plugin.getLog().log(Status.error(String.valueOf(e.getMessage()), e));
  }

  /** The providers contributed to the siteProviders extension point, created once. */
  public static synchronized List<ISiteProvider> getSiteProviders() {
    if (siteProviders == null) {
      siteProviders = new ArrayList<ISiteProvider>();
      for (IConfigurationElement element : Platform.getExtensionRegistry()
          .getConfigurationElementsFor(PLUGIN_ID + ".siteProviders")) { //$NON-NLS-1$
        try {
          siteProviders.add((ISiteProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
        } catch (CoreException e) {
          handleError(e);
        }
      }
    }
    return siteProviders;
  }
}
