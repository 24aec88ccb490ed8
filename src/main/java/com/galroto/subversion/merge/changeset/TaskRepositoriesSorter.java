/*
 * Orders task repositories in a JFace viewer. The repository labelled "Local Tasks" comes first,
 * and the rest are grouped by connector kind. Within a group they are ordered by label, and by URL
 * when labels are missing. Any pair that is not two TaskRepository objects falls back to the
 * default ViewerSorter comparison.
 */
package com.galroto.subversion.merge.changeset;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.mylyn.internal.tasks.core.IRepositoryConstants;
import org.eclipse.mylyn.tasks.core.TaskRepository;

public class TaskRepositoriesSorter extends ViewerSorter{

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof TaskRepository && e2 instanceof TaskRepository) {
			TaskRepository t1 = (TaskRepository) e1;
			TaskRepository t2 = (TaskRepository) e2;

			String label1 = t1.getProperty(IRepositoryConstants.PROPERTY_LABEL);
			String label2 = t2.getProperty(IRepositoryConstants.PROPERTY_LABEL);
			
			if ("Local Tasks".equals(label1)) 
				return -1;
			if ("Local Tasks".equals(label2)) 
				return 1;

			if (!t1.getConnectorKind().equals(t2.getConnectorKind())) 
				return t1.getConnectorKind().compareTo(t2.getConnectorKind());

			// A null or empty label sorts after a non-empty label, so unnamed repositories go to
			// the end of their connector group, in URL order.
			if ((label1 == null || label1.equals("")) && label2 != null && !label2.equals(""))
				return 1; 
			if (label1 != null && !label1.equals("") && (label2 == null || label2.equals("")))
				return -1;
						
							
			// Reaching here with a non-empty label1 means label2 is non-empty too, and two empty
			// labels fall through to the URL comparison.
			if (label1 != null && label2 != null && !label1.equals(""))
				return label1.compareTo(label2);
							
			return t1.getUrl().compareTo(t2.getUrl());
		}

		return super.compare(viewer, e1, e2);
	}
}
