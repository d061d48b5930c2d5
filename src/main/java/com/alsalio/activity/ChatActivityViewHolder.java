/*
 * Binds the chat screen's views from the hosting activity's layout and exposes them as public
 * fields, with helpers that switch the input area between text, voice, emoji and more-functions
 * panels. The constructor looks up every view first, then wires the emotion keyboard and fills the
 * function grid from the SDK's FunctionConfig, so both rely on those fields already being set.
 * Other methods share the same fields: showEmoji and the function grid consult the SDK config, and
 * showBlockedView reuses the single confirm pop-up. release tears down the pop-up, keyboard and
 * audio button when the screen goes away. Most methods catch exceptions and only print them.
 */
package com.alsalio.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsalio.R;
import com.alsalio.AlsaLioSDKManager;
import com.alsalio.AlsaLioUtil;
import com.alsalio.adapter.AlsaLioFunctionAdapter;
import com.alsalio.audio.AudioRecordButton;
import com.alsalio.base.BaseViewHolder;
import com.alsalio.emotion.EmotionKeyboard;
import com.alsalio.emotion.EmotionLayout;
import com.alsalio.emotion.LQREmotionKit;
import com.alsalio.model.FunctionMode;
import com.alsalio.muchat.bean.ChatMessage;
import com.alsalio.muchat.bean.RQAddOrder;
import com.alsalio.muchat.bean.RQAddProduct;
import com.alsalio.widget.UDPullGetMoreListView;
import com.alsalio.widget.AlsaLioConfirmPopWindow;
import com.alsalio.widget.AlsaLioTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天的主界面管理类
 */
public class ChatActivityViewHolder extends BaseViewHolder {
    public TextView sendBtn; // 发送按钮
    public AlsaLioTitleBar mTitlebar;

    public EditText mInputEditView;// 消息输入框
    public UDPullGetMoreListView mListView;// 消息列表

    public LinearLayout navigationRootView;
    public LinearLayout addNavigationFragmentView;

    public View commodity_rl;
    public TextView alsalio_im_commondity_orderno;
    public TextView alsalio_im_commondity_orderprice;
    public ImageView commityThumbnail;
    public TextView commityTitle;
    public TextView commitySubTitle;
    public TextView commityLink;

    public LinearLayout mContentLinearLayout;
    public ImageView mAudioImg;
    public AudioRecordButton mBtnAudio;
    public ImageView mEmojiImg;
    public ImageView mMoreImg;

    public FrameLayout mBottomFramlayout;
    public EmotionLayout mEmotionlayout;
    public EmotionKeyboard mEmotionKeyboard;
    public LinearLayout mMoreLayout;
    /**
     * Created once in the constructor and reused by showBlockedView, which checks isShowing so the
     * same pop-up is not shown twice; release dismisses it.
     */
    public AlsaLioConfirmPopWindow popWindow = null;
    /**
     * Items shown in the function grid; rebuilt by initfunctionItems and emptied by release.
     */
    private List<FunctionMode> functionItems = new ArrayList<>();



    /**
     * Adapter for funGridView.
     */
    private AlsaLioFunctionAdapter functionAdapter;
    public GridView funGridView;

    /**
     * All findViewById lookups must run before initEmotionKeyBoard and initfunctionItems, since
     * both use the fields they fill; the activity must already have its content view set, or the
     * lookups return null.
     */
    public ChatActivityViewHolder(Activity mActivity) {
        this.mActivity = mActivity;
        popWindow = new AlsaLioConfirmPopWindow(mActivity);
        mTitlebar = mActivity.findViewById(R.id.AlsaLioTitleBar);
        sendBtn = mActivity.findViewById(R.id.alsalio_bottom_send);

        mInputEditView = (EditText) mActivity.findViewById(R.id.alsalio_bottom_input);

        mListView = (UDPullGetMoreListView) mActivity.findViewById(R.id.alsalio_conversation);

        commodity_rl = mActivity.findViewById(R.id.commodity_rl);

        alsalio_im_commondity_orderno = mActivity.findViewById(R.id.alsalio_im_commondity_orderno);
        alsalio_im_commondity_orderprice = mActivity.findViewById(R.id.alsalio_im_commondity_orderprice);
        commityThumbnail = mActivity.findViewById(R.id.alsalio_im_commondity_thumbnail);
        commityTitle = mActivity.findViewById(R.id.alsalio_im_commondity_title);
        commitySubTitle = mActivity.findViewById(R.id.alsalio_im_commondity_subtitle);
        commityLink = mActivity.findViewById(R.id.alsalio_im_commondity_link);

        mContentLinearLayout = (LinearLayout) mActivity.findViewById(R.id.alsalio_content_ll);
        mAudioImg = (ImageView) mActivity.findViewById(R.id.alsalio_img_audio);

        mBtnAudio = (AudioRecordButton) mActivity.findViewById(R.id.alsalio_audio_btn);
        // Uses the application context, not the activity, when asking AlsaLioUtil for the "aduio"
        // directory path handed to the record button.
        mBtnAudio.init(AlsaLioUtil.getDirectoryPath(mActivity.getApplicationContext(), "aduio"));

        mEmojiImg = (ImageView) mActivity.findViewById(R.id.alsalio_emoji_img);
        mMoreImg = (ImageView) mActivity.findViewById(R.id.alsalio_more_img);


        mBottomFramlayout = (FrameLayout) mActivity.findViewById(R.id.alsalio_bottom_frame);
        mEmotionlayout = (EmotionLayout) mActivity.findViewById(R.id.alsalio_emotion_view);

        mMoreLayout = (LinearLayout) mActivity.findViewById(R.id.alsalio_more_layout);
        // Links the emoji panel to the input box, so it must follow the lookups of both
        // mEmotionlayout and mInputEditView.
        mEmotionlayout.attachEditText(mInputEditView);

        navigationRootView = mActivity.findViewById(R.id.navigation_root_view);
        addNavigationFragmentView = mActivity.findViewById(R.id.fragment_view);

        funGridView = (GridView) mActivity.findViewById(R.id.function_gridview);

        initEmotionKeyBoard(); //初始化表情键盘
        initfunctionItems(); //初始化更多功能面板
    }

    /**
     * 控制表情面板的显隐功能
     */
    private void initEmotionKeyBoard() {
        // Binds the keyboard helper to the input box and the content area, uses the bottom frame
        // as its panel, and takes both the emoji and more buttons as triggers.
        mEmotionKeyboard = EmotionKeyboard.with(mActivity);
        mEmotionKeyboard.bindToEditText(mInputEditView);
        mEmotionKeyboard.bindToContent(mContentLinearLayout);
        mEmotionKeyboard.setEmotionLayout(mBottomFramlayout);
        mEmotionKeyboard.bindToEmotionButton(mEmojiImg, mMoreImg);

    }

    /**
     * 按配置和表情资源决定是否展示表情按钮
     */
    public void showEmoji() {
        try {
            // The button shows only when the config allows emotions and LQREmotionKit reports an
            // emotion path; a null path hides it even if canEmotion is true. If reading the config
            // throws, visibility is left as it was.
            if (AlsaLioSDKManager.getInstance().getFunctionConfig().canEmotion && LQREmotionKit.getEmotionPath() != null) {
                mEmojiImg.setVisibility(View.VISIBLE);
            } else {
                mEmojiImg.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 被拉入黑名单给用于提示
     */
    public void showBlockedView() {
        try {
            final String sure = mActivity.getString(R.string.alsalio_sure);
            final String cancel = mActivity.getString(R.string.alsalio_cancel);
            String tips = mActivity.getString(R.string.add_bolcked_tips);
            // A finishing activity cannot host the pop-up, so nothing is shown.
            if (mActivity.isFinishing())
                return;
            // Shows only when the pop-up is not already visible and the decor view has a window
            // token; the token check keeps it from being anchored to a window not yet attached.
            // Otherwise the call is silently skipped.
            if (!popWindow.isShowing() && mActivity.getWindow() != null && mActivity.getWindow().getDecorView() != null && mActivity.getWindow().getDecorView().getWindowToken() != null)
                popWindow.show(mActivity, mActivity.getWindow().getDecorView(), sure, cancel, tips, new AlsaLioConfirmPopWindow.OnPopConfirmClick() {
                    @Override
                    public void onPositiveClick() {
                        // Confirming closes the chat screen; cancelling only hides the prompt.
                        mActivity.finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        popWindow.dismiss();
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对正在播放的语音设置动画效果
     * @param info
     * @param isstart
     */
    public void showStartOrStopAnaimaition(final ChatMessage info, final boolean isstart) {
        try {
            // Posted to the UI thread because it touches list row views, so callers may be on any
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null message makes the posted task a no-op.
                    if (info == null) return;
                    // Only rows currently attached as children are visited, so an off-screen
                    // message gets no animation until its row is shown again.
                    int childCount = mListView.getChildCount();
                    for (int it = 0; it < childCount; it++) {
                        View view = mListView.getChildAt(it);
                        if (view != null && view.getTag() != null && view.getTag() instanceof MessageAdatper.AudioViewHolder) {
                            MessageAdatper.AudioViewHolder holder = (MessageAdatper.AudioViewHolder) view.getTag();
                            ChatMessage msg = holder.message;
                            // Every visible audio row is stopped first, so at most one row
                            // animates: with rows A, B, C, info == B and isstart true, A and C end
                            // and B starts.
                            holder.endAnimationDrawable();
                            // Reference comparison: a ChatMessage with equal content but a
                            // different instance does not match.
                            if (msg == info) {
                                if (isstart) {
                                    holder.startAnimationDrawable();
                                } else {
                                    holder.endAnimationDrawable();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initfunctionItems() {
        // The adapter is attached before items are collected, then given the list at the end.
        functionAdapter = new AlsaLioFunctionAdapter(mActivity);
        funGridView.setAdapter(functionAdapter);
        try {
            // Clearing first keeps repeated calls from duplicating entries.
            functionItems.clear();
            // Items are added in the order of these checks, not by their numeric id: with
            // canCamera, canFile and canEvaluate set, the grid holds ids 1, 6, 3, then any extra
            // functions.
            if (AlsaLioSDKManager.getInstance().getFunctionConfig().canCamera) {
                FunctionMode pojo = new FunctionMode("拍照", 1, R.drawable.alsalio_selector_camer_img);
                functionItems.add(pojo);
            }
            if (AlsaLioSDKManager.getInstance().getFunctionConfig().canPhoto) {
                FunctionMode pojo = new FunctionMode(mActivity.getString(R.string.photo), 2, R.drawable.alsalio_selector_image_img);
                functionItems.add(pojo);
            }
            if (AlsaLioSDKManager.getInstance().getFunctionConfig().canSmallVideo) {
                FunctionMode pojo = new FunctionMode("短视频", 5, R.drawable.alsalio_selector_image_video);
                functionItems.add(pojo);
            }
            if (AlsaLioSDKManager.getInstance().getFunctionConfig().canFile) {
                FunctionMode pojo = new FunctionMode(mActivity.getString(R.string.file), 6, R.drawable.alsalio_file);
                functionItems.add(pojo);
            }
            if (AlsaLioSDKManager.getInstance().getFunctionConfig().canProduct) {
                FunctionMode pojo = new FunctionMode("商品", 7, R.drawable.alsalio_selector_image_product);
                functionItems.add(pojo);
            }
            if (AlsaLioSDKManager.getInstance().getFunctionConfig().canEvaluate) {
                FunctionMode pojo = new FunctionMode("评价", 3, R.drawable.alsalio_selector_image_evaluate);
                functionItems.add(pojo);
            }

            // Extra functions from the SDK are appended after the built-in ones; a null or empty
            // list adds nothing.
            if (AlsaLioSDKManager.getInstance().getExtraFunctions() != null && AlsaLioSDKManager.getInstance().getExtraFunctions().size() > 0) {
                functionItems.addAll(AlsaLioSDKManager.getInstance().getExtraFunctions());
            }
            // Skipped if any config read above throws, so the adapter then never receives the
            // list.
            functionAdapter.setFunctionItems(functionItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the EditText's live Editable rather than a snapshot; an empty string is returned
     * only when the field is null.
     */
    public CharSequence getInputContent() {
        if (null != mInputEditView)
            return mInputEditView.getText();
        else
            return "";
    }

    public void setInputContent(String content) {
        if (null != mInputEditView)
            mInputEditView.setText(content);
    }

    public void release() {
        // Teardown order: pop-up, function list, emotion keyboard, then the record button; each
        // step is null-checked so release tolerates partly built state.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        if (functionItems != null) {
            functionItems.clear();
        }

        if (mEmotionKeyboard != null) {
            mEmotionKeyboard.destory();
            // Nulled after destory so the null checks in setAudioButtonVisiablity skip it from
            // then on.
            mEmotionKeyboard = null;
        }

        if (mBtnAudio != null) {
            // The listener is detached before destoryRelease, so the button keeps no listener once
            // released.
            mBtnAudio.setRecordingListener(null);
            mBtnAudio.destoryRelease();
        }

    }


    /**
     * Only VISIBLE and GONE are handled; INVISIBLE or any other value changes nothing.
     */
    public void setAudioButtonVisiablity(int visibility) {
        try {
            if (visibility == View.VISIBLE) {
                mBtnAudio.setVisibility(View.VISIBLE);
                // Voice mode hides the text box and turns the voice icon into a keyboard icon,
                // which GONE reverses.
                mInputEditView.setVisibility(View.GONE);
                mAudioImg.setImageResource(R.drawable.alsalio_ic_cheat_keyboard);
                // With a panel open in the bottom frame, interceptBackPress is called instead of
                // hiding the soft input.
                if (mBottomFramlayout.isShown()) {
                    if (mEmotionKeyboard != null)
                        mEmotionKeyboard.interceptBackPress();
                } else {
                    if (mEmotionKeyboard != null)
                        mEmotionKeyboard.hideSoftInput();
                }

            } else if (visibility == View.GONE) {
                mBtnAudio.setVisibility(View.GONE);
                mInputEditView.setVisibility(View.VISIBLE);
                mAudioImg.setImageResource(R.drawable.alsalio_ic_cheat_voice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any value other than VISIBLE hides the panel; the emoji button shows a keyboard icon while
     * the panel is open.
     */
    public void setEmotionLayoutVisibility(int visibility) {
        try {
            if (visibility == View.VISIBLE) {
                mEmotionlayout.setVisibility(View.VISIBLE);
                mEmojiImg.setImageResource(R.drawable.alsalio_ic_cheat_keyboard);
            } else {
                mEmotionlayout.setVisibility(View.GONE);
                mEmojiImg.setImageResource(R.drawable.alsalio_ic_cheat_emo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any value other than VISIBLE hides the more-functions panel.
     */
    public void setMoreLayoutVisibility(int visibility) {
        try {
            if (visibility == View.VISIBLE) {
                mMoreLayout.setVisibility(View.VISIBLE);
            } else {
                mMoreLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A product wins over an order when both are given; with neither, the card is hidden again
     * right after being made visible. For a product, its name goes into the order-number view and
     * its price into the price view.
     */
    public void setLinkShow(Context context, RQAddProduct item, RQAddOrder order) {
        commodity_rl.setVisibility(View.VISIBLE);
        if (item != null) {
            AlsaLioUtil.loadInto(context, item.getUrl(), R.drawable.alsalio_defualt_default, R.drawable.alsalio_defualt_default, commityThumbnail);
            alsalio_im_commondity_orderno.setText(item.getName());
            alsalio_im_commondity_orderprice.setText(item.getPrice());
        } else {
            if (order != null) {
                AlsaLioUtil.loadInto(context, order.getUrl(), R.drawable.alsalio_defualt_default, R.drawable.alsalio_defualt_default, commityThumbnail);
                alsalio_im_commondity_orderno.setText(order.getOrderNo());
                // The state shows in brackets in the subtitle only when non-empty, e.g. state
                // "paid" shows "(paid)".
                if (!TextUtils.isEmpty(order.getState())) {
                    commitySubTitle.setText("(" + order.getState() + ")");
                }
                alsalio_im_commondity_orderprice.setText(order.getPrice());
            } else {
                commodity_rl.setVisibility(View.GONE);
            }
        }

    }
}
