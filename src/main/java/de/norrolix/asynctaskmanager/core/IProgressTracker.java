/*
 * Receives text progress messages and a completion call without data.
 */
package de.norrolix.asynctaskmanager.core;

public interface IProgressTracker {
    public void onProgress(String message);

    public void onComplete();
}
