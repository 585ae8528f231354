/*
 * Hosts an Egret web game inside an Android activity and bridges it to the QuickSDK account and
 * payment SDK. onCreate configures the Egret player and starts SDK setup, which may wait for a
 * runtime permission result. It then registers named interfaces that JavaScript can call, and
 * finally loads gameUrl. Calls from the game such as QuickSdk_Login, QuickSdk_Pay, LoadZip and
 * DownLoadApk arrive through those interfaces. Results return through callExternalInterface under
 * names like SdkToJs_login, DownLoadProgress and unZipComplete. The sdkInitComplete flag is shared
 * between the init notifier, which sets it, and the login retry loop, which polls it. Downloads
 * run on background threads: a resource zip is unpacked beside itself, and an update APK is
 * installed only if its signers match the running app's.
 */
package com.mivadex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Request code for the storage request made at the end of onCreate. onRequestPermissionsResult
     * never looks at request codes, so a result for this code is handled exactly like code 1 from
     * SdkInit.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10 ;
    private final String TAG = "MainActivity";
    /**
     * Created first in onCreate, before the GL check, so the lifecycle forwards below have a
     * non-null player even when onCreate returns early. Every bridge call in this class goes
     * through it.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Only read by the logout and switch-account failure and cancel notifiers, and each of those
     * reads checks it for null first.
     */
    private TextView infoTv;
    /**
     * Set to true only by InitNotifier.onSuccess. QuickSdk_Login polls it from background threads
     * and keeps retrying while it is false.
     */
    private boolean sdkInitComplete = false;
    /**
     * Passed together with _productKey to Sdk.init on both init paths: the immediate one in
     * SdkInit and the deferred one in onRequestPermissionsResult.
     */
    private final String _productCode = "YOUR_QUICKSDK_PRODUCT_CODE" ;
    private final String _productKey = "YOUR_QUICKSDK_PRODUCT_KEY" ;
    /**
     * Given to nativeAndroid.initialize. preloadGame also derives the local resource folder from
     * its directory part through getFileDirByUrl.
     */
    private final String gameUrl = "https://tool.egret-labs.org/Weiduan/game/index.html";
    /**
     * Base of the Egret preload cache. onCreate appends ApkVersion plus "/", so each APK version
     * gets its own folder, ".../.game/" + ApkVersion + "/".
     */
    private String preloadPath = "/sdcard/egretGameZS_22/.game/";
    /**
     * Reported to the game by the isApp interface, and used as the per-version cache folder name.
     */
    private final String ApkVersion = "20200817";

    /**
     * Order matters: the preload path is finished before it is handed to the config, SDK setup
     * starts next, and the interfaces are registered before initialize loads the game, so the
     * game's first calls find their handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAndroid = new EgretNativeAndroid(this);
        // On a device without GLES 2.0 the activity shows no content and SdkInit never runs.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * 设置游戏的调试信息
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        /**
         * 指定对应的游戏版本及地址
         */
        nativeAndroid.config.clearCache = false; // true 方便调试
        nativeAndroid.config.loadingTimeout = 0;

        // The field itself is rewritten here, not just the config, because preloadGame later
        // builds download targets from preloadPath.
        preloadPath = preloadPath + ApkVersion + "/";
        nativeAndroid.config.preloadPath = preloadPath;
        SdkInit();
        setExternalInterfaces();
        // If initialize fails, setContentView is skipped, but SDK setup has already started.
        if (!nativeAndroid.initialize(gameUrl)) {
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());

        // 若该权限未获取则申请
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, EXTERNAL_STORAGE_REQ_CODE);
        }
    }

    /**
     * Forwards the pause to the Egret player, then QuickSDK, then analytics. onResume mirrors this
     * order.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        Sdk.getInstance().onPause(this);
        // UMeng 统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        Sdk.getInstance().onResume(this);
        // UMeng 统计
        MobclickAgent.onResume(this);
    }

    /**
     * Returns false for every key, including back, and never calls super. The back key only shows
     * the confirmation dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        // 返回键弹出退出确认框
           showDialog();
        }
        return false;
    }

    /**
     * Confirm kills the process at once, so onPause, onStop and onDestroy never run and the SDK
     * exit notifier is not involved. Cancel only closes the dialog.
     */
    protected void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());  
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }
    /**
     * Each name is bound to a callback that receives the string the game passed. Handlers either
     * reply through callExternalInterface or hand off to a method below.
     */
    private void setExternalInterfaces() {
        /**
         * 对外部系统暴露接口
         */
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                           Log.d("MainActivity", "Get message: " + message);
                                           nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
                                        }
        });
        /**
        * 监听游戏当前对象状态
        */
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                           Log.e("MainActivity", "Get @onState: " + message);
                                        }
        });
        
        // The incoming message is ignored. The reply on NetWorkIp is the first non-loopback
        // address, or null when there is none.
        nativeAndroid.setExternalInterface("getNetWorkIp", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                          nativeAndroid.callExternalInterface("NetWorkIp", getLocalIpAddress());
                                        }
        });
        /* quicksdk 充值 */
        nativeAndroid.setExternalInterface("QuickSdk_Pay", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                          QuickSdk_Pay(message);
                                        }
        });
       /* quicksdk 初始化 */
       nativeAndroid.setExternalInterface("QuickSDK_Init", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                          Log.d("MainActivity", "Get message: sdk 初始化");
                                        }
       });
       
        /* quicksdk login 登录 */
        nativeAndroid.setExternalInterface("QuickSdk_Login", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                          QuickSdk_Login() ;
                                        }
        });
        
       /* quicksdk 游戏信息 */
        nativeAndroid.setExternalInterface("QuickSdk_SetUserInfo", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                          QuickSdk_SetUserInfo(message) ;
                                        }
        });
         /* quicksdk 充值 */
         nativeAndroid.setExternalInterface("QuickSdk_Pay", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                          QuickSdk_Pay(message) ;
                                        }
        });
        /* load zip test */
        nativeAndroid.setExternalInterface("LoadZip", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                           preloadGame(message) ;                                          
                                        }
        });
        /* is Apk test */
        nativeAndroid.setExternalInterface("isApp", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                            nativeAndroid.callExternalInterface("isAppCall", "android");
                                            nativeAndroid.callExternalInterface("apkVersion", ApkVersion);                                      
                                        }
        });
         
         /* dowanload test */
         nativeAndroid.setExternalInterface("DownLoadApk", new INativePlayer.INativeInterface() {
                                       @Override
                                       public void callback(String message) {
                                            downloadApk(message) ;                                      
                                        }
        });
         
    }

    /**
     * If either the phone-state or the storage permission is missing, both are requested with code
     * 1, and init is deferred to onRequestPermissionsResult. Otherwise the notifiers are set and
     * init runs now. Notifiers must be set before init, so that the init success callback is in
     * place to set sdkInitComplete.
     */
    private void SdkInit() {
        // 针对 android 6.0 及以上版本进行动态权限获,其他版本可直接调用接口
        try {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 权限未全部获取时先申请，结果在 onRequestPermissionsResult 中处理
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            } else {
                
                initQkNotifiers();
                Sdk.getInstance().init(MainActivity.this,_productCode, _productKey);
            }
        } catch (Exception e) {
            // If the permission check throws, the same request is made, so init is again deferred
            // to the permission result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
        // Runs on every path, so Sdk.onCreate can precede Sdk.init when init is deferred.
        Sdk.getInstance().onCreate(MainActivity.this);
    }
    
    /**
     * Init runs for any result whose first entry is granted, whatever the request code. For code 1
     * that entry is READ_PHONE_STATE; for code 10 it is storage. A denied first entry exits the
     * process.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 同时只能申请一组权限: 被打断的申请回调空数组, 以另一组的结果为准
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initQkNotifiers();
            Sdk.getInstance().init(MainActivity.this,_productCode,_productKey);
        } else {
            // Permission Denied 
           System.exit(0);
            finish();
        }
    }
    /**
     * Only logs, and nothing in this class calls it.
     */
    public void QuickSdk_Init(){
         Log.d("quick_初始化","QuickSdk_Login");
     }
   /**
    * 用户登录，SDK 未初始化完成时每隔 2 秒重试*/
    public void QuickSdk_Login(){
        // When init is not done, a new thread sleeps 2 s and calls this method again, so each
        // retry runs on a fresh background thread. There is no retry limit. For example, if init
        // succeeds at 5 s, checks happen at about 0, 2, 4 and 6 s, and login is called at 6 s from
        // the third spawned thread, not the UI thread.
        Log.d("quick_登录","QuickSdk_Login");
        
        if(sdkInitComplete){
             Log.d("quick_登录","11111111111111");
            User.getInstance().login(MainActivity.this);
             Log.d("quick_登录","88888888");
            
        }else{
             Log.d("quick_登录","222222222222222");
            new Thread(new Runnable() {
                @Override
                public void run() {
                  // 子线程耗时操作
                 try {
                      Thread.sleep(2000);
                       Log.d("quick_登录","3333333333333");
                   QuickSdk_Login();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
               }
             }).start();
        }
    }
    /**
     * 设置用户角色信息
     */
    public void QuickSdk_SetUserInfo(String gameStatusJson){
        // Reads uid, serverName, userRoleName, userRoleId, userRoleLevel, vipLevel,
        // userRoleBalance, roleCreateTime and partyRoleName. If any key is missing, getString
        // throws JSONException, which is logged, and no role info is sent. The remaining role
        // fields are fixed constants.
        Log.d("quick_设置用户信息","QuickSdk_SetUserInfo" + gameStatusJson);
        try {
            JSONObject dataJObject = new JSONObject(gameStatusJson);
            
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            
            // The JSON "uid" value fills the server ID field, not a user ID.
            gameRoleInfo.setServerID(dataJObject.getString("uid"));
            gameRoleInfo.setServerName(dataJObject.getString("serverName"));
            gameRoleInfo.setGameRoleName(dataJObject.getString("userRoleName"));
            gameRoleInfo.setGameRoleID(dataJObject.getString("userRoleId"));
            gameRoleInfo.setGameUserLevel(dataJObject.getString("userRoleLevel"));
            gameRoleInfo.setVipLevel(dataJObject.getString("vipLevel"));
            gameRoleInfo.setGameBalance(dataJObject.getString("userRoleBalance"));
            gameRoleInfo.setPartyName("");
            gameRoleInfo.setRoleCreateTime(dataJObject.getString("roleCreateTime"));
            gameRoleInfo.setPartyId("1100");
            gameRoleInfo.setGameRoleGender("男");
            gameRoleInfo.setGameRolePower("35044");
            gameRoleInfo.setPartyRoleId("1");
            gameRoleInfo.setPartyRoleName(dataJObject.getString("partyRoleName"));
            gameRoleInfo.setProfessionId("38");
            gameRoleInfo.setProfession("战士");
            gameRoleInfo.setFriendlist("无");
            //User为单例模式
            User.getInstance().setGameRoleInfo(MainActivity.this,gameRoleInfo,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 用户充值
     * 传入参数gameRoleInfo和orderInfo生成订单
     */
    public void QuickSdk_Pay(String gameStatusJson){
        // Uses different keys from QuickSdk_SetUserInfo: userServer, userLevel, userVip and
        // diamond, plus the order keys goodsId, goodsName, cpOrderNo, count and amount. getString
        // also accepts JSON numbers, so "amount":6 becomes "6" and is then parsed to 6.
        Log.d("quick_充值","QuickSdk_Pay:" + gameStatusJson);
        try{
            JSONObject dataJObject = new JSONObject(gameStatusJson);
            
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            
            gameRoleInfo.setServerID(dataJObject.getString("uid"));
            gameRoleInfo.setServerName(dataJObject.getString("userServer"));
            gameRoleInfo.setGameRoleName(dataJObject.getString("userRoleName"));
            gameRoleInfo.setGameRoleID(dataJObject.getString("userRoleId"));
            gameRoleInfo.setGameUserLevel(dataJObject.getString("userLevel"));
            gameRoleInfo.setVipLevel(dataJObject.getString("userVip"));
            gameRoleInfo.setGameBalance(dataJObject.getString("diamond"));
            gameRoleInfo.setPartyName("");
            gameRoleInfo.setRoleCreateTime(dataJObject.getString("roleCreateTime"));
            
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setGoodsID(dataJObject.getString("goodsId"));
            orderInfo.setGoodsName(dataJObject.getString("goodsName"));
            orderInfo.setCpOrderID(dataJObject.getString("cpOrderNo"));
            // A count or amount that is not an integer string throws NumberFormatException. The
            // JSONException catch below does not handle it, so it propagates out of the interface
            // callback.
            orderInfo.setCount(Integer.parseInt(dataJObject.getString("count")));
            orderInfo.setAmount(Integer.parseInt(dataJObject.getString("amount")));
            orderInfo.setExtrasParams("透传参数");
            orderInfo.setGoodsDesc("描述个锤子");
            // The outcome arrives asynchronously through the pay notifier as one of three fixed
            // strings on SdkToJs.
            Payment.getInstance().pay(MainActivity.this,orderInfo,gameRoleInfo);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
   //quickSdk 监听回调
    private void initQkNotifiers() {
        // Every setter returns the QuickSDK instance, so all six notifiers are installed in one
        // chain. They must be in place before Sdk.init, which both init paths guarantee.
        Log.d("MainActivity", "Get message: sdk 监听");
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            /* 初始化成功*/
            @Override
            public void onSuccess() {
				Log.d("MainActivity", "Get message: sdk 初始化 成功");
				// This is the only place the flag becomes true. A failed init leaves it false, so
				// pending login retries continue indefinitely.
				sdkInitComplete = true;
            }
            /* 初始化失败*/
            @Override
            public void onFailed(String message, String extension) {
                Log.d("MainActivity", "Get message: sdk 初始化 失败");
            }
        }).setLoginNotifier(new LoginNotifier() {
            /** 登录成功回调   */
            @Override
            public void onSuccess(UserInfo userInfo) {
                 Log.d("MainActivity", "Get message: 登录信息");
                
                // On success the game receives SdkToJs_login with a JSON object holding msgType
                // "login", UserID, UserName and Token. A null userInfo, a cancel or a failure is
                // only logged or ignored, and the game gets nothing.
                if(null != userInfo){
                    Log.d("MainActivity","Get message: 登陆成功\n\rUserID:  " + userInfo.getUID() + "\n\rUserName:  " + userInfo.getUserName()) ;
                    JSONObject json = new JSONObject();
                 
                    try {
                       json.put("msgType", "login");
                       json.put("UserID", userInfo.getUID());
                       json.put("UserName", userInfo.getUserName());
                       json.put("Token", userInfo.getToken());
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                 
                    nativeAndroid.callExternalInterface("SdkToJs_login", json.toString());
                }else{
                    Log.d("MainActivity","Get Login message: 登陆失败") ;
                }
            }
            /** 登录取消回调 */
            @Override
            public void onCancel() {}
            /** 登录失败回调 */
            @Override
            public void onFailed(String message, String extension) {
            }
        }).setLogoutNotifier(new LogoutNotifier() {
             /* 注销成功回调 */
            @Override
            public void onSuccess() {
                Log.d("MainActivity","注销成功") ;
                // A successful logout asks the game to restart through restartApp with an empty
                // payload. A successful account switch does the same when userInfo is non-null.
                nativeAndroid.callExternalInterface("restartApp", "");
            }
            /** 注销失败回调 */
            @Override
            public void onFailed(String message, String extension) {
                 if (infoTv != null) {
                     infoTv.setText("注销失败:" + message);
                 }
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            /** 切换账号成功回调 */
            @Override
            public void onSuccess(UserInfo userInfo) {
                if(null != userInfo){
                   Log.d("MainActivity","切换账号成功") ;
                   nativeAndroid.callExternalInterface("restartApp", "");
                }
            }
            /** 切换账号失败回调 */
            @Override
            public void onFailed(String message, String extension) {
                if (infoTv != null) {
                    infoTv.setText("切换账号失败:");
                }
            }
            /** 取消切换账号回调 */
            @Override
            public void onCancel() {
                if (infoTv != null) {
                    infoTv.setText("取消切换账号");
                }
            }
        }).setPayNotifier(new PayNotifier() {
            /** 支付失败回调 */
            @Override
            public void onFailed(String message, String extension, String revOrderNumber) {
                // Each pay result maps to one fixed string on SdkToJs: Tips_fail, Tips3_exit or
                // Tips_suc. The message, extension and order number are not forwarded.
                Log.d("MainActivity","支付失败");
                 nativeAndroid.callExternalInterface("SdkToJs", "Tips_fail");
            }
            
             /** 支付取消回调 */
            @Override
            public void onCancel(String message) {
                Log.d("MainActivity","支付取消");
                nativeAndroid.callExternalInterface("SdkToJs", "Tips3_exit");
            }
            /** 支付成功回调 */
            @Override
            public void onSuccess(String message, String extension, String revOrderNumber) {
                Log.d("MainActivity","支付成功");
                nativeAndroid.callExternalInterface("SdkToJs", "Tips_suc");
            }
        }).setExitNotifier(new ExitNotifier() {
            /** 退出成功回调 */
            @Override
            public void onSuccess() {
                // Reached only through the SDK's exit flow. The back-key dialog kills the process
                // instead.
                MainActivity.this.finish();
            }
            /** 退出失败回调 */
            @Override
            public void onFailed(String message, String extension) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each remaining lifecycle hook calls super first and then forwards to the SDK.
        Sdk.getInstance().onStart(this);
    }
 
    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }
 
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
 
    @Override
    protected void onDestroy() {
        // Unlike the other hooks, the SDK's onDestroy runs before super.
        Sdk.getInstance().onDestroy(this);
        super.onDestroy();
    }

    private void preloadGame(String  gameZipUrl) {
      // The target folder comes from gameUrl, not from the zip URL, so every zip lands in the
      // game's own cache folder under preloadPath.
      String loadpath = preloadPath + getFileDirByUrl(gameUrl);
     
      File loadDir = new File(loadpath);
      if ( !loadDir.exists()) {
        loadDir.mkdirs();
        try{
            loadDir.createNewFile();
        }catch(IOException e){
          e.printStackTrace();
        }
      }

      // The download runs on its own thread, so the log line below prints before any bytes arrive.
      downloadGameRes(gameZipUrl,loadpath) ;
      
      Log.d("MainActivity", "热更包地址" + loadpath) ; 
    }
    
     /**
     * 下载整包并启动安装
     */
    public void downloadApk(final String path) {
        // Writes to xxsrUpdate.apk in the app-specific external files folder, replacing any
        // earlier file. It reports the total size, then the size of each chunk read, not a running
        // total, so the game must sum them. A non-200 response reports nothing.
        Log.d("MainActivity", "下载整包") ;
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = con.getInputStream();
                        File file = new File(getExternalFilesDir(null), "xxsrUpdate.apk");
                        FileOutputStream fos = new FileOutputStream(file);
                        // getContentLength is -1 when the server sends no length, so the game can
                        // receive "-1".
                        nativeAndroid.callExternalInterface("DownLoadZipSize",con.getContentLength() + "");
                        
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            nativeAndroid.callExternalInterface("DownLoadProgress",len + "") ;
                        }
                        is.close();
                        fos.close();
                        // Installation happens only when the downloaded archive is signed by
                        // exactly the same set of signers as the installed package.
                        if (file.exists() && hasSameSignature(file)) {
                            installApk(file);
                        }
                    }
                } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }).start();
    }
    /**
     * Both signature arrays are turned into sets, so order and duplicates are ignored. An archive
     * with an extra or missing signer is rejected. It also returns false when the archive cannot
     * be parsed, has no signatures, or the app's own info is unavailable.
     */
    private boolean hasSameSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private void installApk(File file) {
        // Called from the download thread. It hands the file to the system installer in a new
        // task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri = Uri.fromFile(file);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
   
    private void downloadGameRes(final String  gameZipUrl, final String loadpath ) {
        // The file name is a random int in [0, 999999]. For example, Math.random() returning 0.5
        // gives "<loadpath>500000.zip".
        int max = 1000000;  
        int id = (int) (Math.random() * max); // 生成6位数字以内的随机数
        final String filepath = loadpath + id + ".zip";
        
        File zipFile = new File(filepath) ;
            //判断文件是否存在,如果不存在就创建
        if (!zipFile.exists()) {
          // Creates only one level. preloadGame has already made the whole folder tree.
          zipFile.getParentFile().mkdir();
          try{
          zipFile.createNewFile();
          }catch(IOException e){
            e.printStackTrace();
          }
        }
         
        Runnable run = new Runnable() { 
            @Override 
            public void run() {
                 HttpURLConnection conn = null;
                 InputStream is = null;
                 FileOutputStream os = null;
                 boolean isSuccess = false;       
                
                 try {  
                     URL url = new URL(gameZipUrl);  
                     conn = (HttpURLConnection) url.openConnection();  
                    
                    // The length is read and reported before the response code is checked, so a
                    // failed request still sends DownLoadZipSize.
                    int length = conn.getContentLength();  
                    nativeAndroid.callExternalInterface("DownLoadZipSize",length+"");
                     
                     if  (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
                        is = conn.getInputStream();  
                        // Opened in append mode. If the random name matches an existing file, the
                        // new bytes follow the old ones.
                        os = new FileOutputStream(zipFile,true) ;  
                        int len = 0;  
                        byte[] buf = new byte[4*1024];  

                        while  ((len = is.read(buf)) != -1) {  
                            nativeAndroid.callExternalInterface("DownLoadProgress",len + "") ;
                            os.write(buf, 0, len);  
                        }  
                        // Set only after the stream reaches its end without an exception. A
                        // failure while closing returns early, so neither completion nor unzip
                        // happens.
                        isSuccess = true ;
                    }  
                   
                } catch (Exception e) {  
                    e.printStackTrace();  
                } finally {  
                    try {  
                        if (os != null) {  
                            os.close();  
                        }  
                        if (is != null) {  
                            is.close();  
                        }  
                       
                        if (conn != null) {  
                            conn.disconnect();  
                        }  
                    } catch (Exception e) {  
                        e.printStackTrace();  
                        return;
                    }  
                   
                   
                }
                if(isSuccess){
                    // Reports the zip URL on DownLoadComplete, then unpacks on this same worker
                    // thread.
                    nativeAndroid.callExternalInterface("DownLoadComplete",gameZipUrl);
                    unzip(zipFile);
                }
                    
               
            }
        };
        //子线程下载 
        new Thread(run).start();
        
      
    }
    
    private void unzip(File zipfile) {
        // Extracts into the zip's own folder. The size first sent to the game is the sum of
        // declared uncompressed sizes from getZipSize, and 0 if the zip cannot be opened.
        String path = zipfile.getParent() + "/" ; 
       
        long totalZipSize = getZipSize(zipfile.getAbsolutePath());
       
        nativeAndroid.callExternalInterface("DownLoadZipSize",totalZipSize+"");
        Log.d("MainActivity","开始解包，包大小" + totalZipSize ) ; 
        
            try{
            
            FileInputStream fis = new FileInputStream (zipfile.getAbsolutePath());  
            
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));  
            
            if (zis.available() == 0) {
                return  ;
               
            }
            ZipEntry entry = null;
           
            //解压zip包
            while ((entry = zis.getNextEntry()) != null) {
                BufferedOutputStream bos = null;
                try{
                    byte[] buff = new byte[4*1024];
                    String fileName = entry.getName() ;
                    
                    File fileDir = new File(path + fileName) ; 
                    // 跳过解压目标目录之外的条目
                    if (!fileDir.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
                       continue;
                    }
                    // Entry names ending in "/" are directories, so they are created rather than
                    // written.
                    if(fileName.endsWith("/")){
                       fileDir.mkdirs();
                    }else{
                       File parentDir = new File(fileDir.getParent());
                       if(!parentDir.exists()){
                          parentDir.mkdirs();
                       }
                       FileOutputStream fileOut = new FileOutputStream(fileDir) ;
                       bos = new BufferedOutputStream(fileOut,4*1024);
                       int len = 0 ;
                       int fileLen = 0 ;
                       // Progress lags one read and resets for each file. With 4096-byte reads,
                       // the first read leaves fileLen at 4096 unreported, and the second read
                       // reports 4096 and resets. Bytes from a file's final reads are never
                       // reported.
                       while((len = zis.read(buff,0,4*1024)) != -1){
                            bos.write(buff, 0, len);

                          //设置多大时统计一次
                          if(fileLen > 1024 ){
                            nativeAndroid.callExternalInterface("DownLoadUnZipProgress",fileLen+"");
                                fileLen = 0;
                          }
                          fileLen += len ;
                          
                       }
                       bos.flush();
                       bos.close();
                    }

                } catch ( Exception e ){
                   // A failure on one entry stops extraction entirely. Files already written stay,
                   // the zip is not deleted, and unZipComplete is never sent.
                   e.printStackTrace();
                   zis.close();
                   if (bos != null) {
                       bos.close();
                   }
                   return;
                } 
           }
          //关闭文件流  
          zis.close();
            }  catch ( Exception e ){
                    e.printStackTrace();
                    return;
                } 
            
            //清理缓存文件，删掉zip缓存文件
            zipfile.delete();
                
            // Reached only after every entry is processed, once the zip has been deleted. This
            // completion call is posted to the UI thread, while the progress calls go out from the
            // worker thread.
            runOnUiThread(new Runnable() {
            @Override
            public void run() {
              nativeAndroid.callExternalInterface("unZipComplete","");
            }
          });
        
         
    }
    private static long getZipSize(String zipPath) {  
        try {  
            // ZipEntry.getSize is -1 for an unknown size, and such an entry lowers the sum. An
            // IOException yields 0.
            ZipFile f = new ZipFile(zipPath);

            Enumeration<? extends ZipEntry> e = f.entries();

            long  totalFileSize = 0;

           while(e.hasMoreElements()){

              ZipEntry ze = e.nextElement();

              totalFileSize += ze.getSize();  
           }
           f.close();

         return  totalFileSize; 

        } catch (IOException e) {
        }
         return 0;
     } 
     
     /**
     * 由url地址生成下载路径
     */
    private static String getFileDirByUrl(String url) {
        int index = url.lastIndexOf("/");
        String urlFront = url.substring(0, index + 1);
        urlFront = urlFront.replaceFirst("://", "/");
        urlFront = urlFront.replace(":", "#0A");
        return urlFront;
    }
                
    /**
     * 获取设备IP地址
     */

    public String getLocalIpAddress() {
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback address. That can be an IPv6 or link-local address. On SocketException,
            // or when there is no such address, it returns null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        Log.e(TAG, "ip地址" + inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex) {
            Log.e(TAG, "ip地址" +  ex.toString() + "");

        }
        return null ;
    }
}
