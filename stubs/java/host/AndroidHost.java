// Host stand-in: under Robolectric nothing plays Android's activity manager, so this class does its part for the
// app: it starts the activities and services that the app asks for, finishes and destroys the ones that call
// finish(), hands a result back to the screen below, and runs the main looper on real time.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AndroidHost {
    /** The running activities, the top last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private final Set<Activity> resumed = new HashSet<>();
    /** Intents the app started that name no activity of its own (phone call, install, settings). */
    public final List<Intent> external = new ArrayList<>();
    private long lastPump = System.nanoTime();
    private int startId;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity the way the launcher does, and runs the app until it is idle. */
    public Activity launch(Class<? extends Activity> cls) {
        shadowOf(app()).getNextStartedActivity();
        startActivity(new Intent(app(), cls));
        pump();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            list.add(c.get());
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // Implicit intents and unknown classes are only recorded here; Android would resolve
            // them to a matching activity.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            external.add(intent);
            return;
        }
        if (!stack.isEmpty()) {
            pause(stack.get(stack.size() - 1));
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        startIntents.add(intent);
        resumed.add(controller.get());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each start builds a new service, where Android reuses a running one and only calls
            // onStartCommand again.
            Robolectric.buildService(cls, intent).create().startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the app has posted, then the starts and finishes it asked for, until nothing is left. */
    public void pump() {
        boolean busy = true;
        while (busy) {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastPump));
            lastPump = now;
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                startActivity(intent);
                busy = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    finish(i);
                    busy = true;
                }
            }
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Intent startIntent = startIntents.remove(index);
        Activity activity = controller.get();
        boolean wasTop = index == stack.size();
        pause(controller);
        controller.stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            Activity below = top();
            // Results go to the activity below only when data was set, even if it never asked;
            // Android delivers to startActivityForResult callers, data or not.
            if (shadowOf(activity).getResultIntent() != null) {
                shadowOf(below).receiveResult(startIntent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            stack.get(stack.size() - 1).resume();
            resumed.add(below);
        }
    }

    private void pause(ActivityController<? extends Activity> controller) {
        if (resumed.remove(controller.get())) {
            controller.pause();
        }
    }

    /** Pauses the resumed activities, as when the user leaves the app. */
    public void leave() {
        for (ActivityController<? extends Activity> controller : stack) {
            pause(controller);
        }
    }

    /** Pumps until the condition holds; false when it still does not after timeoutMs. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits until the top activity is of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitForTop(Class<T> cls, long timeoutMs) {
        waitFor(() -> cls.isInstance(top()), timeoutMs);
        Activity top = top();
        if (!cls.isInstance(top)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, got " + top);
        }
        return (T) top;
    }
}
