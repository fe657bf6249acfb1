// Host stand-in: the README's start. It starts the backend stand-in, then the app in Robolectric from App and
// LaunchActivity as the manifest declares them, and prints each screen the app reaches until the login screen.
package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStub;

import com.cyvitec.crm.activity.LaunchActivity;
import com.cyvitec.crm.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendStub stub = BackendStub.start("stubs/data.json");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        System.out.println("backend stand-in on 127.0.0.1:" + stub.port());
        AndroidHost host = new AndroidHost();
        Activity[] shown = {host.launch(LaunchActivity.class)};
        print(shown[0]);
        host.waitFor(() -> {
            Activity top = host.top();
            if (top != null && top != shown[0]) {
                shown[0] = top;
                print(top);
            }
            return top instanceof LoginActivity || top == null;
        }, 15000);
        stub.stop();
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            texts.append(" [").append(tv.getText().length() > 0 ? tv.getText() : tv.getHint()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
