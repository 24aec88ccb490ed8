/*
 * Stand-in for TeamForge: a server whose projects, trackers and artifacts live in memory, put
 * there by whoever sets the server up.
 */
package com.galroto.ee;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Contributes TeamForge's artifact commit utility provider to com.galroto.subversion. That plug-in
 * requires this one, so this one cannot require it back: the provider and its utilities take on
 * its interfaces through proxies that hand each call to the method of the same name here.
 */
public class ArtifactCommitUtilProviderFactory implements IExecutableExtensionFactory {
  private static final String PACKAGE = "com.galroto.subversion.merge.changeset."; //$NON-NLS-1$

  public Object create() throws CoreException {
    try {
      return delegate(Platform.getBundle("com.galroto.subversion").loadClass(PACKAGE + "IArtifactCommitUtilProvider"), //$NON-NLS-1$ //$NON-NLS-2$
          this);
    } catch (ClassNotFoundException e) {
      throw new CoreException(Status.error(e.getMessage(), e));
    }
  }

  public ArtifactCommitUtil getArtifactCommitUtil(String taskServerUrl, String projectId, String trackerId) {
    return new ArtifactCommitUtil(taskServerUrl, projectId, trackerId);
  }

  private static Object delegate(Class<?> type, Object target) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
      try {
        Object result = target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
        return result != null && method.getReturnType().isInterface() && !method.getReturnType().isInstance(result)
            ? delegate(method.getReturnType(), result) : result;
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    });
  }
}
