package com.torbevo.monster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dravitia.pet.pet_android;
import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAccountLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;

// Plays the Android host for the launcher and the tests: the device, the platform stand-in behind the proxy,
// the looper, and the activities the app starts.
public class Host {

	/**
	 * There is one PlatformServer per class loader, started the first time it is asked for and
	 * kept for every later test.
	 */
	public static PlatformServer server;
	private static HttpServer answering;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// the platform stand-in, reached through the JVM's proxy settings (which a test class of another graphics mode,
	// and so of another class loader with its own stand-in, may have pointed elsewhere)
	public static PlatformServer platform() {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = PlatformServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		return server;
	}

	// points the proxy at a server that answers every request with the given body, until the stand-in is back
	public static void answer(String body) throws IOException {
		// Loopback only, a free port, and the default backlog.
		answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path gets status 200 and the same body.
		answering.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		answering.start();
		// Only the port changes, because http.proxyHost already points at 127.0.0.1.
		System.setProperty("http.proxyPort", "" + answering.getAddress().getPort());
	}

	// the platform stand-in answers again
	public static void platformAgain() {
		// Without a running answer server this only repoints the port.
		if (answering != null) {
			answering.stop(0);
			answering = null;
		}
		System.setProperty("http.proxyPort", "" + platform().port());
	}

	// what a device gives the app: an ANDROID_ID, the manifest's permissions, an SD card, a signed package,
	// a Wi-Fi network and Google Play's billing service; and each test is a new process of the app
	public static void device() throws Exception {
		Application app = app();
		// The reset comes first, so the SDK singleton never keeps the previous test's context.
		newProcess();
		wifi();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the package one signature, so code that reads the package's signatures finds one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820122") };
		// A bind to billing resolves to InAppBillingService in com.android.vending, which returns
		// the binder from its onBind.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo billing = new ResolveInfo();
		billing.serviceInfo = new ServiceInfo();
		billing.serviceInfo.packageName = "com.android.vending";
		billing.serviceInfo.name = InAppBillingService.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, billing);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", billing.serviceInfo.name),
				Robolectric.setupService(InAppBillingService.class).onBind(bind));
	}

	// statics outlive Robolectric's application: the SDK's singleton (which keeps the first context it was given),
	// the ad helper and the Facebook session start over, as in a new process
	public static void newProcess() throws Exception {
		// These names must match the SDK's private static fields. If a field is renamed,
		// ReflectionHelpers throws.
		ReflectionHelpers.setStaticField(VelritoBasePlatform.class, "isInitPlatform", false);
		ReflectionHelpers.setStaticField(VelritoBasePlatform.class, "mPlatform", null);
		ReflectionHelpers.setStaticField(VelritoAdUtil.class, "velritoAdUtil", null);
		Session.setActiveSession(null);
	}

	// a connected Wi-Fi network with its type name, as a device reports it (Robolectric's default network has none)
	public static void wifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// mTypeName is private. It is set by reflection so that getTypeName() returns "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible. The idle then runs
		// what those steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller.get();
	}

	// builds the next activity the app started, or null when it started none
	@SuppressWarnings("unchecked")
	public static Activity follow() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// An implicit intent, such as a URL view, has no class to build.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// lets the given time pass on the main looper's clock (delayed posts)
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// the player leaves the activity (home key) for the given time on the looper's clock, then comes back to it
	public static void away(Activity activity, long millis) {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// Pause then stop, and later restart, start and resume, in the order a real device calls
		// them.
		in.callActivityOnPause(activity);
		in.callActivityOnStop(activity);
		later(millis);
		in.callActivityOnRestart(activity);
		in.callActivityOnStart(activity);
		in.callActivityOnResume(activity);
		idle();
	}

	// runs the main looper until the condition holds (answers come from other threads), at most ten seconds; the
	// looper's clock goes on with the time waited
	public static boolean idle(BooleanSupplier until) throws InterruptedException {
		// 1000 rounds of 10 ms each make about ten seconds.
		for (int i = 0; i < 1000; i++) {
			idle();
			if (until.getAsBoolean()) {
				return true;
			}
			// The real sleep lets background threads answer. The clock step lets delayed posts
			// come due.
			Thread.sleep(10);
			later(10);
		}
		return false;
	}

	// builds the activity of the given class the app started (skipping others), or null when it started none
	public static <T extends Activity> T opened(Class<T> cls) {
		Intent intent;
		// Intents for other classes are taken off the queue and lost.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return start(cls, intent);
			}
		}
		return null;
	}

	// the game asks for a login (after the launcher image's stay) and the player logs in from the login screen:
	// "guest" (confirming its dialogs), "facebook" (a new player) or "demo" (the seeded account)
	public static void login(String who) throws Exception {
		// Only a login after the calls already heard counts.
		int before = count("onSdkLoginSuccess");
		pet_android.sdkLogin();
		// 3200 ms covers the launcher image's stay before the login screen opens.
		later(3200);
		Activity screen = opened(VelritoLoginActivity.class);
		if (who.equals("guest")) {
			view(screen, "eff_guest_login_layout").performClick();
		} else if (who.equals("facebook")) {
			// A new Facebook user id every time, so the login makes a new player.
			System.setProperty("facebook.user.id", "fb" + System.nanoTime());
			Session.setActiveSession(null);
			view(screen, "eff_fb_login_layout").performClick();
		} else {
			view(screen, "eff_account_login").performClick();
			Activity account = opened(VelritoAccountLoginActivity.class);
			type(account, "eff_login_username_input", "demo");
			type(account, "eff_login_password_input", "demo123");
			view(account, "eff_login_button").performClick();
		}
		boolean in = idle(() -> {
			AlertDialog dialog = dialog();
			// Any showing dialog is confirmed on every round, for the guest's picture dialogs.
			if (dialog != null && dialog.isShowing()) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			return count("onSdkLoginSuccess") > before;
		});
		if (!in) {
			throw new AssertionError(who + " did not log in");
		}
	}

	// the game starts, the player logs in and the game submits its role, as its scripts do before pay and feedback
	public static void play(String who) throws Exception {
		start(pet_android.class);
		shadowOf(app()).clearNextStartedActivities();
		login(who);
		pet_android.submitRoleInfo(7, "Hero Ann", 12, 0, 1, "", "Meadow", 1);
	}

	// the guest fills in the opened bind screen with a new account and submits it; the game hears the bind
	public static void bind(Activity screen) throws Exception {
		// The name is "pet" plus at most eight digits.
		type(screen, "eff_bind_input_name", "pet" + System.nanoTime() % 100000000);
		type(screen, "eff_bind_input_pw", "secret12");
		type(screen, "eff_bind_input_conpw", "secret12");
		view(screen, "eff_bind_submit").performClick();
		if (!idle(() -> lua().contains("onVisitorBindSuccess()"))) {
			throw new AssertionError("no bind");
		}
	}

	public static void type(Activity screen, String id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	// how often the game's Lua function was called
	public static int count(String function) {
		int n = 0;
		for (String call : lua()) {
			// Matching "name(" keeps a function whose name merely starts the same way from being
			// counted.
			if (call.startsWith(function + "(")) {
				n++;
			}
		}
		return n;
	}

	// the game's Lua functions called so far, as "name(arg)"
	public static List<String> lua() {
		List<String> calls = new ArrayList<String>();
		// Each message under this tag is one Lua call.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			calls.add(item.msg);
		}
		return calls;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String string(String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
	}

	public static <V extends View> V view(Activity activity, String id) {
		return activity.findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName()));
	}

	// the texts a screen shows
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view's children are skipped with it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
