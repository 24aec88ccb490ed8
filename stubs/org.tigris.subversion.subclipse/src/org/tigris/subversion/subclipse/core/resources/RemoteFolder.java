/*
 * Stand-in for Subclipse: the part its callers use, doing the work with Debian's svn client.
 */
package org.tigris.subversion.subclipse.core.resources;

import java.time.Instant;
import java.util.Date;

import org.tigris.subversion.subclipse.core.ISVNRemoteFolder;
import org.tigris.subversion.subclipse.core.ISVNRemoteResource;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.SVNProviderPlugin;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemoteFolder extends RemoteResource implements ISVNRemoteFolder {
  private ISVNRemoteResource[] members;

  public RemoteFolder(ISVNRepositoryLocation repository, ISVNRemoteFolder parent, String url,
      Long revision, String author, Date date) {
    super(repository, parent, url, revision, author, date);
  }

  public synchronized ISVNRemoteResource[] getMembers() throws SVNException {
    if (members == null) {
      NodeList entries = SVNProviderPlugin.svnXml("list", "--xml", getUrl()).getElementsByTagName("entry"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      ISVNRemoteResource[] listed = new ISVNRemoteResource[entries.getLength()];
      for (int i = 0; i < listed.length; i++) {
        Element entry = (Element) entries.item(i);
        Element commit = (Element) entry.getElementsByTagName("commit").item(0); //$NON-NLS-1$
        String url = getUrl() + "/" + text(entry, "name"); //$NON-NLS-1$ //$NON-NLS-2$
        Long revision = Long.valueOf(commit.getAttribute("revision")); //$NON-NLS-1$
        String date = text(commit, "date"); //$NON-NLS-1$
        Date when = date == null ? null : Date.from(Instant.parse(date));
        listed[i] = "dir".equals(entry.getAttribute("kind")) //$NON-NLS-1$ //$NON-NLS-2$
            ? new RemoteFolder(getRepository(), this, url, revision, text(commit, "author"), when) //$NON-NLS-1$
            : new RemoteFile(getRepository(), this, url, revision, text(commit, "author"), when); //$NON-NLS-1$
      }
      members = listed;
    }
    return members;
  }

  public synchronized void refresh() {
    members = null;
  }

  private static String text(Element element, String tag) {
    NodeList nodes = element.getElementsByTagName(tag);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
  }
}
