/*
 * Sets up process-wide state once: share platform keys in the constructor, then in onCreate the
 * static instance, version name, app name, xUtils3, and the analytics SDK with key and channel
 * read from manifest meta-data. The app key also comes from meta-data, and getAppKey stays null if
 * it is missing or empty. onCreate ends by creating a bounded task queue and binding
 * RemindService. MyServiceConnection keeps the returned binder so other code can reach the service
 * through the application object.
 */
package com.dk.qingdaobus.global;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.QueueTask;
import com.dk.qingdaobus.bean.ReChargeOrder;
import com.dk.qingdaobus.bean.UserInfo;
import com.dk.qingdaobus.service.RemindService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.xutils.x;

public class MyApplication extends MultiDexApplication {
	public static MyApplication instance;
	public static UserInfo User;
	private static String AppKey;
	private static String sAppName;
	private static String sVersionName;
	private double balance = 0;

	public ReChargeOrder reChargeOrder;
	public BlockingQueue<QueueTask> mQueue;
	public MyServiceConnection myServiceConnection;

	/**
	 * Runs before onCreate, so only static configuration happens here. The connection object is
	 * created early so onCreate can bind with it.
	 */
	public MyApplication() {
		//设置分享参数
		PlatformConfig.setWeixin(MyConstants.WX_KEY, MyConstants.WX_SECRET);
		PlatformConfig.setQQZone(MyConstants.QQ_KEY, MyConstants.QQ_SECRET);
		PlatformConfig.setSinaWeibo(MyConstants.SINA_KEY, MyConstants.SINA_SECRET, "http://sns.whalecloud.com");
		myServiceConnection = new MyServiceConnection();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance works for everything initialised below.
		instance = this;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			sVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, getVersionName returns null.
			sVersionName = null;
			e.printStackTrace();
		}
		sAppName = getResources().getString(R.string.app_name);

		//初始化xUtils3
		x.Ext.init(this);
		x.Ext.setDebug(false);

		//关闭友盟调试log输出
		UMConfigure.setLogEnabled(false);
		//初始化友盟参数
		String UMengAppKey = "";
		String UMengChannel = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			UMengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
			UMengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e("hisenbus", "获取UMeng参数失败！");
		}
		//进行预初始化
		UMConfigure.preInit(this, UMengAppKey, UMengChannel);
		//页面采集模式为自动采集
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
		//初始化工具类
		Utils.init(this);

		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// This local variable shadows the static field. The field changes only through
			// setAppKey, and only for a non-empty value.
			String AppKey = appInfo.metaData.getString("hisensoft.appkey");
			if (!TextUtils.isEmpty(AppKey)) {
				setAppKey(AppKey);
			} else {
				LogUtils.e("hisenbus", "注册App Key失败！");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtils.e("hisenbus", "注册App Key失败！");
		}

		// Bounded to 10 tasks: once ten are waiting, offer returns false and put blocks.
		mQueue = new LinkedBlockingQueue<>(10);
		Intent remindIntent = new Intent(getApplicationContext(), RemindService.class);
		// BIND_AUTO_CREATE creates the service if needed. mBinder stays null until
		// onServiceConnected is called back.
		bindService(remindIntent, myServiceConnection, BIND_AUTO_CREATE);
	}

	public static String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String appKey) {
		AppKey = appKey;
	}

	public static String getVersionName() {
		return sVersionName;
	}

	public static String getAppName() {
		return sAppName;
	}

	/**
	 * Held in memory only, so a new process starts again at 0.
	 */
	public void setBalance(double v) {
		balance = v;
	}

	public double getBalance() {
		return balance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases the binding made at the end of onCreate.
		unbindService(myServiceConnection);
	}

	public class MyServiceConnection implements ServiceConnection {
		public RemindService.RemindBinder mBinder;

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service to return a RemindService.RemindBinder; any
			// other binder type throws ClassCastException.
			mBinder = (RemindService.RemindBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}
}
