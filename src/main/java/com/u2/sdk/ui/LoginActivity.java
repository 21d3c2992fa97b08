/*
 * Runs the SDK login screen and carries a login from a stored, cloud or entered account through to
 * the next screen. onCreate fixes the orientation, then permission loads the layout and initView
 * builds the login views, which ends in cloudLogin or normalLogin prefilling or auto-submitting
 * saved credentials. initData and initDataToken fill the shared userInfo field, show a blocking
 * LoadDialog and run UserLoginAsyTask in the background. On success the task copies the server's
 * answer into static U2SDKService fields, may ask for real-name identification, then
 * getNoticeBoard decides whether a notice is shown before the activity finishes and starts
 * TrumpetActivity. The static isloading flag is true only while a login request is running.
 */
package com.u2.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKCore;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.domain.DeviceMsg;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.speed.U2SpeedHelper;
import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.Encrypt;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.SaveUserInfoManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.view.IdentifyDialog;
import com.u2.sdk.view.LoadDialog;
import com.u2.sdk.view.LoginAuthorized;
import com.u2.sdk.view.LoginOrdinary;
import com.u2.sdk.view.LoginPhone;
import com.u2.sdk.view.LoginQuickRegister;

import java.security.SecureRandom;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import third.device.DeviceHelper;
import third.toast.U2Toast;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

	private LinearLayout containerView;// 中间主布局
	/**
	 * Static, so the flag is shared by every instance; initData and initDataToken set it and
	 * UserLoginAsyTask.onPostExecute clears it.
	 */
	public static boolean isloading = false;
	private LoadDialog loadDialog;
	private RadioGroup radioGroup;
	private FrameLayout frame;
	/**
	 * Built anew for each submit and read on the background thread by UserLoginAsyTask; after a
	 * successful login the same object becomes U2SDKService.userinfo.
	 */
	private U2UserInfo userInfo;
	/**
	 * Tabs in order: rad1 shows loginAuthorized, rad2 loginOrdinary, rad3 loginPhone and rad4
	 * loginQuickRegister.
	 */
	private RadioButton rad1, rad2, rad3, rad4;

	private LoginOrdinary loginOrdinary;
	/**
	 * These three views are created only when U2SDKService.isVeGameEngine is false, and loginPhone
	 * also needs showQuik to be true; otherwise they stay null.
	 */
	private LoginAuthorized loginAuthorized;
	private LoginQuickRegister loginQuickRegister;
	private LoginPhone loginPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is set before permission loads the layout, so the layout is inflated for
		// the chosen orientation.
		if (U2SDKService.appIsLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		permission();
	}

	private void initView() {

		// Resource ids are looked up by name through MResource at run time rather than through a
		// generated R class.
		containerView = findViewById(MResource.getIdByName(LoginActivity.this, "id", "container_view"));
		// Runs after layout, when the view's layout params exist; the cast assumes the parent is a
		// RelativeLayout. For a 1920-wide landscape display the width becomes 1920 / 2 + 200 =
		// 1160, and for a 1080-wide portrait display 1080 - 180 = 900.
		containerView.post(() -> {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
			Display display = getWindowManager().getDefaultDisplay();

			int width = display.getWidth();
			if (U2SDKService.appIsLandscape) {
				layoutParams.width = width / 2 + 200;
			} else {
				layoutParams.width = width - 180;
			}

			containerView.setLayoutParams(layoutParams);
		});

		radioGroup = findViewById(MResource.getIdByName(LoginActivity.this, "id", "RadG"));
		rad1 = findViewById(MResource.getIdByName(LoginActivity.this, "id", "rad1"));
		rad2 = findViewById(MResource.getIdByName(LoginActivity.this, "id", "rad2"));
		rad3 = findViewById(MResource.getIdByName(LoginActivity.this, "id", "rad3"));
		rad4 = findViewById(MResource.getIdByName(LoginActivity.this, "id", "rad4"));

		frame = findViewById(MResource.getIdByName(LoginActivity.this, "id", "frame"));
		loginOrdinary = new LoginOrdinary(LoginActivity.this, this::initData);
		// On the cloud engine the region flag comes from U2CloudTool.isChina, otherwise from
		// U2SDKService.IS_CHINA_MAINLAND; it decides whether the phone tab exists.
		boolean showQuik = U2SDKService.isVeGameEngine? U2CloudTool.isChina : U2SDKService.IS_CHINA_MAINLAND;
		if (!U2SDKService.isVeGameEngine) {
			loginAuthorized = new LoginAuthorized(LoginActivity.this);
			rad1.setVisibility(View.VISIBLE);
			loginQuickRegister = new LoginQuickRegister(LoginActivity.this, this::initData);
			// Called after loginQuickRegister is created, because the request's result is written
			// into that view.
			getusername();
			rad4.setVisibility(View.VISIBLE);
			if (showQuik) {
				loginPhone = new LoginPhone(LoginActivity.this, this::initDataToken);
				rad3.setVisibility(View.VISIBLE);
			}else{
				rad3.setVisibility(View.GONE);
			}


			// Each checked tab replaces the frame's single child with its own view and shows its
			// label at 16 against 14 for the others.
			radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
				if (i == MResource.getIdByName(LoginActivity.this, "id", "rad1")) {
					frame.removeAllViews();
					frame.addView(loginAuthorized.getView());
					rad1.setTextSize(16);
					rad2.setTextSize(14);
					rad3.setTextSize(14);
					rad4.setTextSize(14);
				}
				if (i == MResource.getIdByName(LoginActivity.this, "id", "rad2")) {
					frame.removeAllViews();
					frame.addView(loginOrdinary.getView());
					rad1.setTextSize(14);
					rad2.setTextSize(16);
					rad3.setTextSize(14);
					rad4.setTextSize(14);
				}
				if (i == MResource.getIdByName(LoginActivity.this, "id", "rad3")) {
					frame.removeAllViews();
					frame.addView(loginPhone.getView());
					rad1.setTextSize(14);
					rad2.setTextSize(14);
					rad3.setTextSize(16);
					rad4.setTextSize(14);
				}
				if (i == MResource.getIdByName(LoginActivity.this, "id", "rad4")) {
					frame.removeAllViews();
					frame.addView(loginQuickRegister.getView());
					rad1.setTextSize(14);
					rad2.setTextSize(14);
					rad3.setTextSize(14);
					rad4.setTextSize(16);
				}
			});
			// The authorized view is added directly; if checking rad1 changes the selection, the
			// listener clears the frame and adds the same view again.
			frame.addView(loginAuthorized.getView());
			radioGroup.check(rad1.getId());
		} else {
			// On the cloud engine no tab is visible and only the ordinary login view is shown.
			rad1.setVisibility(View.GONE);
			rad2.setVisibility(View.GONE);
			rad3.setVisibility(View.GONE);
			rad4.setVisibility(View.GONE);
			frame.addView(loginOrdinary.getView());
		}

		// Must come after the views are built, since both login paths check radioGroup and fill
		// loginOrdinary.
		cloudLogin();
	}

	private void cloudLogin() {
		if (!U2SDKService.isVeGameEngine) {
			normalLogin();
		} else {
			// With a cloud username the login is submitted at once, using the cloud auth token in
			// the password slot; the isShowQuikLogin extra here only clears isCloseQuick. No tab
			// listener exists on this path, so checking rad2 only marks it checked.
			if (!TextUtils.isEmpty(U2CloudTool.cloudUsername)) {
				if (getIntent().getBooleanExtra("isShowQuikLogin", false)) {
					if (U2SDKService.isCloseQuick) {
						U2SDKService.isCloseQuick = false;
					}
				}
				initData(U2CloudTool.cloudUsername, U2CloudTool.cloudAuthToken);
				radioGroup.check(MResource.getIdByName(LoginActivity.this, "id", "rad2"));
				loginOrdinary.setUsername(U2CloudTool.cloudUsername, U2CloudTool.cloudAuthToken);
			} else {
				normalLogin();
			}
		}
	}

	/**
	 * Reads the last saved account from the local database off the main thread; a database
	 * exception is logged and treated as no saved account.
	 */
	private void normalLogin() {
		U2TaskCore<U2UserInfo> taskCore = new U2TaskCore<U2UserInfo>() {
			@Override
			public U2UserInfo doInBackground() {
				try {
					return UserLoginInfoDao.getInstance(LoginActivity.this).getUserInfoLast();
				} catch (Exception e) {
					Logger.msg("获取Sqilite错误:" + e.getMessage());
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(U2UserInfo data) {
				// An entry with an empty username or password is ignored. Auto-login needs the
				// isShowQuikLogin extra and isCloseQuick false; a set isCloseQuick is consumed by
				// resetting it, so only that one opening skips auto-login. In both cases the
				// ordinary tab is selected and prefilled.
				if (data != null && !TextUtils.isEmpty(data.username) && !TextUtils.isEmpty(data.password)) {
					if (getIntent().getBooleanExtra("isShowQuikLogin", false)) {
						if (!U2SDKService.isCloseQuick) {
							initData(data.username, data.password);
						} else {
							U2SDKService.isCloseQuick = false;
						}
					}

					radioGroup.check(MResource.getIdByName(LoginActivity.this, "id", "rad2"));
					loginOrdinary.setUsername(data.username, data.password);
				}
			}
		};

		U2Task<U2UserInfo> task = new U2Task<>(taskCore);
		task.execute();
	}

	private void permission() {
		Logger.msg("权限检查");
		// The DeviceMsg stored in U2SDKService.dm is read by initData and initDataToken, so it
		// must exist before any login can be submitted.
		U2SDKService.dm = new DeviceMsg();
		setContentView(MResource.getIdByName(LoginActivity.this, "layout", "u2_activity_login"));
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result whose request code and result code both equal 9629 is handled; its extras
		// u and p are decrypted and submitted as username and password.
		if (9629 == requestCode && 9629 == resultCode) {
			String username = Encrypt.decrypt(data.getStringExtra("u"));
			String password = Encrypt.decrypt(data.getStringExtra("p"));
			initData(username, password);
		}
	}

	private void initData(final String username, final String password) {
		isloading = true;
		userInfo = new U2UserInfo();
		// Only a stored imei that is exactly the empty string falls back to the value from
		// U2SDKService.dm.
		userInfo.imeil = "".equals(SaveUserInfoManager.getInstance(LoginActivity.this).get("imei")) ? U2SDKService.dm.imeil : SaveUserInfoManager.getInstance(LoginActivity.this).get("imei");
		userInfo.deviceinfo = U2SDKService.dm.deviceinfo;
		userInfo.agent = U2SDKService.agentId;
		userInfo.username = username;
		userInfo.password = password;
		UserLoginAsyTask userLoginAsyTask = new UserLoginAsyTask();
		loadDialog = new LoadDialog(LoginActivity.this);
		// The dialog cannot be dismissed by the user; UserLoginAsyTask.onPostExecute dismisses it
		// when the request returns.
		loadDialog.setCancelable(false);// 不可取消
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
		U2Task<ResultCode> task = new U2Task<ResultCode>(userLoginAsyTask);
		task.execute();
	}

	private void initDataToken(final String phone, final String token) {
		isloading = true;
		userInfo = new U2UserInfo();
		userInfo.imeil = "".equals(SaveUserInfoManager.getInstance(LoginActivity.this).get("imei")) ? U2SDKService.dm.imeil : SaveUserInfoManager.getInstance(LoginActivity.this).get("imei");
		userInfo.deviceinfo = U2SDKService.dm.deviceinfo;
		userInfo.agent = U2SDKService.agentId;
		userInfo.username = phone;
		// Unlike initData, no password is set here, so UserLoginAsyTask sends the token request
		// when the password is null or empty.
		userInfo.token = token;
		UserLoginAsyTask userLoginAsyTask = new UserLoginAsyTask();
		loadDialog = new LoadDialog(LoginActivity.this);
		loadDialog.setCancelable(false);// 不可取消
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
		U2Task<ResultCode> task = new U2Task<ResultCode>(userLoginAsyTask);
		task.execute();
	}

	/**
	 * Background half of a login: a non-empty password selects U2HttpApi.login with buildJson,
	 * otherwise mobileRegister with buildJsontoken, both built from the userInfo field.
	 */
	public class UserLoginAsyTask implements U2TaskCore<ResultCode> {

		@Override
		public ResultCode doInBackground() {
			ResultCode result = null;
			if (userInfo.password != null && !userInfo.password.isEmpty()) {
				JSONObject json = userInfo.buildJson(LoginActivity.this);
				result = U2HttpApi.getInstance(LoginActivity.this).login(json.toString());
			} else {
				JSONObject json = userInfo.buildJsontoken(LoginActivity.this);
				result = U2HttpApi.getInstance(LoginActivity.this).mobileRegister(json.toString());
			}
			return result;
		}

		// 得到结果后执行
		@Override
		public void onPostExecute(final ResultCode result) {
			loadDialog.dismiss();
			isloading = false;
			// Code 1 marks success; a null result or any other code takes the failure branch
			// below.
			if (result != null && 1 == result.code) {
				if (!U2SDKService.isVeGameEngine) {
					// Outside the cloud engine the account is saved locally; an existing row with
					// that name is deleted first, so each name keeps one row with the newest
					// password and login time.
					if (!UserLoginInfoDao.getInstance(LoginActivity.this).findUserLoginInfoByName(result.username)) {
						UserLoginInfoDao.getInstance(LoginActivity.this).saveUserLoginInfo(result.username, result.password, result.logintime + "");
					} else {
						UserLoginInfoDao.getInstance(LoginActivity.this).deleteUserLoginByName(result.username);
						UserLoginInfoDao.getInstance(LoginActivity.this).saveUserLoginInfo(result.username, result.password, result.logintime + "");
					}
				}
				U2SDKService.userinfo = userInfo;
				// The username is replaced with the one the server returned, which may differ from
				// what was typed.
				U2SDKService.userinfo.username = result.username;
				U2SDKService.serverId = result.severid;
				// rz, nrz and frz are parsed as integers; lmit is parsed into timeEnd only when
				// nrz is "2".
				U2SDKService.RealNameState = Integer.parseInt(result.rz);
				U2SDKService.RealNameType = Integer.parseInt(result.nrz);
				U2SDKService.RealNameForce = Integer.parseInt(result.frz);
				if ("2".equals(result.nrz)) {
					U2SDKService.timeEnd = Double.parseDouble(result.lmit);
				}

				boolean showQuik = U2SDKService.isVeGameEngine? U2CloudTool.isChina : U2SDKService.IS_CHINA_MAINLAND;
				// The identification dialog appears only in the region case with nrz "0" and rz
				// "1"; every other success goes straight to getNoticeBoard.
				if (showQuik && "0".equals(result.nrz) && "1".equals(result.rz)) {
					IdentifyDialog identifyDialog = new IdentifyDialog(LoginActivity.this);
					identifyDialog.setCanceledOnTouchOutside(false);
					// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method
					// focus, so the soft keyboard can appear for its fields.
					Objects.requireNonNull(identifyDialog.getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					identifyDialog.setView(new EditText(LoginActivity.this));
					identifyDialog.setCancelable(false);
					identifyDialog.show();
					identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {

						@Override
						public void doCancel() {
							identifyDialog.dismiss();
							getNoticeBoard();
						}

						@Override
						public void doBind(final String username, final String id) {
							// An empty name or id number shows a toast and leaves the dialog open
							// for another try.
							if ("".equals(username)) {
								new U2Toast().showLong("请填写真实姓名");
							} else if ("".equals(id)) {
								new U2Toast().showLong("请填写身份证号");
							} else {
								U2TaskCore<ResultCode> taskCore = new U2TaskCore<ResultCode>() {

									@Override
									public ResultCode doInBackground() {
										// Sends the logged-in username as i, the real name as r,
										// the id number as id and the game id as g.
										JSONObject json = new JSONObject();
										try {
											json.put("i", U2SDKService.userinfo.username);
											json.put("r", username);
											json.put("id", id);
											json.put("g", U2SDKService.gameId);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										return U2HttpApi.getInstance(LoginActivity.this).identify(json.toString());
									}

									@Override
									public void onPostExecute(ResultCode result) {
										// On success the real-name type, force flag and lmit limit
										// are updated before moving on; on failure the server's
										// data text is shown and the dialog stays open.
										if (1 == result.code) {
											identifyDialog.dismiss();
											U2SDKService.RealNameType = Integer.parseInt(result.nrz);
											U2SDKService.RealNameForce = Integer.parseInt(result.frz);
											U2SDKService.timeEnd = Double.parseDouble(result.lmit);
											getNoticeBoard();
										} else {
											new U2Toast().showLong(result.data);
										}
									}
								};
								U2Task<ResultCode> asyncTask = new U2Task<>(taskCore);
								asyncTask.execute();

							}
						}
					});

				} else {
					getNoticeBoard();
				}
			} else {
				// The failure is reported through the bridge with empty account fields and the
				// message, and shown as a toast; the activity stays open for another attempt.
				String msg = null;
				if (result != null) {
					msg = result.msg;
				} else {
					msg = "服务器内部错误，请您联系客服";
				}
				U2BridgeDelegate.bridge.login(false, "", "", "", msg);
				new U2Toast().showLong(msg);
			}
		}
	}

	/**
	 * Requests the notice for this game, agent, user and server; every outcome except the shown
	 * notice finishes the activity and starts TrumpetActivity at once.
	 */
	private void getNoticeBoard() {
		U2TaskCore<ResultCode> taskCore = new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {
				JSONObject json = new JSONObject();
				try {
					json.put("c", U2SDKService.gameId);
					json.put("b", U2SDKService.agentId);
					json.put("z", U2SDKService.userinfo.username);
					json.put("sid", U2SDKService.serverId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return U2HttpApi.getInstance(LoginActivity.this).getNoticeBoard(json.toString());
			}

			@Override
			public void onPostExecute(ResultCode resultCode) {
				if (1 == resultCode.code) {
					try {
						JSONObject jsonObject = new JSONObject(resultCode.data);
						// A content whose text is null counts as no notice.
						if ("null".equals(jsonObject.getString("content"))) {
							finish();
							TrumpetActivity.startSelf(LoginActivity.this);
							return;
						}
						String contentString = jsonObject.getString("content");
						// Only status 1 shows the notice; any other status, or an exception while
						// reading the JSON, is handled like an absent notice.
						if (1 == jsonObject.getInt("status")) {
							NoticeBoardFragment noticeBoardFragment = new NoticeBoardFragment();
							Bundle bundle = new Bundle();
							bundle.putString("content", contentString);
							noticeBoardFragment.setArguments(bundle);
							// When the notice's button is clicked, the notice id is reported as tt
							// through getNoticeBoardMsgChange before leaving.
							noticeBoardFragment.show(getSupportFragmentManager(),NoticeBoardFragment.class.getName()); noticeBoardFragment.setClicklistener(() ->
                            {
                                noticeBoardFragment.dismiss();
                                U2TaskCore<ResultCode> taskCore2 = new U2TaskCore<ResultCode>() {
                                    @Override
                                    public ResultCode doInBackground() {
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("c", U2SDKService.gameId);
                                            json.put("b", U2SDKService.agentId);
                                            json.put("z", U2SDKService.userinfo.username);
                                            json.put("tt", jsonObject.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return U2HttpApi.getInstance(LoginActivity.this).getNoticeBoardMsgChange(json.toString());
                                    }

                                    @Override
                                    public void onPostExecute(ResultCode result) {
										// The result of the report is not checked; the activity
										// moves on whether or not it succeeded.
										finish();
										TrumpetActivity.startSelf(LoginActivity.this);
                                    }
                                };

                                U2Task<ResultCode> task2 = new U2Task<>(taskCore2);
                                task2.execute();
                            });
						} else {
							finish();
							TrumpetActivity.startSelf(LoginActivity.this);
						}
					} catch (Exception e) {
						// A notice that cannot be read is skipped like an absent one.
						finish();
						TrumpetActivity.startSelf(LoginActivity.this);
					}
				} else {
					finish();
					TrumpetActivity.startSelf(LoginActivity.this);
				}
			}
		};

		U2Task<ResultCode> task = new U2Task<>(taskCore);
		task.execute();
	}

	/**
	 * Asks the server for a one-key registration username; the DialogUtil dialog is dismissed
	 * first, with any exception from that logged so the form can still be filled.
	 */
	public void getusername() {
		U2TaskCore<ResultCode> taskCore = new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {
				return U2HttpApi.getInstance(LoginActivity.this).UserOneKeyRegister();
			}

			@Override
			public void onPostExecute(ResultCode result) {
				try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result != null && 1 == result.code) {
					// generated password in the range 100000..999999999
					loginQuickRegister.setUsername(result.username, String.valueOf(new SecureRandom().nextInt(999900000) + 100000));
				}
			}
		};

		U2Task<ResultCode> task = new U2Task<>(taskCore);
		task.execute();
	}

	/**
	 * Callback shape taking a username and password, the same parameters initData accepts.
	 */
	public interface LoginLinener {
		void sumbitLogin(String username, String password);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A debug device shows the debug float; otherwise the speed helper is set up only when
		// U2SDKService.speed is not null.
		if (DeviceHelper.isDebugMachine()) {
			U2SDKCore.getInstance(null).showDebugFloat();
		} else {
			if (U2SDKService.speed != null) {
				U2SpeedHelper.init(U2SDKService.speed);
			}
		}
	}

	/**
	 * The empty body consumes the back key, so it cannot close the login screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Each time the screen stops, the speed float is shown through U2SDKCore.
        U2SDKCore.getInstance(null).showSpeedFloat();
	}
}
