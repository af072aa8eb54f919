/*
 * One static, process-wide int that any class can read or write, with no synchronisation.
 */
package shared;

/** The drum set's recordings tab, as the drum set last set it. */
public class SharedState {
    public static int recordingTab;
}
