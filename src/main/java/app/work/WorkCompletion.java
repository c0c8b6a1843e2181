/*
 * Runnable that, holding the monitor of worker.q, passes worker.s a new ListenableWorker.a_2.b_2
 * when worker.r is true, and otherwise passes it the future given at construction.
 */
package app.work;

import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import ya.c_2;

public final class WorkCompletion implements Runnable {
	public final ConstraintTrackingWorker worker;
	public final c_2 future;

	public WorkCompletion(ConstraintTrackingWorker constraintTrackingWorker, c_2 future) {
		this.worker = constraintTrackingWorker;
		this.future = future;
	}

	@Override
	public final void run() {
		synchronized (worker.q) {
			if (worker.r) {
				worker.s.h(new ListenableWorker.a_2.b_2());
			} else {
				worker.s.j(future);
			}
		}
	}
}
