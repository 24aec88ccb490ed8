/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.tigris.subversion.subclipse.core.resources.SVNRepositoryLocation;
import org.w3c.dom.Document;

/**
 * The known repository locations, one per URL, and the svn client that serves them.
 */
public class SVNProviderPlugin {
  private static final Pattern URL = Pattern.compile("(file|svn|svn\\+ssh|http|https)://.*"); //$NON-NLS-1$
  private static final Map<String, ISVNRepositoryLocation> locations = new HashMap<String, ISVNRepositoryLocation>();

  /** The location for a URL, made on first use; an URL svn cannot take is refused. */
  public static synchronized ISVNRepositoryLocation getRepository(String url) throws SVNException {
    if (!URL.matcher(url).matches()) {
      throw new SVNException("Not a Subversion URL: " + url); //$NON-NLS-1$
    }
    String key = url.replaceAll("/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
    ISVNRepositoryLocation location = locations.get(key);
    if (location == null) {
      location = new SVNRepositoryLocation(key);
      locations.put(key, location);
    }
    return location;
  }

  public static synchronized void disposeRepository(ISVNRepositoryLocation location) {
    locations.remove(location.getUrl());
  }

  /** Runs svn with the given arguments and returns what it printed; a failure carries its error. */
  public static byte[] svn(String... args) throws SVNException {
    List<String> command = new ArrayList<String>(List.of("svn", "--non-interactive")); //$NON-NLS-1$ //$NON-NLS-2$
    command.addAll(List.of(args));
    try {
      Process process = new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null"))).start(); //$NON-NLS-1$
      byte[] out = process.getInputStream().readAllBytes();
      String err = new String(process.getErrorStream().readAllBytes()).trim();
      if (process.waitFor() != 0) {
        throw new SVNException(err);
      }
      return out;
    } catch (IOException | InterruptedException e) {
      throw new SVNException(e.getMessage(), e);
    }
  }

  public static Document svnXml(String... args) throws SVNException {
    byte[] out = svn(args);
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out));
    } catch (Exception e) {
      throw new SVNException(e.getMessage(), e);
    }
  }
}
