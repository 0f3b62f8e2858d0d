/*
 * The start: stands in for the phone's launcher. Under Robolectric, the host here, it registers
 * the phone's providers (PhoneProviders) with a few rows of the device's data, creates the launcher
 * activity EULAActivity, sets it going and prints what its screen shows. Lines on standard input
 * tap the view whose text they start, as a person would (Accept, Get them, ...).
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldato.toptalktime.EULAActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class PhoneLauncher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(PhoneLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		PhoneProviders.install();
		PhoneProviders.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Alice", "number", "+1 201-555-0123", "contact_id", 1);
		PhoneProviders.put(Uri.parse("content://icc/adn"), "name", "Bob", "number", "212-555-0188");
		PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "2015550123", "type", 2, "duration", 300, "date", 1600000000000L);
		PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "(212) 555-0188", "type", 1, "duration", 60, "date", 1600000100000L);
		PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "-1", "type", 1, "duration", 20, "date", 1600000200000L);
		PhoneProviders.put(Uri.parse("content://sms"), "address", "+12015550123", "type", 1, "date", 1600000300000L);

		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Activity screen = follow(Robolectric.buildActivity(EULAActivity.class).setup().get());
		// Each line read names a view's text to tap, as a person would; the screen is printed after it.
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = ""; line != null; line = input.readLine()) {
			if (!line.isEmpty()) {
				tap(screen.getWindow().getDecorView(), line.trim());
				screen = follow(screen);
			}
			if (screen.isFinishing()) {
				System.out.println(screen.getClass().getSimpleName() + " closed.");
				return;
			}
			System.out.println(screen.getClass().getSimpleName() + ":");
			print(screen.getWindow().getDecorView());
		}
	}

	/** Starts what the screen started, as the phone would: the app's own screens here, others printed. */
	private static Activity follow(Activity screen) throws ClassNotFoundException {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null) {
			return screen;
		}
		// An implicit intent with no component is only printed here and the screen kept, whereas
		// the phone would resolve it and open the matching app.
		if (next.getComponent() == null) {
			System.out.println("Started " + next);
			return screen;
		}
		return follow(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
	}

	private static boolean tap(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + checked + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
