/*
 * Holds the plug-in's lifecycle and shared services. The constructor publishes the instance in a
 * static field and stop clears it, so getDefault returns null before construction and after stop.
 * Other code reaches the plug-in through the static helpers: the instance-scope preference node,
 * icon lookup under icons/, error logging, and a commit utility provider. That provider is
 * resolved lazily from the extension registry and then cached in a static field for the rest of
 * the run.
 */
package com.galroto.subversion;

import com.galroto.subversion.merge.changeset.IArtifactCommitUtilProvider;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.Preferences;

public class Activator extends AbstractUIPlugin {
  /**
   * Lazily filled cache. It stays null until getArtifactCommitUtilProvider finds at least one
   * contribution, and once set it is never looked up again.
   */
  private static IArtifactCommitUtilProvider artifactCommitUtilProvider;

  public static final String PLUGIN_ID = "com.galroto.subversion"; //$NON-NLS-1$
  
  /**
   * Extension point id queried by getArtifactCommitUtilProvider; each contribution must give a
   * "class" attribute.
   */
  public static final String COMMIT_UTILITY_PROVIDERS = "com.galroto.subversion.artifactCommitUtilProvider";

  // The shared instance
  private static Activator plugin;

  public Activator() {
    plugin = this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
    // From here on getDefault returns null, so handleError and other helpers that go through it
    // must not run after stop.
    plugin = null;
    super.stop(context);
  }

  public Preferences getInstancePreferences() {
    return new InstanceScope().getNode(getBundle().getSymbolicName());
  }

  /**
   * An image of this plug-in's icons folder.
   */
  public ImageDescriptor getImageDescriptor(String name) {
    return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + name); //$NON-NLS-1$
  }

  /**
   * Logs an error to this plug-in's log.
   */
  public static void handleError(Throwable e) {
    // String.valueOf turns a null exception message into the text "null", so the status always
    // gets a non-null message.
    getDefault().getLog().log(Status.error(String.valueOf(e.getMessage()), e));
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static Activator getDefault() {
    return plugin;
  }
  
  public static IArtifactCommitUtilProvider getArtifactCommitUtilProvider() throws Exception {
    // The registry is queried only while the cache is null. If nothing is contributed, each call
    // repeats the query and returns null.
    if(Activator.artifactCommitUtilProvider == null) {
      IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
      IConfigurationElement[] configElements = 
                                      extensionRegistry.getConfigurationElementsFor(COMMIT_UTILITY_PROVIDERS);

      for (int i = 0; i < configElements.length; i++) {
        IConfigurationElement configElement = configElements[i];
        // Each element overwrites the previous one, so with three contributions the third one's
        // class is kept. A CoreException from creation propagates through the throws clause, and a
        // class not implementing the interface fails the cast.
        Activator.artifactCommitUtilProvider =
                                  (IArtifactCommitUtilProvider) configElement.createExecutableExtension("class");
      }
    }
    
    return Activator.artifactCommitUtilProvider;
  }
}
