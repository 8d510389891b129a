package de.norrolix.asynctaskmanager.core;

/**
 * 
 * OnTaskCompleteListener invoked when task is complete
 * 
 */
public interface OnTaskCompleteListener {
	/**
	 * called when task is complete
	 * 
	 * @param task
	 *            the completed task
	 */
	void onTaskComplete(Task task);
}
