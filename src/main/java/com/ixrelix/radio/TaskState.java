package com.ixrelix.radio;

/**
 * State of a background playlist task (store or expander).
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
