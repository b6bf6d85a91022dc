// Stand-in for the Android support library's ContextCompat, which no registry reachable here
// serves (support-v4 r7 lacks it): only the member this app calls.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	/**
	 * Unlike the support library, this stub does not throw on a null permission.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
