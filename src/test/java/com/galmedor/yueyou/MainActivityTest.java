/*
 * Drives MainActivity the way the game would and checks what it sends back. RhPlatform answers
 * each SDK call at once through the listener MainActivity registers, and UnityPlayer logs every
 * message to the game under tag "Unity" as Object.Method(arg). The tests assert on ShadowLog by
 * tag: "Unity" holds messages to the game, "Game" and "Game SDK" hold the activity's own logs, and
 * "RhPlatform" holds role reports. Work the activity posts to the main thread runs only when the
 * paused looper is idled, so most tests idle before reading the logs.
 */
package com.galmedor.yueyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.dalsabex.RhToken;
import com.dalsabex.platform.RhListener;
import com.dalsabex.platform.RhPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static List<String> logs(String tag) {
        // Keeps only the message text, in logging order, so tests can compare whole lists.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void idle() {
        // Robolectric's paused main looper holds posted work until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The listener MainActivity gave the SDK stand-in: answers that only the SDK's side can give. */
    private static RhListener sdkListener() {
        // Reads the private field by reflection. It holds the listener MainActivity passed to
        // RhPlatform.init, so tests can deliver SDK answers directly. Each start() replaces it, so
        // call this only after start().
        return ReflectionHelpers.getField(RhPlatform.getInstance(), "listener");
    }

    /** Calls as the game does: from its own thread, by name; then lets the main looper run. */
    private static void callFromGame(Runnable call) throws InterruptedException {
        // A call made from a thread other than main has any main-thread work queued rather than
        // run inline. join waits for the call itself, and idle then runs the queued part.
        Thread game = new Thread(call);
        game.start();
        game.join();
        idle();
    }

    @Test
    public void hostStartSetsWindowFlagsAndInitialisesTheSdk() {
        MainActivity activity = start();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The message keeps its trailing newline, so the match is exact.
        assertTrue(logs("Game SDK").contains("初始化成功\n"));
    }

    @Test
    public void loginSendsUserIdThenToken() {
        MainActivity activity = start();
        activity.DoLogin();
        idle();
        List<String> unity = logs("Unity");
        // Exactly two messages arrive: the uid from RhPlatform's login, then the token. RhPlatform
        // makes the token from a random UUID, so only its shape is checked.
        assertEquals(2, unity.size());
        assertEquals("AppStart.LoginSuccessUserId(" + activity.userId + ")", unity.get(0));
        assertTrue(unity.get(1).matches("AppStart\\.LoginSuccessToken\\(.+\\)"));
    }

    @Test
    public void noSecondLoginWhileLoggedInOrWhileLogoutIsPending() throws Exception {
        MainActivity activity = start();
        activity.DoLogin();
        activity.DoLogin();
        idle();
        // Both calls come before idle, yet only one login reaches the SDK.
        assertEquals(1, logs("Game").stream().filter("Do SDK Login @@@@"::equals).count());

        // The logout runs on another thread and is not idled before the next login, so its
        // main-thread part is still pending. The count staying at 1 shows that a login is refused
        // during that window too.
        Thread game = new Thread(activity::DoLogOut);
        game.start();
        game.join();
        activity.DoLogin();
        idle();
        assertEquals(1, logs("Game").stream().filter("Do SDK Login @@@@"::equals).count());
        // Status 8 is what RhPlatform's logout answers.
        assertTrue(logs("Unity").contains("AppStart.SwitchAccountOrLogout(8)"));
    }

    @Test
    public void loginFailureResetsTheButtonAndCancelIsOnlyLogged() {
        start();
        sdkListener().onLoginResult(5, null, "failed");
        sdkListener().onLoginResult(6, null, "cancelled");
        // The list holds exactly one message: status 5 resets the game's button, while status 6
        // reaches only the Game SDK log.
        assertEquals(Arrays.asList("AppStart.ResetNoPcButton(5)"), logs("Unity"));
        assertTrue(logs("Game SDK").contains("登录取消\n"));
    }

    @Test
    public void logoutClearsTheLoginAndTellsTheGame() throws Exception {
        MainActivity activity = start();
        callFromGame(activity::DoLogin);
        callFromGame(activity::DoLogOut);
        List<String> unity = logs("Unity");
        // Indices 0 and 1 are the first login's uid and token, so 2 and 3 are the logout's
        // messages.
        assertEquals(Arrays.asList("AppStart.ResetLogin()", "AppStart.SwitchAccountOrLogout(8)"), unity.subList(2, 4));
        callFromGame(activity::DoLogin);
        // A second login reaching the SDK shows that the logout cleared the logged-in state.
        assertEquals(2, logs("Game").stream().filter("Do SDK Login @@@@"::equals).count());

        sdkListener().onLogoutResult(9, "failed");
        // The six messages are 2 each from the first login, the logout and the second login.
        // Status 9 adds nothing for the game and only logs a failure.
        assertEquals(6, logs("Unity").size());
        assertTrue(logs("Game SDK").contains("注销失败\n"));
    }

    @Test
    public void logoutAndRoleSelectDoNothingBeforeInit() {
        MainActivity activity = start();
        // Hands the listener a login directly. The calls that follow still leave no DoLogOut log
        // and no RhPlatform report, so they wait on Init rather than on the login.
        sdkListener().onLoginResult(4, new RhToken(7, "user7", "token7"), "login");
        activity.DoLogOut();
        activity.DoSwitchAccount();
        activity.DoRoleSelect(1, 2, "1001", "name", "3", "4", "500", 6, "server");
        idle();
        assertFalse(logs("Game").contains("DoLogOut @@@@"));
        assertTrue(logs("RhPlatform").isEmpty());

        activity.Init();
        activity.DoRoleSelect(1, 2, "1001", "name", "3", "4", "500", 6, "server");
        idle();
        // After Init, the role select reaches RhPlatform, whose log prints RoleInfo's name=value
        // map. The role id 1001 arrives with a role_ prefix.
        assertTrue(logs("RhPlatform").get(0).contains("roleID=role_1001"));
    }

    @Test
    public void switchAccountGoesTheLogoutWayAndSdkSwitchTellsTheGame() throws Exception {
        MainActivity activity = start();
        callFromGame(activity::DoLogin);
        callFromGame(activity::DoSwitchAccount);
        assertEquals(Arrays.asList("AppStart.ResetLogin()", "AppStart.SwitchAccountOrLogout(8)"), logs("Unity").subList(2, 4));

        // Clears the log so the list below starts with the switch answers.
        ShadowLog.clear();
        sdkListener().onSwitchAccount(34, new RhToken(42, "user42", "token42"), "switched");
        sdkListener().onSwitchAccount(35, null, "failed");
        sdkListener().onSwitchAccount(36, null, "cancelled");
        // Exactly three messages arrive, all from status 34 and its token. Statuses 35 and 36 add
        // only Game SDK lines.
        assertEquals(Arrays.asList("AppStart.LoginSuccessUserId(42)", "AppStart.SwitchAccountWithToken(token42)",
                "AppStart.SwitchAccountOrLogout(34)"), logs("Unity"));
        assertTrue(logs("Game SDK").containsAll(Arrays.asList("切换账号失败\n", "切换账号取消\n")));
    }

    @Test
    public void roleReportsGoToTheSdkWithThePrefixedRoleId() {
        MainActivity activity = start();
        activity.DoCreateRole("11", "name", "1", "2", "300", 4, "server");
        activity.DoRoleLevelUp(5, "12", "name", "2", "2", "400", 4, "server");
        idle();
        List<String> sdk = logs("RhPlatform");
        assertTrue(sdk.get(0).startsWith("createNewRole ") && sdk.get(0).contains("roleID=role_11"));
        assertTrue(sdk.get(1).startsWith("roleLevelUp ") && sdk.get(1).contains("roleID=role_12"));
        // The level-up's first argument, 5, is reported as roleCreateTime.
        assertTrue(sdk.get(1).contains("roleCreateTime=5") && sdk.get(1).contains("moneyNum=100"));
    }

    @Test
    public void payIsUnpaidUnlessTheSdkIsSetToPaid() {
        MainActivity activity = start();
        activity.DoPay(6f, "p1", "gems", "role", "order1", 3, "name", "1", "server");
        idle();
        // RhPlatform answers 11 while paid is false. Its message is PayParams' name=value string,
        // so cpOrderId=order1 ties the failure to this order.
        assertTrue(logs("Game SDK").stream().anyMatch(m -> m.startsWith("支付失败\n") && m.contains("cpOrderId=order1")));

        // With paid set, RhPlatform answers 10. The finally restores false even if the call
        // throws, so later calls to the singleton are unpaid again.
        ReflectionHelpers.setField(RhPlatform.getInstance(), "paid", true);
        try {
            activity.DoPay(6f, "p1", "gems", "role", "order2", 3, "name", "1", "server");
            idle();
        } finally {
            ReflectionHelpers.setField(RhPlatform.getInstance(), "paid", false);
        }
        assertTrue(logs("Game SDK").stream().anyMatch(m -> m.startsWith("支付成功\n") && m.contains("cpOrderId=order2")));
        // A cancel is only logged, not sent to the game.
        sdkListener().onPayResult(33, "cancelled");
        assertTrue(logs("Game SDK").contains("支付取消\n"));
    }

    @Test
    public void exitSendsOneForFortyTwoAndTwoForForty() {
        MainActivity activity = start();
        activity.DoExit();
        idle();
        sdkListener().onSdkExit(40, "exit");
        sdkListener().onSdkExit(41, "other");
        // DoExit gets 42 from RhPlatform.exit and sends 1. Status 40, given directly, sends 2.
        // Status 41 sends nothing, since the list holds exactly two.
        assertEquals(Arrays.asList("AppStart.ExitGame(1)", "AppStart.ExitGame(2)"), logs("Unity"));
    }

    @Test
    public void memoryIsReportedInKilobytes() throws Exception {
        MainActivity activity = start();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 2147483648 bytes / 1024 = 2097152, the kilobytes expected in GetMemAvail.
        info.availMem = 2147483648L;
        info.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // GetMemory is not public, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(activity, "GetMemory");
        String total;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The expected total is the second field of the first line of /proc/meminfo on the
            // machine running the test. Linux gives that line in kB.
            total = reader.readLine().split("\\s+")[1];
        }
        assertEquals(Arrays.asList("AppStart.GetMemAvail(2097152)", "AppStart.GetMemIsLow(true)",
                "AppStart.GetMemAll(" + total + ")"), logs("Unity"));
    }

    @Test
    public void batteryComesFromTheBatteryBroadcast() {
        MainActivity activity = start();
        // The broadcast is delivered when the looper idles. The level and scale are expected back
        // exactly as sent, unscaled.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        idle();
        assertEquals(45, activity.getBatteryLevel());
        assertEquals(100, activity.getBatteryScale());
    }

    @Test
    public void configLineFromTheHost() throws Exception {
        assertEquals("127.0.0.1|field2|field3|field4|com.galmedor.yueyou", start().GetConfigString());
    }

    @Test
    public void restartSetsAnAlarmForMainActivityThenEndsTheProcess() {
        MainActivity activity = start();
        SecurityManager previous = System.getSecurityManager();
        // Lets every permission through, so the old manager can be set back. It also turns
        // System.exit into a SecurityException that names the status, so the exit inside
        // ReStartApp is caught instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        long before = System.currentTimeMillis();
        try {
            activity.ReStartApp();
            fail("ReStartApp did not end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm must fire 100 ms after a time taken during the call, which puts it between
        // before + 100 and the current time + 100.
        assertTrue(alarm.triggerAtTime >= before + 100 && alarm.triggerAtTime <= System.currentTimeMillis() + 100);
        // The saved intent inside the PendingIntent shows that the alarm relaunches MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emulatorIsTheFixedDeviceIdOrTheSdkModel() {
        MainActivity activity = start();
        // With no phone permission granted and the default model, the result is false.
        assertFalse(activity.isEmulator());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("000000000000000");
        // The fixed device id alone makes it true. With another id, the google_sdk model alone
        // makes it true.
        assertTrue(activity.isEmulator());
        shadowOf(telephony).setDeviceId("123456789012345");
        ShadowBuild.setModel("google_sdk");
        assertTrue(activity.isEmulator());
    }

    @Test
    public void firstRunIsTrueOnce() {
        MainActivity activity = start();
        assertTrue(activity.isFirstRun());
        // The first call itself records the run, so every later call gives false.
        assertFalse(activity.isFirstRun());
    }
}
