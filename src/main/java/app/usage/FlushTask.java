/*
 * Runnable that hands its tracker and context to SessionTracker.processStop; saveCurrentSession
 * queues it on the executor.
 */
package app.usage;

import android.content.Context;

final class FlushTask implements Runnable {

	final SessionTracker tracker;

	final Context context;

	FlushTask(SessionTracker tracker, Context ctx) {
		this.tracker = tracker;
		this.context = ctx;
	}

	@Override
	public final void run() {
		SessionTracker.processStop(tracker, context);
	}

}
