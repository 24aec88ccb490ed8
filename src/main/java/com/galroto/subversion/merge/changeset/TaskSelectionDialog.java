/*
 * Shows a resizable dialog that lists the tasks the Mylyn task list holds for one repository URL,
 * with a wildcard filter box and sortable Task, Status and Summary columns, and lets the user pick
 * one task or, in multiple mode, several. createDialogArea loads the tasks into allTasks and
 * copies each task's status from its task data into a "status" attribute, which the label provider
 * and the sorter read. Pressing OK or opening a row stores the selection in selectedTasks, which
 * getSelectedTasks, getSelection and isSelectionEmpty read afterwards. Both OK and Cancel save the
 * shell position and size to the plugin's dialog settings, and the next dialog opens with them.
 */
package com.galroto.subversion.merge.changeset;

import com.galroto.subversion.Activator;
import com.galroto.subversion.Messages;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.mylyn.internal.tasks.core.AbstractTask;
import org.eclipse.mylyn.internal.tasks.ui.TasksUiPlugin;
import org.eclipse.mylyn.tasks.core.TaskRepository;
import org.eclipse.mylyn.tasks.core.data.TaskAttribute;
import org.eclipse.mylyn.tasks.core.data.TaskData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class TaskSelectionDialog extends Dialog {

	private TaskRepository taskRepository;
	private boolean multipleSelection;
	private Table table;
	private TableViewer viewer;
	/**
	 * Set only in okPressed and null until then, so the three getters below need the dialog to
	 * have closed with OK.
	 */
	private AbstractTask[] selectedTasks;
	/**
	 * Snapshot of the repository's tasks taken when the dialog area is built; the content provider
	 * returns this array for any input.
	 */
	private AbstractTask[] allTasks;
	/**
	 * Current column sorter, replaced when another header is clicked and reversed when the same
	 * header is clicked again.
	 */
	private TaskSelectionSorter sorter;
	/**
	 * Plugin dialog settings that hold the four location and size keys written by saveLocation.
	 */
	private IDialogSettings settings = Activator.getDefault().getDialogSettings();
	
	private String[] columnHeaders = { Messages.TaskSelectionDialog_task, Messages.TaskSelectionDialog_status, Messages.TaskSelectionDialog_summary };

	/**
	 * Matches columnHeaders by index: weights 75, 75 and 450 give the summary column six times the
	 * share of each other column, with the same numbers as minimum pixel widths.
	 */
	private ColumnLayoutData[] columnLayouts = {
			new ColumnWeightData(75, 75, true), new ColumnWeightData(75, 75, true),
			new ColumnWeightData(450, 450, true)};

	public TaskSelectionDialog(Shell parentShell, TaskRepository taskRepository, boolean multipleSelection) {
		super(parentShell);
		int shellStyle = getShellStyle();
		// Adds SWT.RESIZE to the default dialog style so the table can grow with the shell, whose
		// size getInitialSize restores later.
		setShellStyle(shellStyle | SWT.RESIZE);
		this.taskRepository = taskRepository;
		this.multipleSelection = multipleSelection;
	}
	
	protected Control createDialogArea(Composite parent) {
		// Tasks are looked up by repository URL, and an empty set gives an empty table.
		Set tasks = TasksUiPlugin.getTaskList().getTasks(taskRepository.getUrl());
		allTasks = new AbstractTask[tasks.size()];
		tasks.toArray(allTasks);
		
		// Copies each task's status into a task attribute so the columns and the sorter can read
		// it without fetching task data again. A task with no task data or no status gets no
		// attribute and shows an empty Status cell, and a CoreException is reported before the
		// loop moves on to the next task.
		for (int j = 0; j < allTasks.length; j++) {
			try {
				TaskData taskData = TasksUiPlugin.getTaskDataManager().getTaskData(allTasks[j]);
				if (taskData != null) {
					TaskAttribute status =  taskData.getRoot().getMappedAttribute(TaskAttribute.STATUS);
					if (status != null) {
						allTasks[j].setAttribute("status", status.getValue());
					}
				}
			} catch (CoreException e) {
				Activator.handleError(e);
			}
		}
		
		if (multipleSelection) {
			getShell().setText(Messages.TaskSelectionDialog_selectTasks);
		}
		else {
			getShell().setText(Messages.TaskSelectionDialog_selectTask);
		}
		
		// Create a sub-composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The filter text and the Clear button share the first row, while the label and the table
		// each span both columns.
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		
		Label message = new Label(composite, SWT.NONE);
		message.setText(Messages.TaskSelectionDialog_wildcards);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		message.setLayoutData(gd);
		
		final Text filterText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		filterText.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true,
		false));
		
		// clear button
		Button clearButton = new Button(composite,
		SWT.PUSH);
		clearButton.setText(Messages.TaskSelectionDialog_clear);
		gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = 1;
		clearButton.setLayoutData(gd);
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (filterText != null) {
					// Setting empty text fires the modify listener below, which clears the filter
					// and refreshes the table.
					filterText.setText("");
				}
			}
		});

		// Only multiple mode adds SWT.MULTI; otherwise the table allows one selected row.
		if (multipleSelection) {
			table = new Table(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );
		}
		else {
			table = new Table(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );
		}
		table.setLinesVisible(true);
		
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 500;
		gd.heightHint = 200;
		gd.horizontalSpan = 2;
		table.setLayoutData(gd);
		
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		table.setHeaderVisible(true);
				
		viewer = new TableViewer(table);
		viewer.setContentProvider(new TasksContentProvider());
		viewer.setLabelProvider(new TasksLabelProvider());
		
		// column titles
		SelectionListener headerListener = getColumnListener();
		// Column i takes header i and layout i, so columnHeaders and columnLayouts must keep the
		// same length and order, and each header click goes to setSortColumn.
		for (int i = 0; i < columnHeaders.length; i++) {
			tableLayout.addColumnData(columnLayouts[i]);
			TableColumn tc = new TableColumn(table, SWT.NONE, i);
			tc.setResizable(columnLayouts[i].resizable);
			tc.setText(columnHeaders[i]);	
			tc.addSelectionListener(headerListener);
		}
		
		// Starts sorted ascending on column 0, with the header arrow showing it.
		sorter = new TaskSelectionSorter(0);
		viewer.setSorter(sorter);
		table.setSortDirection(SWT.UP);
		table.setSortColumn(table.getColumn(0));
		
		// The viewer holds a single comparator, so until a header click installs a
		// TaskSelectionSorter again, rows are ordered by task id through the default collator.
		viewer.setComparator(new ViewerComparator() {
			 public int compare(Viewer viewer, Object e1, Object e2) {
				 AbstractTask t1 = (AbstractTask) e1;
				 AbstractTask t2 = (AbstractTask) e2;
				 
				 return getComparator().compare(t1.getTaskId(), t2.getTaskId());
			 }
		});
		
		// The input only triggers loading, because the content provider ignores it and returns
		// allTasks.
		viewer.setInput(this);
		
		final TaskFilter filter = new TaskFilter();
		viewer.addFilter(filter);
		
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// refresh(false) reapplies the filter and order without relabelling rows that
				// stay. The first visible row is then selected so OK picks it with no click.
				filter.setFilterText(filterText.getText());
				viewer.refresh(false);
				
				Object first = viewer.getElementAt(0);
				if (first != null) {
					viewer.setSelection(new StructuredSelection(first));
				}
			}
		});

		// A double-click or Enter on a row acts as OK.
		viewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				okPressed();
			}
		});
		
		return composite;
	}
	
	protected void okPressed () {
		// Runs before super.okPressed, which closes the shell that saveLocation reads.
		saveLocation();
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		// In single mode the list holds at most one task, and with nothing selected selectedTasks
		// becomes an empty array.
		List tasks = selection.toList();
		selectedTasks = new AbstractTask[tasks.size()];
		tasks.toArray(selectedTasks);
		super.okPressed();
	}
	
	protected void cancelPressed () {
		// Cancel also saves the shell position and size but leaves selectedTasks null.
		saveLocation();
		super.cancelPressed();
	}
	
	public boolean isSelectionEmpty() {
		// Needs OK to have been pressed, since selectedTasks is still null after Cancel.
		if (selectedTasks.length == 0) {
			return true;
		}
		return false;
	}
	
	public AbstractTask[] getSelectedTasks() {
		return selectedTasks;
	}
	
	public String getSelection() {
		// Joins the ids with single spaces, so tasks 12 and 15 give "12 15", and no selected tasks
		// give an empty string.
		StringBuffer selection = new StringBuffer();
		for (int i = 0; i < selectedTasks.length; i++) {
			if (i > 0) {
				selection.append(" ");
			}
			selection.append(selectedTasks[i].getTaskId());
		}
		return selection.toString();
	}
	
	private SelectionListener getColumnListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The header's index in the table, 0 to 2, is the column number the sorter uses.
				int column = viewer.getTable().indexOf((TableColumn) e.widget);
				setSortColumn(column);
			}
		};
	}

	private void setSortColumn(int column) {
		// A click on the current column flips the direction, so the first click on Task after
		// opening shows the down arrow. A click on another column starts a new ascending sorter,
		// and setSorter runs in both branches so the viewer uses this sorter.
		if (sorter != null && column == sorter.getColumnNumber()) {
			viewer.setSorter(sorter);
			sorter.setReversed(!sorter.isReversed());

			if (sorter.isReversed()) {
				viewer.getTable().setSortDirection(SWT.DOWN);
			} else {
				viewer.getTable().setSortDirection(SWT.UP);
			}

			// This branch refreshes explicitly because the sorter object is the same and only its
			// flag changed; setSorter with a new sorter refreshes by itself.
			viewer.refresh();
		} else {
			sorter = new TaskSelectionSorter(column);
			viewer.setSorter(sorter);
			viewer.getTable().setSortDirection(SWT.UP);
		}

		viewer.getTable().setSortColumn(
				viewer.getTable().getColumn(column));
	}
	
	private void saveLocation() {
		// Location and size go under four keys that getInitialLocation and getInitialSize read
		// back.
		int x = getShell().getLocation().x;
		int y = getShell().getLocation().y;
		settings.put("TaskSelectionDialog.location.x", x);
		settings.put("TaskSelectionDialog.location.y", y);

		x = getShell().getSize().x;
		y = getShell().getSize().y;
		settings.put("TaskSelectionDialog.size.x", x);
		settings.put("TaskSelectionDialog.size.y", y);
		
	}
	
	protected Point getInitialLocation(Point initialSize){
	    try {
	    	// getInt throws NumberFormatException when a key was never saved, as on the first
	    	// opening, so the default placement is used then.
	    	int x = settings.getInt("TaskSelectionDialog.location.x");
	    	int y = settings.getInt("TaskSelectionDialog.location.y");
	    	return new Point(x, y);
	    } catch (NumberFormatException e){
	    	return super.getInitialLocation(initialSize);
	    }
	}
	
	protected Point getInitialSize(){
	    try {
	    	// Without saved values the dialog's computed default size is used.
	    	int x = settings.getInt("TaskSelectionDialog.size.x");
	    	int y = settings.getInt("TaskSelectionDialog.size.y");
	    	return new Point(x, y);
	    } catch (NumberFormatException e){
	    	return super.getInitialSize();
	    }
	}
	
	static class TasksLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		/**
		 * Column 1 shows the status copied in createDialogArea, or an empty cell when the task has
		 * none, and a column index beyond 2 also gives an empty string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			AbstractTask task = (AbstractTask) element;

			switch (columnIndex) {
			case 0:
				return task.getTaskId();
			case 1:
				if (task.getAttribute("status") != null) {
					return task.getAttribute("status");
				}
				break;
			case 2:
				return task.getSummary();
			}

			return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
	
	class TasksContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Ignores the input and returns the whole array, leaving TaskFilter to decide which rows
		 * show.
		 */
		public Object[] getElements(Object obj) {
			return allTasks;
		}
	}
	
	class TaskSelectionSorter extends ViewerSorter {
		private boolean reversed = false;
		private int columnNumber;

		// maps columns to sort orders
		private int[][] SORT_ORDERS_BY_COLUMN = { { 0, 1, 2 }, // task
				{ 1, 0, 2 } // status
				, { 2, 0, 1 } // summary
		};

		public TaskSelectionSorter(int columnNumber) {
			this.columnNumber = columnNumber;
		}

		/**
		 * Compares the columns listed for columnNumber in order and stops at the first difference.
		 * reversed negates the final result, so ties broken by later columns flip too: two "NEW"
		 * tasks with ids 7 and 9 put 7 first, or 9 first when reversed.
		 */
		public int compare(Viewer viewer, Object o1, Object o2) {
			AbstractTask task1 = (AbstractTask) o1;
			AbstractTask task2 = (AbstractTask) o2;

			int result = 0;
			if (o1 == null || o2 == null) {
				result = super.compare(viewer, o1, o2);
			} else {
				int[] columnSortOrder = SORT_ORDERS_BY_COLUMN[columnNumber];
				for (int i = 0; i < columnSortOrder.length; i++) {
					result = compareColumnValue(columnSortOrder[i], task1, task2);
					if (result != 0)
						break;
				}
			}

			if (reversed)
				result = -result;

			return result;
		}

		int compareColumnValue(int columnNumber, AbstractTask task1,
				AbstractTask task2) {
			String value1 = null;
			String value2 = null;
			
			switch (columnNumber) {
			case 0:
				value1 = task1.getTaskId() == null ? "" : task1.getTaskId();
				value2 = task2.getTaskId() == null ? "" : task2.getTaskId();
				break;
			case 1:
				value1 = task1.getAttribute("status") == null ? "" : task1.getAttribute("status");
				value2 = task2.getAttribute("status") == null ? "" : task2.getAttribute("status");
				break;
			case 2:
				value1 = task1.getSummary() == null ? "" : task1.getSummary();
				value2 = task2.getSummary() == null ? "" : task2.getSummary();
				break;
			default:
				value1 = "";
				value2 = "";
			}

			// Null values count as empty strings, and values compare as case-sensitive text, so id
			// "10" sorts before "9" and "Z" before "a".
			return value1.compareTo(value2);
		}

		public int getColumnNumber() {
			return columnNumber;
		}

		public boolean isReversed() {
			return reversed;
		}

		public void setReversed(boolean newReversed) {
			reversed = newReversed;
		}
	}
	
	private class TaskFilter extends ViewerFilter {
		private Pattern pattern;

		/**
		 * Blank or whitespace-only text clears the pattern, and every task is shown.
		 */
		public void setFilterText(String filterText) {
			if (filterText.trim().equals("")) {
				pattern = null;
			} else {
				// Turns wildcards into a regex. Backslashes are doubled first so the escapes added
				// next are not doubled again. "." and the other regex metacharacters but "*" and
				// "?" are escaped before "*" becomes ".*", so the dot in ".*" stays a wildcard.
				// For example, "ab*.c?" becomes "ab.*\.c.?", where "?" matches zero or one character.
				filterText = filterText.replace("\\", "\\\\");
				filterText = filterText.replace(".", "\\.");
				filterText = filterText.replaceAll("[\\[\\](){}+^$|]", "\\\\$0");
				filterText = filterText.replace("*", ".*");
				filterText = filterText.replace("?", ".?");
				
				// CASE_INSENSITIVE lets "abc" match "ABC".
				pattern = Pattern.compile(filterText, Pattern.CASE_INSENSITIVE);
			}
		}

		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (pattern == null) {
				return true;
			}
			
			if (element instanceof AbstractTask) {
				AbstractTask task = (AbstractTask) element;
					// find() matches anywhere in the value, so "12" shows tasks 12, 120 and 312,
					// and a task is shown when either its id or its summary matches.
					if (task.getTaskId() != null
							&& pattern.matcher(task.getTaskId()).find()) {
								return true;
					}
					
					if (task.getSummary() != null
							&& pattern.matcher(task.getSummary()).find()) {
								return true;
					}
			}
			// Elements that are not tasks are hidden whenever a pattern is set.
			return false;
		}
	}

}
