/*
 * Acts as a started Android service and as the holder of SDK-wide static state, and runs
 * background loops chosen by the "login_success" extra of each start intent. With the value
 * "payResult" it polls the pay-way endpoint up to six times and sets PayResult when the server
 * answers code 1. With the value "login_success" it fetches a value into ttb and, once per service
 * lifetime, starts a heartbeat loop that calls sendtime about every two minutes. A main-looper
 * handler builds dialogs from the static context: message 1 opens the identity dialog, and message
 * 2, which the heartbeat sends when the server answers -2, shows a StopDialog.
 */
package com.u2.sdk.core;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.EditText;

import com.u2.sdk.domain.DeviceMsg;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.RoleData;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.speed.bean.U2Speed;
import com.u2.sdk.ui.StopDialog;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.view.IdentifyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class U2SDKService extends Service {
	public static U2Speed speed;
	public static double timeNow;
	public static double timeStart;
	public static double timeEnd;
	public static double djq;
	public static long ctime;
	public static double speedNumber;


	/**
	 * Set to 1 by the payment poll when the server confirms the payment.
	 */
	public static int PayResult;
	public static int RealNameForce;

	/**
	 * Instance flag set once the server rejects a heartbeat, so this service instance never starts
	 * the heartbeat loop again.
	 */
	private boolean isStop;
	public static String cfrom="raw";
	public static Context context;
	public static boolean isOpenFloat=true;
	public static U2UserInfo userinfo;
	public static int isgift=1;
	public static String goneAUTH="0";

	/**
	 * Overwritten with the parsed nrz value when an identity submission succeeds.
	 */
	public static int RealNameType;
	public static int RealNameState;
	/**
	 * Number of heartbeat loops started, kept at 0 or 1 by the guard in onStartCommand and reset
	 * to 0 in onDestroy.
	 */
	public static int isRunNumber;
	public static boolean isLogin=false;
	public static String service_qq;
	public static String service_tel;
	public static String service_wx;
	public static String service_wx1;
	public static RoleData roleData;
	public static String gameId;
	public static String channel;
	public static String agentId;
	public static String appId;
	public static String serverId;
	public static String notice;
	/**
	 * Control flag of the payment poll loop, cleared on a successful reply or after the sixth
	 * attempt.
	 */
	public static boolean PaySure;
	public static int selectNumber;
	public static String lastOrderId;//上一条订单号
	public static boolean sms_flag=true;
	/**
	 * Control flag of the heartbeat loop; clearing it ends the loop at its next 10-second check.
	 */
	public static boolean isReadSend;
	public static int capp;
	public static String HUM_ID;
	/**
	 * Bound to the main looper so dialogs are built on the UI thread even when the message comes
	 * from the heartbeat worker thread.
	 */
	private static final Handler handler=new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					final IdentifyDialog identifyDialog = new IdentifyDialog(context);
					identifyDialog.setCanceledOnTouchOutside(false);
					// Clearing FLAG_ALT_FOCUSABLE_IM together with the placeholder EditText view
					// lets the dialog's input fields bring up the soft keyboard.
					identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					identifyDialog.setView(new EditText(context));
					identifyDialog.setCancelable(false);
					identifyDialog.show();
					identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
						public void doCancel() {
							identifyDialog.dismiss();
						}
						public void doBind(final String username , final String id) {
							// An empty name or id stops here with a toast before any request;
							// "".equals returns false for null, so a null value passes this check.
							if("".equals(username)){
								new U2Toast().showLong("请填写真实姓名");
								return;
							}
							if("".equals(id)){
								new U2Toast().showLong("请填写身份证号");
								return;
							}
							// The identify request runs in doInBackground off the UI thread and
							// reads userinfo.username, so userinfo must already be set.
							new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
								@Override
								public ResultCode doInBackground() {
									JSONObject json = new JSONObject();
									try {
										json.put("i", userinfo.username);
										json.put("r",username);
										json.put("id",id);
										json.put("g",gameId);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									return U2HttpApi.getInstance(context).identify(json.toString());
								}
								@Override
								public void onPostExecute(ResultCode resultCode) {
									// Only code 1 updates RealNameType; a non-numeric nrz makes
									// Integer.parseInt throw NumberFormatException.
									if(1 == resultCode.code){
										RealNameType=Integer.parseInt(resultCode.nrz);
									}
								}
							}).execute();
						}
					});
					break;
				case  2:
					StopDialog stopDialog=new StopDialog(context);
					stopDialog.setCanceledOnTouchOutside(false);
					stopDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					stopDialog.setCancelable(false);
					stopDialog.show();
					break;
				default:
					break;
			}
		}

	};
	public static DeviceMsg dm;
	public static int floatType;
	public static boolean isCloseQuick;
	public static double ttb;
	public static int ttbrate;
	public static int flb;
	public static double startCoin;
	public static boolean appIsLandscape=true;
	public static boolean isQuickLogin=true;
	public static boolean  isVeGameEngine=false;
	public static boolean isEmulator=false;

	public static float speedRate=1;


	public static Boolean IS_CHINA_MAINLAND = true;

	/**
	 * Returns true if any running service entry has this class's name; a null or empty list gives
	 * false.
	 */
	public static boolean isServiceRunning(Context ctx) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null || serviceList.isEmpty()) {
			return isRunning;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (U2SDKService.class.getName().equals(serviceList.get(i).service.getClassName())) {
				isRunning = true;
			}
		}
		return isRunning;
	}

	/**
	 * Starts the service only when it is not already running, and clears isReadSend each time a
	 * new start is issued.
	 */
	public static void startService(Context ctx) {
		if(!isServiceRunning(ctx)){
			Intent intent_service = new Intent(ctx, U2SDKService.class);
			intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startService(intent_service);
			isReadSend=false;
		}else{
			Logger.msg("startService:::U2服务在运行");
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.msg("U2服务：：：：：onStartCommand");
		String success = "";
		// On a START_STICKY restart the system may pass a null intent; the resulting exception is
		// caught, so success stays "" and neither branch runs.
		try {
			success = intent.getStringExtra("login_success");
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		if ("payResult".equals(success)) {
			// After a 2 s wait each pass sends one request and sleeps 7 s; selectNumber reaching 6
			// ends the loop, so there are at most six requests over about 44 s. Requests are
			// asynchronous, so a success only stops the passes that follow it.
			ThreadPoolManager.getInstance().addTask(() -> {
				PaySure=true;
				selectNumber=0;
				try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
				while (PaySure) {
					selectNumber++;
					if (6 == selectNumber) {
						PaySure = false;
					}
					Logger.msg("aaapay : "+123);
					new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
						@Override
						public ResultCode doInBackground() {
							try {
								return U2HttpApi.getInstance(U2SDKService.this).GetPayWay();
							} catch (Exception e) {
                                e.printStackTrace();
                            }
							return null;
						}
						@Override
						public void onPostExecute(ResultCode result) {
							if (null != result) {
								if (1 == result.code) {
                                    PayResult = 1;
                                    PaySure = false;
                                }
							}
						}
					}).execute();
					try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
				}
			});
		}
		if ("login_success".equals(success)) {
			Logger.msg("succ  ==  login_success");
			// Any failure, including a null userinfo, is caught and leaves ttb unchanged.
			ThreadPoolManager.getInstance().addTask(()->{
					try {
						JSONObject json = new JSONObject();
						json.put("z",appId);
						json.put("b",userinfo.username);
						ttb=U2HttpApi.getInstance(U2SDKService.this).getTTB(json.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
			});
			// isRunNumber keeps a single heartbeat loop per process until onDestroy resets it;
			// isStop blocks a restart after a -2 reply.
			if (0==isRunNumber&&!isStop){
				isRunNumber++;
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						isReadSend = true;
						timeNow = System.currentTimeMillis();
						timeStart = timeNow;
						// timeNow is sampled before the 10 s sleep and the check needs strictly
						// more than 120000 ms. Sends therefore happen when the sample reaches 130
						// s after timeStart, about every 130 s.
						while (isReadSend) {
							timeNow = System.currentTimeMillis();
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							//心跳间隔
							if (120000 < (timeNow - timeStart)) {
								timeStart = timeNow;
								new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
									@Override
									public ResultCode doInBackground() {
										return U2HttpApi.getInstance(context).sendtime();
									}

									@Override
									public void onPostExecute(ResultCode resultCode) {
										// A -2 reply shows the StopDialog through the handler and
										// ends this loop for good.
										if (-2 == resultCode.code) {
											Message message = new Message();
											message.what = 2;
											handler.sendMessage(message);
											isReadSend = false;
											isStop=true;
										}
									}
								}).execute();
							}
						}
					}
				});
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent.
		return START_STICKY;
	}

		
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
		
	@Override
	public void onDestroy() {
		Logger.msg("U2服务：：：：：onDestroy");
		// Set back to 0, not decremented, since an instance runs at most one loop and may run none;
		// a new instance can then start the heartbeat again.
		isRunNumber = 0;
		isReadSend=false;
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
