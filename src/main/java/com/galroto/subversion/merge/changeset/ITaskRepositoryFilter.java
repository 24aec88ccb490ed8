package com.galroto.subversion.merge.changeset;

import org.eclipse.mylyn.tasks.core.AbstractRepositoryConnector;
import org.eclipse.mylyn.tasks.core.TaskRepository;

/**
 * Lets callers hide task repositories from the selectable list. Each repository is judged together
 * with its own connector.
 */
public interface ITaskRepositoryFilter {
	/**
	 * Accept (display) the task repository in the list of available TaskRepositories or not
	 * 
	 * @param taskRepository TaskRepository be displayed or not
	 * @param connector the connector for the TaskRepository being filtered
	 * @return true if the task repository should be accepted (displayed); false if the task repository should be
	 * 		filtered out
	 */
	boolean accept(TaskRepository taskRepository, AbstractRepositoryConnector connector);
}
