/*
 * Runnable that hands its tracker and context to SessionTracker.processStart; startNamedSession
 * queues it on the tracker's executor.
 */
package app.usage;

import android.content.Context;

final class NamedStartTask implements Runnable {

	final SessionTracker tracker;

	final Context context;

	NamedStartTask(SessionTracker tracker, Context context) {
		this.tracker = tracker;
		this.context = context;
	}

	@Override
	public final void run() {
		SessionTracker.processStart(tracker, context);
	}

}
