/*
 * Runs a chat screen on the V2TIM SDK. It reads chat setup objects from the launching Intent,
 * configures the SDK through AlsaLioSDKManager and loads paged history, then lets the user send
 * text, voice, stickers, photos, videos and files through ChatActivityPresenter. Incoming custom
 * IM messages are parsed into ChatMessage objects and routed by onReceiveMessage, while presenter
 * results and background work reach the list through MyHandler using MessageWhat codes. Startup
 * must run in order: initIntent fills the fields, initView wires the views, initModel configures
 * the SDK, and only its success starts initData. Shared state such as mPresenter, mRecordFilePlay
 * and mPageIndex, plus the lifecycle flags, is torn down once by cleanSource.
 */
package com.alsalio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.alsalio.R;
import com.alsalio.YJPConst;
import com.alsalio.AlsaLioSDKManager;
import com.alsalio.AlsaLioUtil;
import com.alsalio.audio.AudioRecordButton;
import com.alsalio.callback.IHistoryMessageGet;
import com.alsalio.callback.IInitCallBack;
import com.alsalio.callback.ITitleBarClickListener;
import com.alsalio.camera.AlsaLioCameraActivity;
import com.alsalio.core.AlsaLioUtils;
import com.alsalio.emotion.EmotionKeyboard;
import com.alsalio.emotion.IEmotionSelectedListener;
import com.alsalio.emotion.LQREmotionKit;
import com.alsalio.model.FunctionMode;
import com.alsalio.model.MerchantInfo;
import com.alsalio.model.OptionsModel;
import com.alsalio.model.SurveyOptionsModel;
import com.alsalio.muchat.HttpCallBack;
import com.alsalio.muchat.HttpFacade;
import com.alsalio.muchat.bean.ChatMessage;
import com.alsalio.muchat.bean.FeedbacksResult;
import com.alsalio.muchat.bean.NavigatesResult;
import com.alsalio.muchat.bean.RQAddOrder;
import com.alsalio.muchat.bean.RQAddProduct;
import com.alsalio.muchat.bean.RQConfig;
import com.alsalio.muchat.bean.RQInitMessage;
import com.alsalio.muchat.bean.RQSaveContent;
import com.alsalio.muchat.bean.RSBase;
import com.alsalio.muchat.bean.RSGetHistoryMessage;
import com.alsalio.muchat.bean.ReceiveMessage;
import com.alsalio.permission.XPermissionUtils;
import com.alsalio.photoselect.PhotoSelectorActivity;
import com.alsalio.photoselect.entity.LocalMedia;
import com.alsalio.presenter.ChatActivityPresenter;
import com.mirito.deviceid2.lib.tools.ElkPresenter;
import com.alsalio.presenter.IChatActivityView;
import com.alsalio.util.GsonTools;
import com.mirito.core.basic.util.ToastUtils;
import com.alsalio.voice.RecordFilePlay;
import com.alsalio.voice.RecordPlay;
import com.alsalio.voice.RecordPlayCallback;
import com.alsalio.widget.MultiMenuHorizontalWindow;
import com.alsalio.widget.UDPullGetMoreListView;
import com.alsalio.widget.AlsaLioConfirmPopWindow;
import com.alsalio.widget.AlsaLioSurvyPopwindow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements IChatActivityView,
		IEmotionSelectedListener, View.OnClickListener {
	/**
	 * Target file for a camera capture. takePhoto sets it together with photoUri, and the camera
	 * branch of onActivityResult reads both, so a camera result that arrives without an earlier
	 * takePhoto in this instance sends nothing.
	 */
	private File cameraFile;
	private Activity mActivity;
	private ChatActivityViewHolder mVH;
	private ChatActivityPresenter mPresenter;
	private MyHandler mHandler;
	private MessageAdatper mChatAdapter;
	/**
	 * Voice player created lazily by clickRecordFile and set back to null by recycleVoiceRes. A
	 * null value means no player is held, and the next play builds a fresh RecordPlay.
	 */
	private RecordFilePlay mRecordFilePlay;
	private RecordPlayCallback mPlayCallback;
	/**
	 * Request codes that onActivityResult compares against to tell apart the camera, system image
	 * picker, small-video recorder, in-app photo picker and file chooser results. Each launcher
	 * method passes exactly one of them.
	 */
	private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	private final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 102;
	private final int CAPTURE_IMAGE_SMALLVIDEO_ACTIVITY_REQUEST_CODE = 103;
	private final int SELECT_alsalio_IMAGE_ACTIVITY_REQUEST_CODE = 104;
	private final int SELECT_FILE_OPTION_REQUEST_CODE = 105;
	/**
	 * Navigation menu result handed over by the presenter through addNavigatesResult;
	 * isCheckedNavigatesMenu consults it before sends and voice taps.
	 */
	private NavigatesResult navigatesResult;
	private Uri photoUri;
	/**
	 * When true, send, voice and panel taps show the blocked view instead of acting, and the
	 * connectivity receiver skips reloading merchant info.
	 */
	private boolean isblocked;

	private BroadcastReceiver mConnectivityChangedReceiver = null;
	/**
	 * Guards cleanSource so that it runs once, whether onPause sees the activity finishing or
	 * onDestroy runs later.
	 */
	private boolean isDestroyed = false;
	AlsaLioSurvyPopwindow survyPopwindow;
	/**
	 * Window attributes reused to dim the screen to 0.7 alpha while the survey popup is open, and
	 * to set alpha back to 1 when it closes.
	 */
	WindowManager.LayoutParams params;
	/**
	 * Set in onStop and cleared in onResume. While it is true, incoming messages are still shown
	 * but are not reported as read through setReadMessage.
	 */
	private boolean isStop;
	/**
	 * Read by isCheckedNavigatesMenu only when the navigation menu is enabled and shown. A false
	 * value then makes sends, voice taps and panel buttons stop with a toast.
	 */
	private boolean isCheckedNavigatesMenu = false;
	private boolean isShowNavigatesMenu = false;
	/** The SDK message listener added by initGetMessage, removed by cleanSource. */
	private V2TIMAdvancedMsgListener mMsgListener;

	/**
	 * Calls unInitSDK before building the screen, then creates the view holder, the handler and
	 * the presenter that every later step uses. initIntent calls back synchronously, so initView
	 * and initModel run inside onCreate. Any exception or OutOfMemoryError is only logged, which
	 * leaves the screen unwired rather than crashing it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			V2TIMManager.getInstance().unInitSDK();
			setContentView(R.layout.alsalio_activity_im);
			mActivity=this;
			mVH = new ChatActivityViewHolder(this);
			mHandler = new MyHandler(this);
			mPresenter = new ChatActivityPresenter(this);
			initIntent(new V2TIMCallback() {
				@Override
				public void onSuccess() {
					initView();
					initModel();
				}

				@Override
				public void onError(int code, String desc) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the RQConfig from the Intent to AlsaLioSDKManager.initConfig. The outcome arrives in
	 * mIInitCallBack, which either continues to initData or closes the screen.
	 */
	private void initModel() {
		AlsaLioSDKManager.getInstance().initConfig(mRQConfig,mIInitCallBack);
	}
	/**
	 * On success, stores the same RQConfig on the init mode and starts initData. On failure,
	 * reports the throwable to ElkPresenter, clears the customer config (the save helpers return
	 * early without it), shows a retry toast and finishes.
	 */
	private IInitCallBack mIInitCallBack=new IInitCallBack() {
		@Override
		public void success() {
			AlsaLioSDKManager.getInstance().getInitMode().setRQConfig(mRQConfig);
			initData();
		}

		@Override
		public void failed(Throwable throwable) {
			ElkPresenter.exp(throwable);
			AlsaLioSDKManager.getInstance().getInitMode().setCustomerImConfig(null);
			Toast.makeText(ChatActivity.this, "进入聊天失败,请重试!", Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	/**
	 * Registers the message listener before any history request, then asks for the first history
	 * page. The initial message is sent only once that request answers, on success or failure. The
	 * product, order and content saves start straight away and do not wait for history.
	 */
	private void initData() {
		initGetMessage();
		loadHistoryRecords(new IHistoryMessageGet() {
			@Override
			public void onHistoryMessageGet(boolean success) {
				sendInitMessage();
			}
		});
		saveProduct(mRQAddProduct);
		saveOrder(mRQAddOrder);
		saveContent(mRQSaveContent);
	}

	/**
	 * 发送初始化消息
	 */
	private void sendInitMessage() {
		// Acts only on an init message whose type is 2, passing its data string to
		// sendBitmapMessage. A null message or any other type sends nothing.
		if (mRQInitMessage != null && mRQInitMessage.getType() == 2) {
			mPresenter.sendBitmapMessage(mActivity, mRQInitMessage.getData());
		}
	}

	/**
	 * Returns silently when the request, the SDK init mode or its customer config is missing, or
	 * when the payload is null. The server answer in every callback is only printed.
	 */
	private void saveContent(RQSaveContent info) {
		if (info == null) {
			return;
		}
		if (AlsaLioSDKManager.getInstance().getInitMode() == null) {
			return;
		}
		if (AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig() == null) {
			return;
		}
		try {
			if (info.getData() == null) {
				return;
			}
			// The payload must be JSON object text. customerId and channelId from the customer
			// config are added, or overwritten if present, so {"a":1} goes out with those two
			// extra keys. Text that is not a JSON object raises JSONException, which is logged,
			// and no request is made.
			JSONObject jsonObject = new JSONObject(info.getData());
			jsonObject.put("customerId", AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig().getUserId());
			jsonObject.put("channelId", AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig().getChannel());
			info.setData(jsonObject.toString());
			HttpFacade.getInstance().saveContent(info, new HttpCallBack() {
				@Override
				public void onSuccess(String response) {
					System.out.println(response);
				}

				@Override
				public void onFail(Throwable ex) {
					System.out.println(ex);
				}

				@Override
				public void onSuccessFail(String msg) {
					System.out.println(msg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stamps the order with the customer id and channel from the current customer config,
	 * serialises it with GsonTools, and posts it through the saveContent endpoint inside an
	 * RQSaveContent of type 1003. The same null checks as saveContent make it do nothing before
	 * the config exists.
	 */
	private void saveOrder(RQAddOrder info) {
		if (info == null) {
			return;
		}
		if (AlsaLioSDKManager.getInstance().getInitMode() == null) {
			return;
		}
		if (AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig() == null) {
			return;
		}
		info.setCustomerId(AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig().getUserId());
		info.setChannelId(AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig().getChannel());
		RQSaveContent requestInfo = new RQSaveContent();
		requestInfo.setType(1003);
		requestInfo.setData(GsonTools.objectToJson(info));
		HttpFacade.getInstance().saveContent(requestInfo, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
			}

			@Override
			public void onFail(Throwable ex) {
				System.out.println(ex);
			}

			@Override
			public void onSuccessFail(String msg) {
				System.out.println(msg);
			}
		});
	}

	/**
	 * Mirrors saveOrder for the product, using type 1002. The ids are set on the object passed in,
	 * so mRQAddProduct itself carries them afterwards, including when the link button later sends
	 * it.
	 */
	private void saveProduct(RQAddProduct info) {
		if (info == null) {
			return;
		}
		if (AlsaLioSDKManager.getInstance().getInitMode() == null) {
			return;
		}
		if (AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig() == null) {
			return;
		}
		info.setCustomerId(AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig().getUserId());
		info.setChannelId(AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig().getChannel());
		RQSaveContent requestInfo = new RQSaveContent();
		requestInfo.setType(1002);
		requestInfo.setData(GsonTools.objectToJson(info));
		HttpFacade.getInstance().saveContent(requestInfo, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
			}

			@Override
			public void onFail(Throwable ex) {
				System.out.println(ex);
			}

			@Override
			public void onSuccessFail(String msg) {
				System.out.println(msg);
			}
		});
	}

	/**
	 * Launch parameters read from the Intent by initIntent. Any of them is null when the caller
	 * left out that extra; the save helpers and sendInitMessage skip a null one.
	 */
	private MerchantInfo mMerchantInfo;
	private RQConfig mRQConfig;
	private RQAddProduct mRQAddProduct;
	private RQAddOrder mRQAddOrder;
	private RQSaveContent mRQSaveContent;
	private RQInitMessage mRQInitMessage;

	/**
	 * Reads the six Serializable extras and then calls the callback synchronously. With no Intent,
	 * or if a cast throws, the callback never runs, so initView and initModel are skipped.
	 */
	private void initIntent(V2TIMCallback callback) {
		try {
			Intent intent = getIntent();
			if (null != intent) {
				mMerchantInfo = (MerchantInfo) intent
						.getSerializableExtra("MerchantInfo");
				mRQConfig = (RQConfig) intent.getSerializableExtra("RQConfig");
				mRQAddProduct = (RQAddProduct) intent
						.getSerializableExtra("RQAddProduct");
				mRQAddOrder = (RQAddOrder) intent
						.getSerializableExtra("RQAddOrder");
				mRQSaveContent = (RQSaveContent) intent
						.getSerializableExtra("RQSaveContent");
				mRQInitMessage = (RQInitMessage) intent
						.getSerializableExtra("RQInitMessage");

				if (callback != null) {
					callback.onSuccess();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initGetMessage() {
		// Only messages that carry a custom element are used. Their bytes are decoded as a JSON
		// ChatMessage.
		V2TIMManager.getMessageManager().addAdvancedMsgListener(mMsgListener = new V2TIMAdvancedMsgListener() {
			@Override
			public void onRecvNewMessage(V2TIMMessage msg) {
				super.onRecvNewMessage(msg);
				// Drops messages once the activity is finishing, because the adapter and presenter
				// are being torn down.
				if (isFinishing()) {
					return;
				}
				V2TIMCustomElem customMsg = msg.getCustomElem();
				if (customMsg != null) {
					// The bytes become a String in the platform default charset before GsonTools
					// parses them. onReceiveMessage returns on a null result.
					ChatMessage chatMessage = GsonTools.jsonToBean(new String(customMsg.getData()), ChatMessage.class);
					onReceiveMessage(chatMessage);
					// Reports the message as read only between onResume and onStop. The results of
					// the read request are ignored.
					if (!isStop) {
						mPresenter.setReadMessage(chatMessage, new HttpCallBack() {
							@Override
							public void onSuccess(String response) {
							}

							@Override
							public void onSuccessFail(String msg) {
							}

							@Override
							public void onFail(Throwable ex) {
							}
						});
					}
				}
			}

			@Override
			public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> list) {
				super.onRecvC2CReadReceipt(list);
			}

			@Override
			public void onRecvMessageRevoked(String msgID) {
				super.onRecvMessageRevoked(msgID);
			}

		});
	}

	/**
	 * Wires every input on the screen. It must run before history reaches the handler, because
	 * setListView creates mChatAdapter, and the refresh and new-message cases skip their work
	 * while it is null. One try covers the whole method, so a failing step leaves every later step
	 * unwired.
	 */
	private void initView() {
		try {
			mVH.mTitlebar.setShow(mMerchantInfo);
			mVH.showEmoji();
			mVH.setLinkShow(mActivity,mRQAddProduct,mRQAddOrder);
			// Title bar taps go to the listener registered on AlsaLioSDKManager. Without one, only
			// the left tap has a default: it logs out, uninitialises the SDK and finishes.
			final ITitleBarClickListener listener = AlsaLioSDKManager.getInstance().getITitleBarClickListener();
			mVH.mTitlebar.setListener(new ITitleBarClickListener() {
						@Override
						public void onTitleBarLeftClick(View view) {
							if (listener != null) {
								listener.onTitleBarLeftClick(view);
							} else {
							    finishAcitivty();
							}
						}

						@Override
						public void onTitleBarRightClick(View view) {
							if (listener != null) {
								listener.onTitleBarRightClick(view);
							}
						}

						@Override
						public void onTitleBarTitleClick(View view) {
							if (listener != null) {
								listener.onTitleBarTitleClick(view);
							}
						}

						@Override
						public void onTitleBarStateClick(View view) {
							if (listener != null) {
								listener.onTitleBarStateClick(view);
							}
						}
					}
			);
			// The voice toggle is removed from the layout entirely when the function config turns
			// audio off.
			mVH.mAudioImg.setVisibility(AlsaLioSDKManager.getInstance().getFunctionConfig().canAudio ? View.VISIBLE : View.GONE);
			mVH.sendBtn.setOnClickListener(this);
			mVH.mBtnAudio
					.setRecordingListener(new AudioRecordButton.OnRecordingListener() {
						// Starting a recording first turns off the animation of any voice message
						// being played and releases the player.
						@Override
						public void recordStart() {
							if (mRecordFilePlay != null) {
								mVH.showStartOrStopAnaimaition(mRecordFilePlay.getPlayAduioMessage(), false);
								recycleVoiceRes();
							}
						}

						// Recording errors are posted to the handler as RECORD_ERROR, and the
						// handler shows the toast.
						@Override
						public void recordError(String errorMsg) {
							Message message = Message.obtain();
							message.what = MessageWhat.RECORD_ERROR;
							mHandler.sendMessage(message);
						}

						// A finished recording is sent with its file path and duration. mPresenter
						// is null after cleanSource, so late results are dropped.
						@Override
						public void recordFinish(String audioPath, long recordTime) {
							if (mPresenter != null) {
								mPresenter.sendRecordAudioMsg(mActivity, audioPath,recordTime);
							}
						}
					});
			// Decides which bottom panel the emoji and more buttons open. It first refuses,
			// returning true, when a required navigation menu choice is missing, when the chat is
			// blocked or when the device is offline. For emoji: if only the more panel is shown,
			// it swaps to emotion and returns true; if the emotion panel alone is shown, it resets
			// the icon and returns false; otherwise it shows emotion, hides more and the voice
			// button, and returns false. The more button mirrors this without the icon case.
			mVH.mEmotionKeyboard.setOnEmotionButtonOnClickListener(
					new EmotionKeyboard.OnEmotionButtonOnClickListener() {
						@Override
						public boolean onEmotionButtonOnClickListener(View v) {
							try {
								if (!isCheckedNavigatesMenu()) {
									AlsaLioUtils.showToast(getApplicationContext(),getResources().getString(R.string.alsalio_navigatesMenu_unchecked));
									return true;
								}
								if (isblocked) {
									mVH.showBlockedView();
									return true;
								}
								// When offline, isShowNotSendMsg has already shown the no-network
								// toast; the keyboard is hidden as well.
								if (!isShowNotSendMsg()) {
									mVH.mEmotionKeyboard.hideSoftInput();
									return true;
								}
								int resId = v.getId();
								if (resId == R.id.alsalio_emoji_img) {
									if (!mVH.mEmotionlayout.isShown()) {
										if (mVH.mMoreLayout.isShown()) {
											mVH.setEmotionLayoutVisibility(View.VISIBLE);
											mVH.setMoreLayoutVisibility(View.GONE);
											mVH.setAudioButtonVisiablity(View.GONE);
											return true;
										}
									} else {
										if (mVH.mEmotionlayout.isShown()
												&& !mVH.mMoreLayout.isShown()) {
											mVH.mEmojiImg.setImageResource(R.drawable.alsalio_ic_cheat_emo);
											return false;
										}
									}
									mVH.setEmotionLayoutVisibility(View.VISIBLE);
									mVH.setMoreLayoutVisibility(View.GONE);
									mVH.setAudioButtonVisiablity(View.GONE);
								} else if (resId == R.id.alsalio_more_img) {
									if (!mVH.mMoreLayout.isShown()) {
										if (mVH.mEmotionlayout.isShown()) {
											mVH.setMoreLayoutVisibility(View.VISIBLE);
											mVH.setEmotionLayoutVisibility(View.GONE);
											mVH.setAudioButtonVisiablity(View.GONE);
											return true;
										}
									}
									mVH.setMoreLayoutVisibility(View.VISIBLE);
									mVH.setEmotionLayoutVisibility(View.GONE);
									mVH.setAudioButtonVisiablity(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							return false;
						}
					});
			mVH.mAudioImg.setOnClickListener(this);
			mVH.mEmotionlayout.setEmotionSelectedListener(this);
			mVH.mEmotionlayout.setEmotionAddVisiable(true);
			mVH.mEmotionlayout.setEmotionSettingVisiable(true);
			mVH.mInputEditView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {
				}

				// Shows the send button only when the text has a non-whitespace character;
				// otherwise it brings back the more button. For example "  " counts as empty, so
				// send hides and setMoreVis shows more only if the config allows it.
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					try {
						if (mVH.mInputEditView.getText().toString().trim().length() > 0) {
							mVH.sendBtn.setVisibility(View.VISIBLE);
							mVH.mMoreImg.setVisibility(View.GONE);
						} else {
							mVH.sendBtn.setVisibility(View.GONE);
							setMoreVis(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// Sends the product card when a product was passed in, and the order card otherwise.
			// With both present only the product goes out; with neither, the tap does nothing.
			mVH.commityLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mRQAddProduct!=null){
						mPresenter.sendProductMessage(mRQAddProduct);
					}else if (mRQAddOrder!=null){
						mPresenter.sendOrderMessage(mRQAddOrder);
					}
				}
			});
			// The navigation area appears only when navigation is enabled and at least one
			// navigation mode exists; addNavigationFragment then fills it.
			if (AlsaLioSDKManager.getInstance().getFunctionConfig().canNavigation && AlsaLioSDKManager.getInstance().getNavigationModes() != null && AlsaLioSDKManager.getInstance().getNavigationModes().size() > 0) {
				mVH.navigationRootView.setVisibility(View.VISIBLE);
				addNavigationFragment();
			} else {
				mVH.navigationRootView.setVisibility(View.GONE);
			}
			// Maps function grid ids to actions: 7 product, 2 photo, 1 camera, 6 file, 5 video and
			// 3 evaluation, each of which also hides the bottom frame. Any other id goes to the
			// SDK's function item callback together with the presenter, and the frame stays as it
			// is.
			mVH.funGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						FunctionMode mode = (FunctionMode) parent.getItemAtPosition(position);
						switch (mode.getId()) {
							case 7:
								clickProduct();
								mVH.mBottomFramlayout.setVisibility(View.GONE);
								break;
							case 2:
								clickPhoto();
								mVH.mBottomFramlayout.setVisibility(View.GONE);
								break;
							case 1:
								clickCamera();
								mVH.mBottomFramlayout.setVisibility(View.GONE);
								break;
							case 6:
								clickFile();
								mVH.mBottomFramlayout.setVisibility(View.GONE);
								break;
							case 5:
								clickVideo();
								mVH.mBottomFramlayout.setVisibility(View.GONE);
								break;
							case 3:
								// Passes null as the session, unlike the feedback invitation path,
								// which passes the session data from the server message.
								clickEvaluate(null);
								mVH.mBottomFramlayout.setVisibility(View.GONE);
								break;
							default:
								if (AlsaLioSDKManager.getInstance().getFunctionItemClickCallBack() != null) {
									AlsaLioSDKManager.getInstance().getFunctionItemClickCallBack().callBack(getApplicationContext(), mPresenter, mode);
								}
								break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			setListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Below Android M it opens the chooser directly. From M on it first asks XPermissionUtils for
	 * WRITE_EXTERNAL_STORAGE under request code 2, opens the chooser only when that is granted,
	 * and otherwise shows a denial toast.
	 */
	private void clickFile() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				selectFile();
			} else {
				XPermissionUtils.requestPermissions(this, 2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						selectFile();
					}

					@Override
					public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
						AlsaLioUtils.showToast(getApplicationContext(),getResources().getString(R.string.file_denied));
					}
				});
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves product selection to the host app's callback on AlsaLioSDKManager and gives it the
	 * presenter to send with. Without a callback, nothing happens.
	 */
	private void clickProduct() {
		try {
			if (AlsaLioSDKManager.getInstance().getSendProductClickBack() != null) {
				AlsaLioSDKManager.getInstance().getSendProductClickBack().onClickSendProduct(this, mPresenter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a chooser for any openable content. The picked Uri comes back to onActivityResult
	 * under SELECT_FILE_OPTION_REQUEST_CODE.
	 */
	private void selectFile() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, null), SELECT_FILE_OPTION_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * From Android M on it needs camera, microphone and storage permission. After a grant it opens
	 * the recorder and hides the soft keyboard.
	 */
	private void clickVideo() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				takeVideo();
				bottomoPannelBegginStatus();
			} else {
				XPermissionUtils.requestPermissions(this, 0, new String[]{
						Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						takeVideo();
						bottomoPannelBegginStatus();
					}
					@Override
					public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
						AlsaLioUtils.showToast(getApplicationContext(),getResources().getString(R.string.camera_denied));
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens AlsaLioCameraActivity only when canSmallVideo is on. Its result bundle holds either a
	 * video path or a picture path and is read in onActivityResult.
	 */
	private void takeVideo() {
		try {
			if (AlsaLioSDKManager.getInstance().getFunctionConfig().canSmallVideo) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AlsaLioCameraActivity.class);
				startActivityForResult(intent, CAPTURE_IMAGE_SMALLVIDEO_ACTIVITY_REQUEST_CODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs storage permission from Android M on. After a grant it opens a photo picker and hides
	 * the keyboard.
	 */
	private void clickPhoto() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				selectPhoto();
				bottomoPannelBegginStatus();
			} else {

				XPermissionUtils.requestPermissions(this, 2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						selectPhoto();
						bottomoPannelBegginStatus();
					}

					@Override
					public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
						Toast.makeText(ChatActivity.this, getResources().getString(R.string.photo_denied), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs camera and storage permission from Android M on. After a grant it launches the system
	 * camera and hides the keyboard.
	 */
	private void clickCamera() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				takePhoto();
				bottomoPannelBegginStatus();
			} else {
				XPermissionUtils.requestPermissions(this, 0, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						takePhoto();
						bottomoPannelBegginStatus();
					}

					@Override
					public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
						Toast.makeText(ChatActivity.this, getResources().getString(R.string.camera_denied), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导航菜单
	 */
	private void addNavigationFragment() {
		// Replaces whatever sits in fragment_view with a new NavigationFragment, so a second call
		// swaps the fragment rather than stacking another one.
		try {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_view, new NavigationFragment());
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates mChatAdapter and attaches it. Pulling the list loads the next older history page.
	 * Rows moved to the scrap heap are checked against the voice player, because the row will next
	 * show another message.
	 */
	private void setListView() {
		try {
			mChatAdapter = new MessageAdatper(this);
			mVH.mListView.setAdapter(mChatAdapter);
			mVH.mListView.setOnRefreshListener(new UDPullGetMoreListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadHistoryRecords(null);
				}
			});
			mVH.mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
				@Override
				public void onMovedToScrapHeap(View view) {
					if (mRecordFilePlay != null) {
						checkRecoredView(view);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEmojiSelected(String key) {

	}

	/**
	 * Sends the sticker's file as an image through sendBitmapMessage; its category and name are
	 * not used.
	 */
	public void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath) {
		try {
			mPresenter.sendBitmapMessage(mActivity,stickerBitmapPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears isStop so read reports resume, and resumes the Glide loads paused in onPause. It logs
	 * in again if the SDK session was lost, and initialises the emotion kit while its path is
	 * still empty. It also registers the network receiver; the receiver's null check keeps that to
	 * one registration.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isStop = false;
		try {
			Glide.with(this).resumeRequests();
			if (!AlsaLioSDKManager.getInstance().isLogined()){
				AlsaLioSDKManager.getInstance().loginOrOut(true, null);
			}
			if (TextUtils.isEmpty(LQREmotionKit.getEmotionPath())) {
				LQREmotionKit.init(getApplicationContext());
			}
			registerNetWorkReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滚动设置
	 */
	private void smoothScrollToPosition(final UDPullGetMoreListView listView,
										final int positon) {
		// Scrolls smoothly first, then after 400 ms jumps to the same position with setSelection.
		// The list therefore ends exactly there even if the animation stopped short.
		try {
			listView.smoothScrollToPosition(positon);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(positon);
				}
			}, 400);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改文件进度
	 */
	private void changeFileProgress(String path, int progress, long vioceTime,
									boolean isUpload) {
		// Walks the visible rows from the bottom up and stops at the first row the adapter updates
		// for this path. When no visible row matches, the progress goes to updateProgress instead.
		// An empty path, or a missing list or adapter, does nothing.
		try {
			if (TextUtils.isEmpty(path) || mVH.mListView == null
					|| mChatAdapter == null) {
				return;
			}
			for (int index = mVH.mListView.getChildCount() - 1; index >= 0; index--) {
				View view = mVH.mListView.getChildAt(index);
				if (view != null
						&& mChatAdapter.changeFileState(view, path, progress,
						vioceTime, isUpload)) {
					return;
				}
			}
			mChatAdapter.updateProgress(path, progress);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null after cleanSource has run.
	 */
	public ChatActivityPresenter getPresenter() {
		return mPresenter;
	}

	/**
	 * Colours the characters from start up to, but not including, end in red. The span is skipped
	 * when start is negative or end is not below the length. For "hello", start 1 and end 3 colour
	 * "el", while end 5 leaves the text plain.
	 */
	private SpannableString getFormatMsg(String msg, int start, int end) {
		SpannableString builder = new SpannableString(msg);
		if (!TextUtils.isEmpty(msg) && (start >= 0 && end < msg.length())) {
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					ContextCompat.getColor(this, R.color.red));
			builder.setSpan(foregroundColorSpan, start, end,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return builder;
	}

	/**
	 * Checks in a fixed order: a blocked chat shows the blocked view, and an offline device hides
	 * the keyboard. Both stop before the tapped view's id is looked at.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (isblocked) {
				mVH.showBlockedView();
				return;
			}
			if (!isShowNotSendMsg()) {
				// 隐藏键盘
				AlsaLioUtils.hideSoftKeyboard(this, mVH.mInputEditView);
				return;
			}

			// The voice toggle also needs the navigation menu choice. When the record button is
			// showing, it goes back to text input and raises the keyboard. Otherwise it shows the
			// record button and hides both panels, from Android M on only after microphone and
			// storage are granted.
			if (R.id.alsalio_img_audio == v.getId()) {
				if (!isCheckedNavigatesMenu()) {
					AlsaLioUtils.showToast(getApplicationContext(),getResources().getString(R.string.alsalio_navigatesMenu_unchecked));
					return;
				}
				if (mVH.mBtnAudio.isShown()) {
					mVH.setAudioButtonVisiablity(View.GONE);
					mVH.mInputEditView.requestFocus();
					if (mVH.mEmotionKeyboard != null) {
						mVH.mEmotionKeyboard.showSoftInput();
					}
				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						mVH.setAudioButtonVisiablity(View.VISIBLE);
						mVH.setEmotionLayoutVisibility(View.GONE);
						mVH.setMoreLayoutVisibility(View.GONE);
					} else {
						XPermissionUtils.requestPermissions(this, 1, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new XPermissionUtils.OnPermissionListener() {
							@Override
							public void onPermissionGranted() {
								mVH.setAudioButtonVisiablity(View.VISIBLE);
								mVH.setEmotionLayoutVisibility(View.GONE);
								mVH.setMoreLayoutVisibility(View.GONE);
							}

							@Override
							public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
								Toast.makeText(ChatActivity.this, getResources().getString(R.string.aduido_denied), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} else if (R.id.alsalio_bottom_send == v.getId()) {
				if (!isCheckedNavigatesMenu()) {
					AlsaLioUtils.showToast(getApplicationContext(),getResources().getString(R.string.alsalio_navigatesMenu_unchecked));
					return;
				}
				// Whitespace-only text passes this check, but the text watcher only shows the send
				// button when the trimmed text is non-empty.
				String content = mVH.mInputEditView.getText().toString();
				if (TextUtils.isEmpty(content)) {
					// 发送空消息
					AlsaLioUtils.showToast(getApplicationContext(),getString(R.string.alsalio_send_message_empty));
					return;
				}
				mPresenter.sendTxtMessage(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the argument as a Uri and starts ACTION_CALL with it. From Android M on the call
	 * starts only after CALL_PHONE is granted, with one more permission check right before
	 * startActivity.
	 */
	public void callphone(final String callPhoneTel) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(callPhoneTel));
				startActivity(intent);
			} else {
				XPermissionUtils.requestPermissions(this, 4, new String[]{Manifest.permission.CALL_PHONE}, new XPermissionUtils.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse(callPhoneTel));
						if (ActivityCompat.checkSelfPermission(ChatActivity.this,
								Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						startActivity(intent);
					}

					@Override
					public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
						Toast.makeText(ChatActivity.this, getResources().getString(R.string.call_denied), Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the request code. Images from the camera, the pickers and the recorder go to
	 * scaleBitmap when compressImg is on, and to sendBitmapMessage otherwise. Videos go to
	 * sendVideoMessage, and chosen files go through sendFile. Cancelled results and missing data
	 * send nothing, and every failure is caught and logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
				if ((resultCode == Activity.RESULT_OK) && (mPresenter != null)
						&& (photoUri != null) && (photoUri.getPath() != null)) {
					// The camera wrote into photoUri, which takePhoto set; parseOwnUri turns that
					// Uri and cameraFile into the path to send.
					if (AlsaLioSDKManager.getInstance().getFunctionConfig().compressImg) {
						mPresenter.scaleBitmap(mActivity,AlsaLioUtil.parseOwnUri(photoUri, this, cameraFile));
					} else {
						mPresenter.sendBitmapMessage(mActivity,AlsaLioUtil.parseOwnUri(photoUri, this, cameraFile));
					}
				}
				return;
			} else if (SELECT_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
				if (resultCode == RESULT_OK) {
					if (null != data) {
						Uri uri = data.getData();
						if (null == uri) {
							return;
						}
						try {
							String path =AlsaLioUtil.getFilePath(this, uri);
							if (AlsaLioSDKManager.getInstance().getFunctionConfig().compressImg) {
								mPresenter.scaleBitmap(mActivity,path);
							} else {
								mPresenter.sendBitmapMessage(mActivity,path);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}

				}
				return;
			} else if (SELECT_FILE_OPTION_REQUEST_CODE == requestCode) {
				if (resultCode == RESULT_OK) {
					if (null != data) {
						Uri uri = data.getData();
						if ((null == uri)) {
							return;
						}
						try {
							String realPath = AlsaLioUtil.getFilePath(this, uri);
							// Asks for confirmation through toGpsNetView only when isGpsNet is
							// true and the window is attached, because the popup is shown on the
							// decor view. Otherwise the file is sent at once.
							if ((getWindow() != null)
									&& (getWindow().getDecorView()
									.getWindowToken() != null)
									&& AlsaLioUtil.isGpsNet(getApplicationContext())) {
								toGpsNetView(true, null, realPath);
							} else {
								sendFile(realPath);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if (CAPTURE_IMAGE_SMALLVIDEO_ACTIVITY_REQUEST_CODE == requestCode) {
					if (resultCode != RESULT_OK) {
						return;
					}
					try {
						if (data != null) {
							Bundle bundle = data
									.getBundleExtra("alsalio_send_bundle");
							if (bundle != null) {
								// The recorder's bundle uses send_small_aideo to choose between a
								// recorded video and a captured picture; any other value sends
								// nothing.
								String type = bundle
										.getString("send_small_aideo");
								if (type.equals("small_video")) {
									String videoPath = bundle
											.getString("yjpimkeyVideoPath");
									mPresenter.sendVideoMessage(mActivity,videoPath);
								} else if (type.equals("picture")) {
									String bitmapPath = bundle
											.getString("bitmap_data");
									if (AlsaLioSDKManager.getInstance().getFunctionConfig().compressImg) {
										mPresenter.scaleBitmap(mActivity,bitmapPath);
									} else {
										mPresenter.sendBitmapMessage(mActivity,bitmapPath);
									}

								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} else {
					try {
						if ((SELECT_alsalio_IMAGE_ACTIVITY_REQUEST_CODE == requestCode)
								&& (resultCode == RESULT_OK) && (data != null)) {
							Bundle bundle = data
									.getBundleExtra("alsalio_send_bundle");
							if (bundle != null) {
								ArrayList<LocalMedia> localMedia = bundle
										.getParcelableArrayList("alsalio_send_photo");
								boolean isKeepOrg = bundle.getBoolean(
										"alsalio_send_is_origin", false);
								if (localMedia != null) {
									// Each picked item is classified by isPictureType. A video of
									// 30,000,000 bytes or more shows a toast and returns, so items
									// after it are not sent, while the earlier ones already were.
									for (LocalMedia media : localMedia) {

										int type = AlsaLioUtil
												.isPictureType(media
														.getPictureType());
										// 2 为视频，1 为图片
										if (type == 2) {
											long size = AlsaLioUtil.getFileSizeQ(
													getApplicationContext(), media.getPath());
											if (size >= 30 * 1000 * 1000) {
												AlsaLioUtils.showToast(getApplicationContext(),
														getResources().getString(R.string.alsalio_file_to_large));
												return;
											}
											mPresenter.sendVideoMessage(mActivity,media.getPath());
										} else if (type == 1) {
											if (AlsaLioSDKManager.getInstance().getFunctionConfig().compressImg) {
												mPresenter.scaleBitmap(mActivity,media.getPath());
											} else {
												mPresenter.sendBitmapMessage(mActivity,media.getPath());
											}

										}
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	private void toGpsNetView(final boolean isupload,
							  final ChatMessage info, final String path) {
		// Shows one confirmation popup for both directions: isupload true asks before sending
		// path, and false asks before downloading info as a file. Nothing happens when the
		// activity is finishing or the popup is already open, and cancel does nothing.
		try {
			String positveStr = getString(R.string.alsalio_sure);
			String negativeStr = getString(R.string.alsalio_cancel);
			final String title = isupload ? (getApplicationContext().getString(R.string.alsalio_gps_tips)) : (getApplicationContext().getString(R.string.alsalio_gps_downfile_tips));
			if (isFinishing()) {
				return;
			}
			if (mVH.popWindow.isShowing()) {
				return;
			}
			mVH.popWindow.show(this, getWindow().getDecorView(), positveStr,
					negativeStr, title,
					new AlsaLioConfirmPopWindow.OnPopConfirmClick() {
						@Override
						public void onPositiveClick() {
							try {
								if (isupload && !TextUtils.isEmpty(path)) {
									sendFile(path);
								}
								if ((!isupload) && (info != null)) {
									mPresenter.downFile(info,getApplicationContext(),"file");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onNegativeClick() {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendFile(String realPath) {
		// Rejects files of 30,000,000 bytes or more, and files whose size reads as 0, which counts
		// as missing; a file of 29,999,999 bytes passes. A path containing ".mp4" goes out as a
		// video message, and any other path as a file message.
		try {
			long size = AlsaLioUtil.getFileSizeQ(getApplicationContext(), realPath);
			if (size >= 30 * 1000 * 1000) {
				AlsaLioUtils.showToast(getApplicationContext(), getResources()
						.getString(R.string.alsalio_file_to_large));
				return;
			} else if (size == 0) {
				AlsaLioUtils.showToast(getApplicationContext(), getResources()
						.getString(R.string.alsalio_file_not_exist));
				return;
			}
			if (realPath.contains(".mp4")) {
				mPresenter.sendVideoMessage(mActivity,realPath);
			} else {
				mPresenter.sendFileMessage(realPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下载文件
	 */
	public void downLoadMsg(ChatMessage chatMessage) {
		// Needs a network connection. When isGpsNet is true, the download waits for confirmation
		// in toGpsNetView; otherwise it starts at once with the type "file". A null message does
		// nothing.
		try {
			if (!AlsaLioUtils.isNetworkConnected(getApplicationContext())) {
				AlsaLioUtils.showToast(getApplicationContext(),getResources().getString(R.string.alsalio_has_wrong_net));
				return;
			}
			if (chatMessage != null) {
				if (AlsaLioUtil.isGpsNet(getApplicationContext())) {
					toGpsNetView(false, chatMessage, null);
				} else {
					mPresenter.downFile(chatMessage,getApplicationContext(),"file");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Number of the last history page loaded. It is raised before each request and lowered again
	 * when the page is empty or the request fails, so the next pull asks for the same page.
	 */
	private int mPageIndex = 0;

	// 加载历史聊天记录
	private void loadHistoryRecords(final IHistoryMessageGet callBack) {
		try {
			mPageIndex++;
			// NORMAL transcript mode makes the list follow new rows only when it already sits at
			// the bottom, so inserting older history leaves the view where it is.
			mVH.mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			mPresenter.getHistoryMessages(mPageIndex, new HttpCallBack() {
				@Override
				public void onSuccess(String response) {
					RSGetHistoryMessage info = GsonTools.jsonToBean(response,RSGetHistoryMessage.class);
					if (info != null && info.getRecords() != null && info.getRecords().size() > 0) {
						List<ChatMessage> sysUnknowMsg = new ArrayList<ChatMessage>();
						// Every history record is marked with send flag 1. System messages of
						// unknown kind are collected during the loop and removed afterwards,
						// because removing inside the for-each would throw
						// ConcurrentModificationException.
						for (ChatMessage chatMessage : info.getRecords()) {
							// 设置发送状态
							chatMessage.setSendFlag(1);
							if (chatMessage.isSystemUnknownMsg()) {
								sysUnknowMsg.add(chatMessage);
							}
						}
						info.getRecords().removeAll(sysUnknowMsg);// 移除未知系统消息
					} else {
						// Example: after two pages have loaded the index is 2. A pull raises it to
						// 3, an empty answer lowers it back to 2, and since 2 is above 1 the "no
						// more history" toast shows. On the first load an empty answer goes from 1
						// back to 0 with no toast.
						mPageIndex--;
						if (mPageIndex > 1) {
							ToastUtils.shortToast(ChatActivity.this,"没有更多历史消息了");
						}
					}
					// addMessage runs even for an empty or unparsed page, so the pull-to-refresh
					// indicator is always stopped; the handler then ignores null records.
					addMessage(info);
					if (callBack != null) {
						callBack.onHistoryMessageGet(true);
					}
				}

				@Override
				public void onSuccessFail(String msg) {
					// Failures lower the page index too and report false, which initData still
					// takes as the cue to send the init message.
					mPageIndex--;
					mVH.mListView.onRefreshComplete();
					ToastUtils.shortToast(ChatActivity.this,msg==null?"":msg);
					if (callBack != null) {
						callBack.onHistoryMessageGet(false);
					}
				}

				@Override
				public void onFail(Throwable ex) {
					mPageIndex--;
					mVH.mListView.onRefreshComplete();
					ToastUtils.shortToast(ChatActivity.this,ex!=null?ex.getMessage():"");
					if (callBack != null) {
						callBack.onHistoryMessageGet(false);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	private void selectPhoto() {
		// Below API 21 it uses the system image picker, which returns a single Uri. From 21 on it
		// uses PhotoSelectorActivity, whose list of LocalMedia is handled under a different
		// request code.
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, PhotoSelectorActivity.class);
				startActivityForResult(intent, SELECT_alsalio_IMAGE_ACTIVITY_REQUEST_CODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private void takePhoto() {
		// Stores cameraFile and photoUri before launching, because onActivityResult reads them.
		// From API 24 on it grants read permission on the Uri, and it adds EXTRA_OUTPUT only when
		// a Uri could be built.
		try {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraFile = AlsaLioUtil.cameaFile(this);
			photoUri = AlsaLioUtil.getOutputMediaFileUri(this,
					cameraFile);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			if (photoUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private void checkRecoredView(View view) {
		// Runs for rows moved to the scrap heap. If the row holds an audio message whose data
		// matches the player's media path, ignoring case, it calls recycleCallback on the player
		// before the view is rebound to another message.
		try {
			Object tag = view.getTag();
			if (tag == null || !(tag instanceof MessageAdatper.AudioViewHolder)) {
				return;
			}
			MessageAdatper.AudioViewHolder holder = (MessageAdatper.AudioViewHolder) tag;
			if (mRecordFilePlay != null) {
				String mediaPath = mRecordFilePlay.getMediaPath();
				if (mediaPath != null && mediaPath.equalsIgnoreCase(holder.message.getMsgData())) {
					mRecordFilePlay.recycleCallback();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public CharSequence getInputContent() {
		return mVH.getInputContent();
	}

	@Override
	public void clearInputContent() {
		mVH.setInputContent("");
	}

	@Override
	public void addMessage(RSGetHistoryMessage msg) {
		// Stops the pull-to-refresh indicator and hands the page to MyHandler as
		// MessageWhat.refreshAdapter, so the adapter is changed on the handler's thread.
		try {
			mVH.mListView.onRefreshComplete();
			Message msgObj = mHandler.obtainMessage(MessageWhat.refreshAdapter);
			msgObj.obj = msg;
			mHandler.sendMessage(msgObj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void addNavigatesResult(NavigatesResult navigatesResult) {
		this.navigatesResult = navigatesResult;
		isShowNavigatesMenu = navigatesResult.getData() != null && navigatesResult.getData().isEnable();
	}

	/**
	 * 发送导航菜单消息接口回调
	 */
	public void sendNavigatesMenu(final NavigatesResult.DataBean.GroupMenusBean infoBean) {
		try {
			mPresenter.sendNavigatesMenuMessage(infoBean);
			isCheckedNavigatesMenu = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断导航菜单是否已选择
	 *
	 * @return true表示可以发送消息
	 */
	private boolean isCheckedNavigatesMenu() {
		// Returns the checked flag only while the server result has an enabled menu and the menu
		// is marked as shown. In every other case sending is allowed and it returns true.
		if (navigatesResult != null && navigatesResult.getData() != null
				&& navigatesResult.getData().isEnable() && isShowNavigatesMenu) {
			return isCheckedNavigatesMenu;
		}

		return true;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	public MerchantInfo getMerchantInfo() {
		return mMerchantInfo;
	}

	/**
	 * Reacts to connectivity broadcasts. On reconnect, unless the chat is blocked, it asks the
	 * presenter for merchant info when none is held yet. On loss it shows the no-network toast.
	 */
	class ConnectivtyChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				assert action != null;
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))// 网络状态改变
				{
					if (AlsaLioUtils.isNetworkConnected(context)) {
						if (isblocked) {
							return;
						}
						if (mMerchantInfo == null && mPresenter != null) {
							mPresenter.getMerchantInfo();
						}

					} else {
						AlsaLioUtils.showToast(context,context.getResources().getString(R.string.alsalio_has_wrong_net));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 注册网络广播
	private void registerNetWorkReceiver() {
		// The null check makes repeated onResume calls register the receiver only once. unRegister
		// clears the field, so a later call registers again.
		try {
			if (mConnectivityChangedReceiver == null) {
				mConnectivityChangedReceiver = new ConnectivtyChangedReceiver();
				registerReceiver(mConnectivityChangedReceiver, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 注销网络广播
	private void unRegister() {
		try {
			if (mConnectivityChangedReceiver != null) {
				unregisterReceiver(mConnectivityChangedReceiver);
				mConnectivityChangedReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放语音
	 */
	public void clickRecordFile(ChatMessage playAduioMessage) {
		// Creates the player and one shared callback on first use, then hands the message to
		// click. The callback turns the row animation on at start and off at end, pause and
		// completion; those three also release the player, so the next tap builds a new one.
		// endAnimation stops the animation on every listed message still flagged as playing.
		try {
			if (mRecordFilePlay == null) {
				mRecordFilePlay = new RecordPlay(this);
			}
			if (mPlayCallback == null) {
				mPlayCallback = new RecordPlayCallback() {
					@Override
					public void onPlayEnd(ChatMessage message) {
						mVH.showStartOrStopAnaimaition(message, false);
						recycleVoiceRes();
					}

					@Override
					public void onPlayStart(ChatMessage message) {
						mVH.showStartOrStopAnaimaition(message, true);
					}

					@Override
					public void onPlayPause(ChatMessage message) {
						mVH.showStartOrStopAnaimaition(message, false);
						recycleVoiceRes();
					}

					@Override
					public void onPlayComplete(ChatMessage message) {
						mVH.showStartOrStopAnaimaition(message, false);
						recycleVoiceRes();
					}

					@Override
					public void endAnimation() {
						if (null != mChatAdapter) {
							List<ChatMessage> msgList = mChatAdapter
									.getChatMessageList();
							int counts = msgList.size();
							for (int i = 0; i < counts; i++) {
								ChatMessage msgInfo = msgList
										.get(i);
								if (msgInfo.isPlaying()) {
									mVH.showStartOrStopAnaimaition(
											msgInfo, false);
								}
							}
						}

					}
				};
			}
			mRecordFilePlay.click(playAduioMessage, mPlayCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放语音
	 */
	private void recycleVoiceRes() {
		// Releases the player's resources and callback and drops both references. A second call
		// finds the player null and only clears the callback field.
		try {
			if (null != mRecordFilePlay) {
				mRecordFilePlay.recycleRes();
				mRecordFilePlay.recycleCallback();
				mRecordFilePlay = null;
			}
			mPlayCallback = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理文本
	 */
	public void handleText(final ChatMessage msgInfo, View view) {
		// Shows a one-item menu; its only entry, position 0, copies the message data to the
		// clipboard.
		try {
			String[] items = {getResources().getString(R.string.alsalio_copy)};
			new MultiMenuHorizontalWindow(this).show(this,
					view, items,
					new MultiMenuHorizontalWindow.OnPopMultiMenuClick() {

						@Override
						public void onMultiClick(int position) {
							if (0 == position) {
								doCopy(msgInfo.getMsgData());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void doCopy(String content) {
		try {
			// Above Honeycomb it puts a plain-text ClipData with no label on the content
			// ClipboardManager. Older releases use setText on the text ClipboardManager.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = ClipData.newPlainText(null,
						content);
				cmb.setPrimaryClip(clip);
			} else {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新消息状态
	 */
	private void changeImState(ChatMessage message) {
		// Handles only messages with a positive id. Like changeFileProgress, it updates the first
		// matching visible row from the bottom up; when none matches, it updates the adapter data
		// through updateStatus.
		try {
			if (message != null && message.getId() > 0 && mVH.mListView != null
					&& mChatAdapter != null) {
				for (int index = mVH.mListView.getChildCount() - 1; index >= 0; index--) {
					View view = mVH.mListView.getChildAt(index);
					if (view != null && mChatAdapter.changeImState(view, message)) {
						return;
					}
				}
				mChatAdapter.updateStatus(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断网络状态
	 */
	private boolean isShowNotSendMsg() {
		// Returns false and shows the no-network toast when offline. If the check itself throws,
		// it returns true and lets the action go on.
		try {
			if (!AlsaLioUtils.isNetworkConnected(this)) {
				AlsaLioUtils.showToast(this,getResources().getString(R.string.alsalio_has_wrong_net));
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 重发消息
	 */
	public void retrySendMsg(ChatMessage message) {
		// Resends a failed message through startRetryMsg. When offline it shows a toast; a missing
		// presenter or message does nothing.
		try {
			if (!AlsaLioUtils.isNetworkConnected(this)) {
				AlsaLioUtils.showToast(this,getResources().getString(R.string.alsalio_has_wrong_net));
				return;
			}
			if (mPresenter == null || message == null) {
				return;
			}
			mPresenter.startRetryMsg(mActivity,message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消上传
	 */
	public void cancleSendVideoMsg(ReceiveMessage message) {
		try {
			// Forwards an upload cancellation to the presenter. Once the presenter is gone after
			// cleanSource, it does nothing.
			if (mPresenter == null || message == null) {
				return;
			}
			mPresenter.cancleUploadFile(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载视频
	 */
	public synchronized void downLoadVideo(ChatMessage chatMsg) {
		// Runs the same checks as retrySendMsg, then downloads with the type "video". Unlike
		// downLoadMsg, it has no confirmation step.
		try {
			if (!AlsaLioUtils.isNetworkConnected(this)) {
				AlsaLioUtils.showToast(this,getResources().getString(R.string.alsalio_has_wrong_net));
				return;
			}
			if (mPresenter == null || chatMsg == null) {
				return;
			}
			mPresenter.downFile(chatMsg,getApplicationContext(),"video");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void bottomoPannelBegginStatus() {
		try {
			// Hides the soft keyboard once a picker or the camera has been launched.
			mVH.mEmotionKeyboard.hideSoftInput();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setMoreVis(int vis) {
		// Shows the more button only when VISIBLE is requested and canMore is on; any other
		// request hides it.
		if (vis == View.VISIBLE && AlsaLioSDKManager.getInstance().getFunctionConfig().canMore) {
			mVH.mMoreImg.setVisibility(vis);
		} else {
			mVH.mMoreImg.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示缩略图
	 */
	public void showVideoThumbnail(final ChatMessage picNode) {
		// Extracts and saves the thumbnail off the main thread, then posts ChangeVideoThumbnail
		// with the message id to the handler, where the id is unboxed as a long. Nothing is posted
		// when no frame could be read.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = AlsaLioUtil.getVideoThumbnail(AlsaLioUtil.objectToString(picNode.getMsgData()));
					if (bitmap != null) {
						AlsaLioUtil.saveBitmap(getApplicationContext(),AlsaLioUtil.objectToString(picNode.getMsgData()), bitmap);
						Message message = getHandler().obtainMessage(MessageWhat.ChangeVideoThumbnail);
						message.obj = picNode.getId();
						getHandler().sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 修改缩略图
	 */
	private void changeVideoThumbnail(long id) {
		try {
			// Only visible rows are updated, and the walk stops at the first row the adapter
			// reports as changed.
			if ((mVH.mListView == null) || (mChatAdapter == null)) {
				return;
			}
			for (int index = mVH.mListView.getChildCount() - 1; index >= 0; index--) {
				View view = mVH.mListView.getChildAt(index);
				if (view != null && mChatAdapter.changeVideoThumbnail(view, id)) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// With neither the emotion panel nor the more panel showing, back logs out of the SDK
			// and finishes. Otherwise EmotionKeyboard handles the press.
			if (!mVH.mEmotionlayout.isShown() && !mVH.mMoreLayout.isShown()) {
				finishAcitivty();
				return;
			}
			mVH.mEmotionKeyboard.interceptBackPress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		try {
			// Forwards results to XPermissionUtils so the pending OnPermissionListener for that
			// request code runs.
			XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep it alive.
	 * Once the activity is collected, messages are dropped, and a what with no case here is
	 * ignored.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ChatActivity> mWeakActivity;

		public MyHandler(ChatActivity chatActivity) {
			mWeakActivity = new WeakReference<ChatActivity>(chatActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				ChatActivity theActivity = mWeakActivity.get();
				if (theActivity == null) {
					return;
				}
				switch (msg.what) {
					case MessageWhat.Survey_error:
						AlsaLioUtils.showToast(theActivity,theActivity.getResources().getString(R.string.alsalio_survey_error));
						return;
					case MessageWhat.Has_Survey:
						AlsaLioUtils.showToast(theActivity,theActivity.getResources().getString(R.string.alsalio_has_survey));
						return;
					case MessageWhat.Survey_Success:
						AlsaLioUtils.showToast(theActivity,theActivity.getResources().getString(R.string.alsalio_thanks_survy));
						return;
					case MessageWhat.IM_BOLACKED:
						theActivity.isblocked = true;
						theActivity.mVH.showBlockedView();
						return;
					case MessageWhat.BackMerchant:
						theActivity.mMerchantInfo = (MerchantInfo) msg.obj;
						theActivity.mVH.mTitlebar.setShow(theActivity.mMerchantInfo);
						return;
					case MessageWhat.ChangeVideoThumbnail:
						theActivity.changeVideoThumbnail((long) msg.obj);
						return;
					case MessageWhat.DEAL_LEAVE_MSG:
						// Opens the feedback web page only when the leave message type is "form",
						// passing the feedback URL and the merchant id as euid.
						FeedbacksResult info = (FeedbacksResult) msg.obj;
						if (info != null && info.getData() != null) {
							if ((TextUtils.equals("form", info.getData().getLeave_message_type()))) {
								Intent intent = new Intent(theActivity, AlsaLioWebViewUrlAcivity.class);
								intent.putExtra("web_url", info.getData()
										.getFeedback_url());
								intent.putExtra("euid", AlsaLioUtil.objectToString(theActivity.getMerchantInfo().getId()));
								theActivity.startActivity(intent);
							}
						}
						return;
					case MessageWhat.GET_FEEDBACK:
						if (theActivity.mPresenter != null) {
							theActivity.getPresenter().getFeedbacks();
						}
						return;
					case MessageWhat.RECORD_ERROR:
						AlsaLioUtils.showToast(theActivity,theActivity.getResources().getString(R.string.alsalio_im_record_error));
						return;
					case MessageWhat.refreshAdapter:
						if (theActivity.mChatAdapter == null) {
							return;
						}
						// A page whose current value is above 0 is added with
						// listAddItems(records, true), and the list scrolls to the record count
						// plus one, so 20 records scroll to position 21. Otherwise the records are
						// added with false and the list scrolls to its end.
						RSGetHistoryMessage history = (RSGetHistoryMessage) msg.obj;
						if (history == null || history.getRecords() == null) {
							return;
						}
						int recordCount = history.getRecords().size();
						if (history.getCurrent() > 0) {
							theActivity.mChatAdapter.listAddItems(history.getRecords(), true);
							theActivity.smoothScrollToPosition(
									theActivity.mVH.mListView,
									recordCount + 1);
						} else {
							theActivity.mChatAdapter.listAddItems(history.getRecords(), false);
							theActivity.smoothScrollToPosition(
									theActivity.mVH.mListView,
									theActivity.mChatAdapter.getCount());
						}
						return;
					case MessageWhat.changeImState:
						theActivity.changeImState((ChatMessage) msg.obj);
						return;
					case MessageWhat.onNewMessage:
						// New messages posted here are appended, and the list scrolls to the end.
						ChatMessage receive = (ChatMessage) msg.obj;
						if (receive == null) {
							return;
						}
						if (theActivity.mChatAdapter != null) {
							theActivity.mChatAdapter.addItem(receive);
							theActivity.smoothScrollToPosition(theActivity.mVH.mListView, theActivity.mChatAdapter.getCount());
						}
						return;
					case MessageWhat.ChangeFileProgress: {
						// The path travels in obj and the progress in arg1. DownFileError below
						// sets that path's progress back to 0 with isUpload false.
						theActivity.changeFileProgress(AlsaLioUtil.objectToString(msg.obj),
								msg.arg1, 0, true);
					}
					return;
					case MessageWhat.DownFileError: {
						theActivity.changeFileProgress(AlsaLioUtil.objectToString(msg.obj),
								0, 0, false);
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理接收到的消息
	 */
	public void onReceiveMessage(ChatMessage msgInfo) {
		// Skips unknown system messages, then stores the message's session on the init mode before
		// routing it. Adapter changes go through runOnUiThread so they run on the main thread
		// whatever thread delivered the message.
		if (msgInfo == null) {
			return;
		}
		try {
			if (msgInfo.isSystemUnknownMsg()) {
				return;
			}
			AlsaLioSDKManager.getInstance().getInitMode().setSession(msgInfo
					.getSession());
			if (msgInfo.isSystemMsg(YJPConst.SystemMsgType.read_status)) {
				// 读取状态
				List<ChatMessage> msgInfos = mChatAdapter.getChatMessageList();
				for (ChatMessage listed : msgInfos) {
					// A read receipt marks every listed message with a timestamp at or before its
					// own as read, and the rest as unread. With a receipt at 100, messages at 90
					// and 100 become read and one at 110 unread.
					listed.setRead(listed.getTimestamp() <= msgInfo.getTimestamp());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mChatAdapter != null) {
							mChatAdapter.notifyDataSetChanged();
							smoothScrollToPosition(mVH.mListView, mChatAdapter.getCount());
						}
					}
				});
			} else if (msgInfo.isSystemMsg(YJPConst.SystemMsgType.close_session)) {// 会话关闭
				// Closing the session logs out through loginOrOut(false); onResume logs in again
				// when the screen comes back.
				AlsaLioSDKManager.getInstance().loginOrOut(false, null);
			} else if (msgInfo.isSystemMsg(YJPConst.SystemMsgType.feedback_invitation)) {
				// A feedback invitation opens the survey, with the message's system data as the
				// session the rating is saved against.
				clickEvaluate(msgInfo.getSysMsgData());
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mChatAdapter != null) {
							mChatAdapter.addItem(msgInfo);
							smoothScrollToPosition(mVH.mListView, mChatAdapter.getCount());
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pauses Glide loads. When the activity is finishing, it cleans up now rather than waiting for
	 * onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mPresenter != null) {
			Glide.with(this).pauseRequests();
		}
		if (isFinishing()) {
			cleanSource();
		}

	}

	/**
	 * Releases voice playback when the screen leaves view, and sets isStop so that later arrivals
	 * are not marked as read.
	 */
	@Override
	protected void onStop() {
		recycleVoiceRes();
		super.onStop();
		isStop = true;
	}

	/**
	 * Builds a fixed five-level survey scored from 5 down to 1 and shows it. Without a presenter
	 * it only shows the survey error toast.
	 */
	private void clickEvaluate(String session) {
		if (mPresenter != null) {
			SurveyOptionsModel survey = new SurveyOptionsModel();
			survey.setTitle("您对本服务的评价是?");
			List<OptionsModel> models = new ArrayList<>();
			models.add(new OptionsModel(5, "超级满意"));
			models.add(new OptionsModel(4, "满意"));
			models.add(new OptionsModel(3, "一般"));
			models.add(new OptionsModel(2, "不满意"));
			models.add(new OptionsModel(1, "非常不满意"));
			survey.setOptions(models);
			showSurveyPopWindow(survey, session);
		} else {
			Toast.makeText(ChatActivity.this, getResources().getString(R.string.alsalio_survey_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps one survey popup at a time. The chosen result string is parsed as an int score for
	 * saveEvaluation. Response code 0 shows a success toast, and any other code shows the server's
	 * message.
	 */
	private void showSurveyPopWindow(final SurveyOptionsModel model, final String session) {
		if (survyPopwindow != null && survyPopwindow.isShowing()) {
			return;
		}
		survyPopwindow = new AlsaLioSurvyPopwindow(ChatActivity.this, model,
				new AlsaLioSurvyPopwindow.SumbitSurvyCallBack() {
					@Override
					public void sumbitSurvyCallBack(final String result, String type,
													String remark) {
						try {
							// A result that is not an integer throws NumberFormatException, which
							// the catch logs, and nothing is saved.
							mPresenter.saveEvaluation(session, Integer.parseInt(result), new HttpCallBack() {
								@Override
								public void onSuccess(String response) {
									RSBase info = GsonTools.jsonToBean(response, RSBase.class);
									if (info != null) {
										if (info.getCode() == 0) {
											ToastUtils.shortToast(ChatActivity.this, "评价成功!");
										} else {
											ToastUtils.shortToast(ChatActivity.this, info.getMsg());
										}
									} else {
										ToastUtils.shortToast(ChatActivity.this, "评价失败!");
									}

								}

								@Override
								public void onSuccessFail(String msg) {
									if (msg != null) {
										ToastUtils.shortToast(ChatActivity.this, msg);
									} else {
										ToastUtils.shortToast(ChatActivity.this, "评价失败!");
									}
								}

								@Override
								public void onFail(Throwable ex) {
									if (ex != null) {
										ToastUtils.shortToast(ChatActivity.this, ex.getMessage());
									} else {
										ToastUtils.shortToast(ChatActivity.this, "评价失败!");
									}

								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		survyPopwindow.showAtLocation((View) findViewById(R.id.alsalio_im_content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		params = getWindow().getAttributes();
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
		survyPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

	}

	/**
	 * Logs out and uninitialises the SDK before finishing. Back and the default left title bar tap
	 * both use this exit path.
	 */
	private void finishAcitivty(){
		V2TIMManager.getInstance().logout(null);
		V2TIMManager.getInstance().unInitSDK();
		finish();
	}
	@Override
	protected void onDestroy() {
		// cleanSource is guarded, so it does nothing here if onPause already ran it.
		cleanSource();
		super.onDestroy();
	}

	/**
	 * Clears pending permission listeners, stops voice playback, unregisters the receiver and the
	 * message listener, unbinds and drops the presenter, and releases the view holder. Callbacks
	 * that check mPresenter do nothing afterwards.
	 */
	private void cleanSource() {
		if (isDestroyed) {
			return;
		}
		isDestroyed = true;
		try {
			XPermissionUtils.destory();
			recycleVoiceRes();
			unRegister();
			V2TIMManager.getMessageManager().removeAdvancedMsgListener(mMsgListener);
			if (mPresenter != null) {
				mPresenter.unBind();
				mPresenter = null;
			}
			mVH.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * what codes for messages sent to MyHandler. Every value is distinct.
	 */
	public static class MessageWhat {
		public static final int Survey_error = 10;
		public static final int Has_Survey = 11;
		public static final int Survey_Success = 13;
		public static final int surveyNotify = 12;
		public static final int BackMerchant = 1;
		public static final int refreshAdapter = 2;
		public static final int changeImState = 3;
		public static final int onNewMessage = 4;
		public static final int RECORD_ERROR = 5;
		public static final int RECORD_Too_Short = 6;
		public static final int UPDATE_VOCIE_STATUS = 7;
		public static final int Xmpp_is_disConent = 9;
		public static final int recordllegal = 8;
		public static final int IM_BOLACKED = 14;
		public static final int ChangeVideoThumbnail = 15;
		public static final int ChangeFileProgress = 16;
		public static final int DownFileError = 17;
		public static final int SEND_AUTO_MESSAGE = 18;
		public static final int GET_FEEDBACK = 19;
		public static final int DEAL_LEAVE_MSG = 20;// 处理留言
	}
}
