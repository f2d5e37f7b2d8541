/*
 * Hosts the Unity game and connects it to the RhPlatform SDK. onCreate sets window flags, starts
 * battery tracking, registers one RhListener through initSDK, and then forwards each lifecycle
 * event to the SDK. Public Do* methods build RoleInfo or PayParams and post SDK calls to the UI
 * thread. The listener reports results back by UnitySendMessage to the AppStart object. The flags
 * bInit, isloggedin and islogouting are shared by both sides and decide which requests go out.
 * Helpers also report memory and battery, read a config line, check first run or emulator, and
 * relaunch the app.
 */
package com.galmedor.yueyou;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalsabex.PayParams;
import com.dalsabex.RhToken;
import com.dalsabex.data.RoleInfo;
import com.dalsabex.platform.RhListener;
import com.dalsabex.platform.RhPlatform;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class MainActivity extends UnityPlayerActivity
{

    /**
     * Static handle set in onCreate to the newest instance, so code without a reference can still
     * reach the activity; it is never cleared.
     */
    public static MainActivity instanceMainActivity = null;

    @Override
	protected void onCreate(Bundle savedInstanceState)
    { 

       super.onCreate(savedInstanceState);

       Log.d("Game","onCreate@@@");

       // setFlags with the same value as flag and mask turns each bit on without touching other
       // window flags; keep-screen-on stops the display dimming during play.
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
       instanceMainActivity=this;
       // The application context is kept rather than the activity because ReStartApp hands it to a
       // PendingIntent and AlarmManager that must outlive this activity; isEmulator uses it too.
       ctx = UnityPlayer.currentActivity.getApplicationContext();
       registerBatteryReceiver();
       // Every Do* runnable passes this field to the SDK, so it must be set before any of them can
       // run.
       activity=this;

       // The listener is registered before the SDK receives onCreate, so callbacks raised during
       // that call already have a receiver.
       initSDK();
       RhPlatform.getInstance().onCreate(this);
    }

    /**
     * Battery changes are sticky broadcasts, so registering also delivers the current state; until
     * a broadcast arrives both fields stay 0. The receiver stays registered for the life of the
     * activity.
     */
    private void registerBatteryReceiver() {
        BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // Missing extras fall back to 0. Level is a fraction of scale: level 45 with
                    // scale 100 means 45 percent, so a reader must divide and guard against a
                    // scale of 0.
                    batteryLevel = intent.getIntExtra("level", 0);
                    batteryScale = intent.getIntExtra("scale", 0);
                }
            }
        };
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Returns the last raw value seen by the receiver, not a percentage; pair it with
     * getBatteryScale.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryScale() {
        return batteryScale;
    }


    private void initSDK(){
        // One listener handles every asynchronous SDK result. Each branch logs through showMsg
        // and, where Unity must react, sends a string to the AppStart object; status codes that
        // match no branch are ignored.
        RhPlatform.getInstance().init(MainActivity.this, new RhListener() {

            @Override
            public void onInitResult(int status, String msg) {
                if(status == 1) {
                    showMsg("初始化成功" + "\n");
                }else if(status == 2)
                {
                    showMsg("初始化失败" + "\n");
                }
            }

            @Override
            public void onLoginResult(int status, RhToken token, String msg) {
                // Only this branch sets isloggedin, which stops DoLogin from issuing new logins
                // and lets DoLogOut and DoSwitchAccount proceed.
                if(status == 4){
                    showMsg("登录成功" + "\n" + token + "\n");
                    String sdktoken = token.getToken();
                    long sdkuserID = token.getDalsaBexUid();
                    String sdkusername = token.getUsername();
                    String str_userid = String.valueOf(sdkuserID);
                    Log.d("Game", String.format("SDK uid:%s", str_userid));
                    Log.d("Game", String.format("SDK user name:%s", sdkusername));
                    Log.d("Game", "SDK token received");

                    isloggedin = true;
                    userId = sdkuserID;

                    // UnitySendMessage takes an object name, a method name and one string, so the
                    // uid goes as decimal text: uid 1001 arrives as "1001". The id is sent before
                    // the token as two separate messages.
                    UnityPlayer.UnitySendMessage("AppStart", "LoginSuccessUserId", str_userid);
                    UnityPlayer.UnitySendMessage("AppStart", "LoginSuccessToken", sdktoken);

                }else if(status == 5) {
                    showMsg("登录失败" + "\n");
                    Log.d("Game", "Sdk login failed@@@@");

                    // The failure status itself becomes the message, so Unity receives "5".
                    String msgStr=String.valueOf(status);

                    UnityPlayer.UnitySendMessage("AppStart", "ResetNoPcButton", msgStr);
                }else if(status == 6) {
                    showMsg("登录取消" + "\n");
                }
            }

            @Override
            public void onSwitchAccount(int status, RhToken token, String msg)
            {
                // Sends the new uid and token the same way as a login, then "34" to
                // SwitchAccountOrLogout; isloggedin and userId are left unchanged here.
                if(status == 34){
                    showMsg("切换账号成功" + "\n" + token + "\n");
                    String sdktoken = token.getToken();
                    long sdkuserID = token.getDalsaBexUid();
                    String sdkusername = token.getUsername();
                    String str_userid = String.valueOf(sdkuserID);

                    UnityPlayer.UnitySendMessage("AppStart", "LoginSuccessUserId", str_userid);
                    UnityPlayer.UnitySendMessage("AppStart", "SwitchAccountWithToken", sdktoken);
                    String msgStr=String.valueOf(status);

                    UnityPlayer.UnitySendMessage("AppStart", "SwitchAccountOrLogout", msgStr);
                }else if(status == 35) {
                    showMsg("切换账号失败" + "\n");
                }else if(status == 36) {
                    showMsg("切换账号取消" + "\n");
                }


            }

            @Override
            public void onLogoutResult(int status, String msg) {
                // Clearing both flags here is what lets DoLogin start a new login; if this status
                // never follows a logout request, islogouting stays true and DoLogin does nothing.
                if (status == 8) {
                    showMsg("注销成功" + "\n");
                    isloggedin=false;
                    islogouting=false;
                    String msgStr=String.valueOf(status);
                    UnityPlayer.UnitySendMessage("AppStart", "ResetLogin", "");
                    // The same Unity method gets "8" here and "34" after an account switch, which
                    // is how the receiver tells the two apart.
                    UnityPlayer.UnitySendMessage("AppStart", "SwitchAccountOrLogout", msgStr);
                } else if (status == 9) {
                    showMsg("注销失败" + "\n");
                }
            }

            @Override
            public void onPayResult(int status, String msg) {
                // Pay outcomes are only logged; nothing is sent to Unity from this callback.
                if (status == 10) {
                    showMsg("支付成功" + "\n" + msg + "\n");
                } else if (status == 11) {
                    showMsg("支付失败" + "\n" + msg + "\n");
                } else if(status == 33) {
                    showMsg("支付取消" + "\n");
                }
            }

            @Override
            public void onSdkExit(int status, String msg)
            {
                showMsg("退出" + "\n" + msg + "\n");
                String msgStr="";
                // Status 42 is passed on as "1" and status 40 as "2"; any other exit status is
                // only logged and ExitGame is not called.
                if(status == 42)
                {
                    msgStr = "1";
                    UnityPlayer.UnitySendMessage("AppStart", "ExitGame",msgStr);
                }
                else if(status == 40)
                {
                    msgStr = "2";
                    UnityPlayer.UnitySendMessage("AppStart", "ExitGame",msgStr);
                }
            }
        });
    }

    private void showMsg(String msg){
        Log.d("Game SDK",msg);
    }

    /**
     * Each lifecycle override calls super first and then forwards the same event to the SDK, so
     * the SDK sees every state change the activity gets.
     */
    public void onStart() {
        super.onStart();
        showMsg("onStart");
        RhPlatform.getInstance().onStart(this);
    }

    public void onPause() {
        super.onPause();
        showMsg("onPause");
        RhPlatform.getInstance().onPause(this);
    }

    public void onResume() {
        super.onResume();
        showMsg("onResume");
        RhPlatform.getInstance().onResume(this);
    }

    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        showMsg("onNewIntent");
        RhPlatform.getInstance().onNewIntent(this, newIntent);
    }

    /**
     * Results of activities started from this one come back here and are passed to the SDK
     * unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RhPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }





    public void onStop() {
        super.onStop();
        RhPlatform.getInstance().onStop(this);
    }

    public void onDestroy() {
        super.onDestroy();
        RhPlatform.getInstance().onDestroy(this);
    }

    public void onRestart() {
        super.onRestart();
        RhPlatform.getInstance().onRestart(this);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RhPlatform.getInstance().onConfigurationChanged(this, newConfig);
    }

    /**
     * Permission results are forwarded to the SDK unchanged after the base class has handled them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RhPlatform.getInstance().onRequestPermissionResult(this,requestCode,permissions,grantResults);
    }



    /**
     * Written by the battery receiver and read by the getters; both start at 0.
     */
    private int batteryLevel = 0;
    private int batteryScale = 0;
    private Context ctx = null;
    private EditText edtMsg;
    private EditText edtAmount;
    /**
     * Set only by Init's posted runnable, so it becomes true some time after Init returns, not at
     * once.
     */
    private volatile boolean bInit = false;
    private Activity activity;
    public String userToken = "";
    public long userId;

    /**
     * Becomes true on login status 4 and false on logout status 8.
     */
    private volatile boolean isloggedin = false;
    /**
     * Set when a logout request goes out and cleared only by logout status 8; while it is true,
     * DoLogin sends no request.
     */
    private volatile boolean islogouting = false;

    /**
     * Behaves exactly like DoLogOut; the switch is completed by the logout callback, which tells
     * Unity through SwitchAccountOrLogout. Nothing happens before Init has run or while no login
     * is recorded.
     */
    public void DoSwitchAccount()
    {
        if (bInit)
        {
            Log.d("Game", "[SwitchAccount@@@]");
            if (isloggedin)
            {
                // Set before the runnable is posted, so a DoLogin call arriving in between already
                // sees the logout in progress.
                islogouting = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RhPlatform.getInstance().logout(activity);
                        Log.d("Game", "DoLogOut @@@@");
                    }
                });

            }
        }
    }


    static int DLL_VERSION = 0;

    /**
     * The flag is set from a posted runnable, so a caller on another thread cannot rely on bInit
     * being true when this returns.
     */
    public void Init()
    {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                bInit = true;


            }
        });
    }

    public void DoLogin()
    {
        // Init only queues the flag change, and DoLogin goes on to log in without checking bInit
        // again.
        if(!bInit)
        {
            Init();
        }
        // Skips the request while a login is recorded or a logout is pending, so repeated calls do
        // not start several login flows.
        if(!isloggedin&&!islogouting)
        {

            Log.d("Game", "DoLogin @@@@");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Game", "Do SDK Login @@@@");
                    RhPlatform.getInstance().login(activity);

                }
            });
        }
    }


    public void DoLogOut()
    {
        if(bInit)
        {
            if(isloggedin)
            {
                islogouting = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RhPlatform.getInstance().logout(activity);
                        Log.d("Game", "DoLogOut @@@@");
                    }
                });

            }


        }
    }

    /**
     * Reports nothing unless bInit is set. The times are passed through as given, and the party,
     * friend, VIP and money fields get fixed default values.
     */
    public void DoRoleSelect(int roleEstablishTime,int levelUpTime,String serverUserId,String roleName,String playerLevel,String playerClass,String fightValue,int serverID,String serverName)
    {
        if(bInit) {
            final RoleInfo rinfo = new RoleInfo();

            rinfo.setRoleCreateTime(roleEstablishTime); // 角色创建时间
            rinfo.setRoleLevelUpTime(levelUpTime); // 角色升级时间
            // The SDK sees role IDs with a "role_" prefix: server user id "1001" becomes
            // "role_1001". DoCreateRole and DoRoleLevelUp build the same form.
            rinfo.setRoleID("role_"+serverUserId);       // 角色编号
            rinfo.setRoleName(roleName);      // 角色姓名
            rinfo.setRoleLevel(playerLevel);         // 角色等级
            rinfo.setProfessionID(playerClass);      // 职业编号
            rinfo.setProfessionName("");    // 职业名称
            rinfo.setPower(fightValue);             // 战力
            rinfo.setServerID(serverID);         // 所在的服务器编号
            rinfo.setServerName(serverName);    // 所在的服务器名称
            rinfo.setVip("0");              // VIP等级

            rinfo.setRoleGender(0);

            rinfo.setPartyID("0");         // 家族编号
            rinfo.setPartyName("");       // 家族名称
            rinfo.setPartyRoleId("0");       // 家族角色编号
            rinfo.setPartyRoleName("");     // 家族角色名字
            rinfo.setPartyMasterID("0");     // 族长编号
            rinfo.setPartyMasterName("");   // 族长名称
            rinfo.setFriendList("无");        // 好友账号列表
            rinfo.setMoneyNum(0);         // 当前货币数量

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Game", "DoRoleSelect @@@@");
                    RhPlatform.getInstance().enterGame(activity,rinfo);
                }
            });
        }
    }

    /**
     * Unlike DoRoleSelect, this does not check bInit, and it stamps both the creation and the
     * level-up time with the current time.
     */
    public void DoCreateRole(String roleId,String playerName,String roleLevel,String roleClass,String fightValue,int serverId,String serverName)
    {
        final RoleInfo rinfo = new RoleInfo();

        // Dividing milliseconds by 1000 truncates to whole seconds: 1234567 ms becomes 1234.
        rinfo.setRoleCreateTime(System.currentTimeMillis() / 1000); 		// 角色创建时间
        rinfo.setRoleLevelUpTime(System.currentTimeMillis() / 1000); 	// 角色升级时间
        rinfo.setRoleID("role_"+roleId);       // 角色编号
        rinfo.setRoleName(playerName);      // 角色姓名
        rinfo.setRoleLevel(roleLevel);         // 角色等级
        rinfo.setProfessionID(roleClass);      // 职业编号
        rinfo.setPower(fightValue);             // 战力
        rinfo.setServerID(serverId);         // 所在的服务器编号
        rinfo.setServerName(serverName);    	// 所在的服务器名称
        rinfo.setVip("0");              // VIP等级

        rinfo.setRoleGender(0);

        rinfo.setProfessionName("");    // 职业名称
        rinfo.setPartyID("0");         // 家族编号
        rinfo.setPartyName("");       // 家族名称
        rinfo.setPartyRoleId("0");       // 家族角色编号
        rinfo.setPartyRoleName("");     // 家族角色名字
        rinfo.setPartyMasterID("0");     // 族长编号
        rinfo.setPartyMasterName("");   // 族长名称
        rinfo.setFriendList("无");        // 好友账号列表
        rinfo.setMoneyNum(0);         // 当前货币数量

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Game", "DoCreateRole @@@@");
                RhPlatform.getInstance().createNewRole(activity,rinfo);
            }
        });
    }

    /**
     * Does not check bInit; keeps the given creation time but stamps the level-up with the current
     * time in seconds.
     */
    public void DoRoleLevelUp(int roleEstablishTime,String serverUserId,String roleName,String playerLevel,String playerClass,String fightValue,int serverID,String serverName)
    {
        final RoleInfo rinfo = new RoleInfo();

        rinfo.setRoleCreateTime(roleEstablishTime); // 角色创建时间
        rinfo.setRoleLevelUpTime(System.currentTimeMillis()/1000); // 角色升级时间
        rinfo.setRoleID("role_"+serverUserId);       // 角色编号
        rinfo.setRoleName(roleName);      // 角色姓名
        rinfo.setRoleLevel(playerLevel);         // 角色等级
        rinfo.setProfessionID(playerClass);      // 职业编号
        rinfo.setPower(fightValue);             // 战力
        rinfo.setServerID(serverID);         // 所在的服务器编号
        rinfo.setServerName(serverName);    // 所在的服务器名称

        rinfo.setProfessionName("");    // 职业名称

        rinfo.setVip("0");              // VIP等级

        rinfo.setRoleGender(0);

        rinfo.setPartyID("0");         // 家族编号
        rinfo.setPartyName("");       // 家族名称
        rinfo.setPartyRoleId("0");       // 家族角色编号
        rinfo.setPartyRoleName("");     // 家族角色名字
        rinfo.setPartyMasterID("0");     // 族长编号
        rinfo.setPartyMasterName("");   // 族长名称
        rinfo.setFriendList("无");        // 好友账号列表
        rinfo.setMoneyNum(100);         // 当前货币数量

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Game", "DoRoleLevelUp @@@@");
                RhPlatform.getInstance().roleLevelUp(activity,rinfo);
            }
        });

    }

    /**
     * Runs whatever the bInit or login state; the outcome arrives only in onPayResult, which just
     * logs it.
     */
    public void DoPay(float _price, final String _productId, final String _productDesc, final String _roleGuid,final String _gameOrder,int roleLevel,String playerName,String serverId,String serverName)
    {
        // %f prints six decimals, so a price of 6 is logged as 6.000000.
        Log.d("Game", String.format("[pay]:_price:%f, roleGuid:%s, productId:%s, productDesc:%s, orderId:%s", _price, _roleGuid, _productId, _productDesc, _gameOrder));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PayParams params = new PayParams();

                // Each order is one unit; amount and price both take the given price, and the
                // description also serves as the product name.
                params.setCount(1);

                params.setAmount(_price); // 实付
                params.setPrice(_price); // 花费
                params.setCoinNum(0); // 要兑换的游戏币数量
                params.setProductId(_productId);
                params.setProductName(_productDesc);
                params.setProductDesc(_productDesc);


                params.setRoleId(_roleGuid);
                params.setRoleLevel(roleLevel);
                params.setRoleName(playerName);
                params.setServerId(serverId);
                params.setServerName(serverName);
                params.setCpOrderId(_gameOrder);//cp订单号
                params.setExtension("");//扩展字段
                params.setVip("0");
                RhPlatform.getInstance().pay(activity, params);
            }
        });
    }


    /**
     * The SDK answers through onSdkExit, which decides whether Unity receives ExitGame.
     */
    public  void DoExit()
    {
        Log.d("Game","DoExit@@@");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                RhPlatform.getInstance().exit(activity);
            }
        });


    }

    /**
     * Sends three values to Unity in order: available memory, the low-memory flag as "true" or
     * "false", and total memory from /proc/meminfo.
     */
    private void GetMemory()
    {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        //得到系统可用内存，保存在MemoryInfo对象上
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // The result is in kilobytes: 2147483648 bytes becomes 2097152.
        long availableKilobytes = outInfo.availMem >> 10; // 》》位有右移动的意思，右移十位相当于除以2的十次方
        String availMemStr = String.valueOf(availableKilobytes);
        UnityPlayer.UnitySendMessage("AppStart", "GetMemAvail", availMemStr);

        String lowMemStr=String.valueOf(outInfo.lowMemory);
        UnityPlayer.UnitySendMessage("AppStart", "GetMemIsLow", lowMemStr);

        String totalMemStr = getTotalMemory();
        UnityPlayer.UnitySendMessage("AppStart", "GetMemAll", totalMemStr);
    }

    // 读取 /proc/meminfo 第一行中的系统总内存值
    private String getTotalMemory()
    {
        // The first line has the form "MemTotal: 3891204 kB"; splitting on runs of whitespace
        // gives "MemTotal:", "3891204" and "kB", and index 1 is the size in kilobytes.
        String filePath = "/proc/meminfo";
        long totalMemorySize = 0;
        String separator = "\\s+";
        try
        {
            FileReader fr = new FileReader(filePath);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            String totalMemoryLine = localBufferedReader.readLine();
            String[] totalMemoryParts = totalMemoryLine.split(separator);
            totalMemorySize = Integer.parseInt(totalMemoryParts[1]);
            localBufferedReader.close();
        }
        catch (IOException localIOException)
        {
        }
        // After an IOException the size stays 0 and "0" is returned; a missing line or a
        // non-numeric field throws instead, since only IOException is caught.
        return Long.toString(totalMemorySize);
    }


    /**
     * The checked exception can come only from looking up this app's own package info.
     */
    public String GetConfigString() throws  PackageManager.NameNotFoundException
    {
        // Reads only the first line of raw resource a, decoded as GBK text.
        InputStream is=getResources().openRawResource(R.raw.a);

        InputStreamReader isr=null;
        try {
            // GBK is a charset Java supports, so this catch is not expected to run; if it did, isr
            // would stay null and the reader below would be built on null.
            isr=new InputStreamReader(is,"gbk");
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }
        BufferedReader br=new  BufferedReader(isr);
        String line="";
        try {
            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
            String pkgName=pi.packageName;
            // An empty resource makes readLine return null, and that null is what the method
            // returns.
            line = br.readLine();

            if(line!=null)
            {
                // 用当前包名替换第五个字段
                String  fields[]=line.split("[|]");
                // The split pattern is the character class [|] because a bare | is regex
                // alternation. A line with fewer than five fields is rejoined unchanged.
                if(fields.length>=5)
                {
                    fields[4]=pkgName;
                }

                line="";
                // Rejoins with | between fields but not after the last: "a|b|c|d|e|f" becomes
                // "a|b|c|d|" plus the package name plus "|f". split drops trailing empty fields,
                // so "a|b|c|d|e||" comes back as "a|b|c|d|" plus the package name, with no
                // trailing separators.
                for(int i=0;i<fields.length;i++)
                {

                    line= line + fields[i];
                    if(i != fields.length-1)
                    {
                        line= line + "|";
                    }

                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After an IOException, whatever the line held at that point is returned.
        return line;
    }
    
    /**
     * The alarm keeps the PendingIntent after the process ends, so System.exit stops the app and
     * about 100 ms later MainActivity starts in a fresh process.
     */
    public void ReStartApp(){
        Intent mStartActivity = new Intent(ctx, MainActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
        // intent, so repeated restarts leave only the newest one scheduled.
        PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC counts in wall-clock time and does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    /**
     * A device ID that cannot be read, as without phone-state permission, leaves only the model
     * check; any other exception leaves the result false.
     */
    public boolean isEmulator()
    {
        boolean result=false;

        try{
            TelephonyManager tm = (TelephonyManager) this.ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei=null;
            try {
                imei=tm.getDeviceId();
            }catch (SecurityException e){
                // Without phone-state permission only the model decides.
            }
            // A device ID equal to the fixed string counts as an emulator; otherwise only the
            // exact model names "sdk" and "google_sdk" do.
            if (imei!=null && imei.equals("000000000000000")){
                result = true;
            }
            else {
                if (Build.MODEL.equals("sdk")||Build.MODEL.equals("google_sdk")) {
                    result= true;
                }
            }

        }catch (Exception e){

        }

        return result;
    }

    /**
     * Only the first call for an install returns true: it finds the default true under
     * "first_time", stores false and returns true, and every later call reads false. Clearing app
     * data starts over.
     */
    public boolean isFirstRun() {
        boolean result = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTime = prefs.getBoolean("first_time", true);
        if (firstTime) {
            SharedPreferences.Editor pEdit = prefs.edit();
            pEdit.putBoolean("first_time", false);
            // commit writes synchronously, so the flag is stored before this returns even if the
            // app exits right after.
            pEdit.commit();
        } else {
            result = false;
        }
        return result;
    }
}
