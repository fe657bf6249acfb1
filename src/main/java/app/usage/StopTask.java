/*
 * Runnable that hands its tracker and context to SessionTracker.processStop; endSession queues it
 * on the executor.
 */
package app.usage;

import android.content.Context;

final class StopTask implements Runnable {

	final SessionTracker tracker;

	final Context context;

	StopTask(SessionTracker tracker, Context context) {
		this.tracker = tracker;
		this.context = context;
	}

	@Override
	public final void run() {
		SessionTracker.processStop(tracker, context);
	}

}
