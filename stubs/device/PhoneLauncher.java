/*
 * The start: stands in for the phone's launcher. Under Robolectric, the host here, it registers
 * the phone's providers (PhoneProviders) with a few rows of the device's data, creates the launcher
 * activity EULAActivity, sets it going and prints what its screen shows.
 */
package device;

import android.app.Activity;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldato.toptalktime.EULAActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(PhoneLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		PhoneProviders.install();
		PhoneProviders.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Alice", "number", "+1 201-555-0123", "contact_id", 1);
		PhoneProviders.put(Uri.parse("content://icc/adn"), "name", "Bob", "number", "212-555-0188");
		PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "2015550123", "type", 2, "duration", 300, "date", 1600000000000L);
		PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "(212) 555-0188", "type", 1, "duration", 60, "date", 1600000100000L);
		PhoneProviders.put(CallLog.Calls.CONTENT_URI, "number", "-1", "type", 1, "duration", 20, "date", 1600000200000L);
		PhoneProviders.put(Uri.parse("content://sms"), "address", "+12015550123", "type", 1, "date", 1600000300000L);

		Activity activity = Robolectric.buildActivity(EULAActivity.class).setup().get();
		System.out.println(activity.getClass().getSimpleName() + " started:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
