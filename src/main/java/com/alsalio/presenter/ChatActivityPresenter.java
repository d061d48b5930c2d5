/*
 * Outgoing messages follow one path. newMessage builds a customer row with a local id and shows it
 * at once, media pass through upload first, and send posts the row and reports its sendFlag (1
 * sent, 2 failed) through the view's handler. Every HTTP call is recorded in calls so unBind can
 * cancel it, and uploads also maps each local path to its call for cancelling and retrying.
 * Customer, code and session data come from AlsaLioSDKManager, whose init mode every request
 * dereferences.
 */
package com.alsalio.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import com.alsalio.AlsaLioSDKManager;
import com.alsalio.AlsaLioUtil;
import com.alsalio.activity.ChatActivity.MessageWhat;
import com.alsalio.model.MerchantInfo;
import com.alsalio.muchat.HttpCallBack;
import com.alsalio.muchat.HttpFacade;
import com.alsalio.muchat.bean.ChatMessage;
import com.alsalio.muchat.bean.CustomerImConfig;
import com.alsalio.muchat.bean.FeedbacksResult;
import com.alsalio.muchat.bean.NavigatesResult;
import com.alsalio.muchat.bean.RQAddOrder;
import com.alsalio.muchat.bean.RQAddProduct;
import com.alsalio.muchat.bean.RQMessageOrder;
import com.alsalio.muchat.bean.RQMessageProduct;
import com.alsalio.muchat.bean.RSGetHistoryMessage;
import com.alsalio.muchat.bean.ReceiveMessage;
import com.alsalio.util.GsonTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;

/**
 * Talks to the chat server for the chat screen: sends each message as a local row first, uploads
 * media, loads history, marks messages read and saves ratings. Results reach the screen through
 * its handler under ChatActivity.MessageWhat codes.
 */
public class ChatActivityPresenter {
    /**
     * Seeded with the start time and incremented for each row, so local ids are unique within the
     * process until the server id replaces them.
     */
    private static final AtomicLong LOCAL_ID = new AtomicLong(System.currentTimeMillis());
    /**
     * Longest side, in pixels, that an outgoing image is scaled to.
     */
    private static final int MAX_SIDE = 1280;
    private IChatActivityView mView;
    /**
     * Every call started here, kept so unBind can cancel it; finished calls also stay in the list
     * until unBind clears it.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Upload calls keyed by local path; a second upload of the same path replaces the earlier
     * entry.
     */
    private final Map<String, Call> uploads = new HashMap<>();
    /**
     * Sessions rated successfully through this presenter; held in memory only, so a new presenter
     * starts empty.
     */
    private final Set<String> ratedSessions = new HashSet<>();

    public ChatActivityPresenter(IChatActivityView view) {
        mView = view;
    }

    private CustomerImConfig config() {
        return AlsaLioSDKManager.getInstance().getInitMode().getCustomerImConfig();
    }

    /**
     * A null config yields a null customerId in every request.
     */
    private String customerId() {
        return config() == null ? null : config().getUserId();
    }

    /**
     * Every POST goes through here so that its Call is tracked for unBind.
     */
    private void post(String path, Map<String, Object> params, HttpCallBack callBack) {
        keep(HttpFacade.getInstance().post(path, params, callBack));
    }

    /**
     * A null Call is not tracked and is returned unchanged.
     */
    private Call keep(Call call) {
        if (call != null) {
            calls.add(call);
        }
        return call;
    }

    /**
     * Works only while bound: after unBind mView is null and results are dropped. arg1 carries a
     * number such as an upload percent, and arg2 is always 0.
     */
    private void notifyView(int what, Object obj, int arg1) {
        if (mView != null) {
            Message message = mView.getHandler().obtainMessage(what, arg1, 0, obj);
            mView.getHandler().sendMessage(message);
        }
    }

    /**
     * Base parameters for every request; callers add their own keys to the returned map.
     */
    private Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("code", AlsaLioSDKManager.getInstance().getCode());
        params.put("customerId", customerId());
        return params;
    }

    /**
     * The view is notified before any network work, so the row appears at once with the default
     * sendFlag 0.
     */
    private ChatMessage newMessage(String msgType, String msgData) {
        ChatMessage message = new ChatMessage();
        message.setId(LOCAL_ID.incrementAndGet());
        message.setSender("customer");
        message.setMsgType(msgType);
        message.setMsgData(msgData);
        message.setSession(AlsaLioSDKManager.getInstance().getInitMode().getSession());
        message.setTimestamp(System.currentTimeMillis());
        notifyView(MessageWhat.onNewMessage, message, 0);
        return message;
    }

    /**
     * The input is cleared before sending, whatever the outcome.
     */
    public void sendTxtMessage(String text) {
        if (mView != null) {
            mView.clearInputContent();
        }
        send(newMessage("text", text));
    }

    public void sendProductMessage(RQAddProduct product) {
        // The card JSON goes into msgData, and the type tag is "product" both on the row and
        // inside the card.
        send(newMessage("product", GsonTools.objectToJson(new RQMessageProduct("product", product))));
    }

    public void sendOrderMessage(RQAddOrder order) {
        send(newMessage("order", GsonTools.objectToJson(new RQMessageOrder(order))));
    }

    /**
     * The chosen group menu is serialized whole, id and name, as the message data.
     */
    public void sendNavigatesMenuMessage(NavigatesResult.DataBean.GroupMenusBean menu) {
        send(newMessage("navigates", GsonTools.objectToJson(menu)));
    }

    /**
     * The view receives the same object it was given with onNewMessage, now carrying the new flag.
     */
    private void setState(ChatMessage message, int sendFlag) {
        message.setSendFlag(sendFlag);
        notifyView(MessageWhat.changeImState, message, 0);
    }

    /**
     * im/send: the server's id and time replace the local ones; code 2 means nobody is on duty
     * (leave a message), code 3 that the customer is blocked.
     */
    private void send(final ChatMessage message) {
        Map<String, Object> params = params();
        // A null config sends a null channelId instead of failing. The file fields go out for
        // every type, as null and 0 for text and cards.
        params.put("channelId", config() == null ? null : config().getChannel());
        params.put("session", message.getSession());
        params.put("msgType", message.getMsgType());
        params.put("msgData", message.getMsgData());
        params.put("fileName", message.getFileName());
        params.put("fileSize", message.getFileSize());
        params.put("duration", message.getDuration());
        post("send", params, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                SendResult result = GsonTools.jsonToBean(response, SendResult.class);
                // An answer without data keeps the local id and time, but the row still counts as
                // sent.
                if (result != null && result.data != null) {
                    message.setId(result.data.getId());
                    message.setTimestamp(result.data.getTimestamp());
                }
                setState(message, 1);
            }

            @Override
            public void onSuccessFail(int code, String msg) {
                setState(message, 2);
                // Only codes 2 and 3 open further screens; any other code just marks the row
                // failed.
                if (code == 2) {
                    notifyView(MessageWhat.GET_FEEDBACK, null, 0);
                } else if (code == 3) {
                    notifyView(MessageWhat.IM_BOLACKED, null, 0);
                }
            }

            @Override
            public void onSuccessFail(String msg) {
            }

            @Override
            public void onFail(Throwable ex) {
                setState(message, 2);
            }
        });
    }

    private static class SendResult {
        ReceiveMessage data;
    }

    /**
     * A page of history; after page 1 its newest record is reported read and the navigation menu
     * is asked for.
     */
    public void getHistoryMessages(final int page, final HttpCallBack callBack) {
        Map<String, Object> params = params();
        params.put("current", page);
        // Fixed page size of 20 records.
        params.put("size", 20);
        post("history", params, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // The caller receives the raw answer first; the read report and the navigation
                // request follow only for page 1.
                callBack.onSuccess(response);
                if (page == 1) {
                    RSGetHistoryMessage history = GsonTools.jsonToBean(response, RSGetHistoryMessage.class);
                    if (history != null && history.getRecords() != null && !history.getRecords().isEmpty()) {
                        // Records come oldest first, so the last index is the newest; with 20
                        // records that is index 19.
                        setReadMessage(history.getRecords().get(history.getRecords().size() - 1), null);
                    }
                    // Runs after every successful first page, reloads of page 1 included.
                    getNavigates();
                }
            }

            @Override
            public void onSuccessFail(String msg) {
                callBack.onSuccessFail(msg);
            }

            @Override
            public void onFail(Throwable ex) {
                callBack.onFail(ex);
            }
        });
    }

    private void getNavigates() {
        post("navigates", params(), new Answer() {
            @Override
            public void onSuccess(String response) {
                NavigatesResult result = GsonTools.jsonToBean(response, NavigatesResult.class);
                // Nothing happens once unbound or when the answer does not parse.
                if (mView == null || result == null) {
                    return;
                }
                // The raw result reaches the view even when the menu is disabled.
                mView.addNavigatesResult(result);
                if (result.getData() != null && result.getData().isEnable() && result.getData().getGroupMenus() != null) {
                    // A system row built locally and never posted, with sendFlag 1 so it shows as
                    // sent; its session and timestamp are never set.
                    ChatMessage menu = new ChatMessage();
                    menu.setId(LOCAL_ID.incrementAndGet());
                    menu.setSender("system");
                    menu.setMsgType("navigates");
                    menu.setMsgData(GsonTools.objectToJson(result.getData().getGroupMenus()));
                    menu.setSendFlag(1);
                    notifyView(MessageWhat.onNewMessage, menu, 0);
                }
            }
        });
    }

    /**
     * Reports everything up to the message's time as read.
     */
    public void setReadMessage(ChatMessage message, HttpCallBack callBack) {
        if (message == null) {
            return;
        }
        Map<String, Object> params = params();
        params.put("timestamp", message.getTimestamp());
        // getHistoryMessages passes a null callBack here.
        post("read", params, callBack);
    }

    public void getMerchantInfo() {
        post("merchant", params(), new Answer() {
            @Override
            public void onSuccess(String response) {
                MerchantResult result = GsonTools.jsonToBean(response, MerchantResult.class);
                // Failures and unparsable answers stay silent; the view hears only of a merchant
                // it can show.
                if (result != null && result.data != null) {
                    notifyView(MessageWhat.BackMerchant, result.data, 0);
                }
            }
        });
    }

    private static class MerchantResult {
        MerchantInfo data;
    }

    public void getFeedbacks() {
        post("feedbacks", params(), new Answer() {
            @Override
            public void onSuccess(String response) {
                // The parsed result is passed even when it is null, so the handler must accept
                // null.
                notifyView(MessageWhat.DEAL_LEAVE_MSG, GsonTools.jsonToBean(response, FeedbacksResult.class), 0);
            }
        });
    }

    /**
     * Rates a session (null: the last one received); each session once per screen.
     */
    public void saveEvaluation(String session, int score, final HttpCallBack callBack) {
        // Only a null session falls back; an empty one is reported as an error by the check below.
        // callBack must not be null, because every outcome calls it.
        final String target = session != null ? session : AlsaLioSDKManager.getInstance().getInitMode().getSession();
        if (TextUtils.isEmpty(target)) {
            notifyView(MessageWhat.Survey_error, null, 0);
            return;
        }
        // A session counts as rated only after the server accepts it, so a failed rating can be
        // tried again.
        if (ratedSessions.contains(target)) {
            notifyView(MessageWhat.Has_Survey, null, 0);
            return;
        }
        Map<String, Object> params = params();
        params.put("session", target);
        params.put("score", score);
        post("evaluation", params, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                ratedSessions.add(target);
                callBack.onSuccess(response);
            }

            @Override
            public void onSuccessFail(String msg) {
                callBack.onSuccessFail(msg);
            }

            @Override
            public void onFail(Throwable ex) {
                callBack.onFail(ex);
            }
        });
    }

    /**
     * Sends the file at path as an image, unscaled.
     */
    public void sendBitmapMessage(Activity activity, String path) {
        sendMedia("image", path, 0);
    }

    /**
     * Scales the image so that its longer side is at most 1280 px, saves it as JPEG in the cache
     * and sends that.
     */
    public void scaleBitmap(Activity activity, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions and decodes no pixels.
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side is at most 2560 and leaves the exact
        // resize to createScaledBitmap. Example: at 6000 px, 6000/2 = 3000 is still too large and
        // 6000/4 = 1500 is not, so inSampleSize becomes 4 and the decode is about 1500 px.
        while (longest / options.inSampleSize > MAX_SIDE * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // Input that cannot be decoded, a missing file included, is sent unchanged from its
            // original path.
            sendBitmapMessage(activity, path);
            return;
        }
        // Never enlarges, because the scale is capped at 1. Example: a 1500 x 1000 decode gives
        // 1280 / 1500 ≈ 0.853, so the result is 1280 x 853.
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File target = new File(activity.getCacheDir(), "alsalio_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            e.printStackTrace();
            // When writing fails, the original file is sent instead.
            target = new File(path);
        }
        sendBitmapMessage(activity, target.getAbsolutePath());
    }

    public void sendVideoMessage(Activity activity, String path) {
        // A thumbnail frame, when one can be taken, is saved with the video path through
        // AlsaLioUtil; the video itself is uploaded unchanged.
        Bitmap frame = AlsaLioUtil.getVideoThumbnail(path);
        if (frame != null) {
            AlsaLioUtil.saveBitmap(activity.getApplicationContext(), path, frame);
        }
        sendMedia("video", path, 0);
    }

    public void sendFileMessage(String path) {
        sendMedia("file", path, 0);
    }

    public void sendRecordAudioMsg(Activity activity, String path, long seconds) {
        sendMedia("audio", path, seconds);
    }

    /**
     * A media row keeps the local path in msgData until the upload gives its url.
     */
    private void sendMedia(String msgType, String path, long duration) {
        // An empty or null path is ignored, and no row is shown.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // msgData and localPath start out equal; startRetryMsg uses that equality to find a row
        // that still needs uploading.
        ChatMessage message = newMessage(msgType, path);
        message.setLocalPath(path);
        message.setFileName(file.getName());
        // File.length() returns 0 for a missing file, and the upload still starts.
        message.setFileSize(file.length());
        message.setDuration(duration);
        upload(message);
    }

    private void upload(final ChatMessage message) {
        // The local path is the key for the uploads map and for the progress notifications, which
        // carry the path as obj and the percent as arg1.
        final String key = message.getLocalPath();
        uploads.put(key, keep(HttpFacade.getInstance().upload(new File(key), new HttpFacade.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                notifyView(MessageWhat.ChangeFileProgress, key, percent);
            }
        }, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                uploads.remove(key);
                UploadResult result = GsonTools.jsonToBean(response, UploadResult.class);
                if (result == null || result.data == null || TextUtils.isEmpty(result.data.url)) {
                    // A success without a url is handled as a failure, which marks the row failed.
                    onFail(null);
                    return;
                }
                // Once msgData holds the url it differs from localPath, so a later retry skips the
                // upload.
                message.setMsgData(result.data.url);
                send(message);
            }

            @Override
            public void onSuccessFail(String msg) {
                // A refusal from the server also marks the row failed.
                onFail(null);
            }

            @Override
            public void onFail(Throwable ex) {
                uploads.remove(key);
                setState(message, 2);
            }
        })));
    }

    private static class UploadResult {
        UploadData data;
    }

    private static class UploadData {
        String url;
    }

    /**
     * Stops the upload of that message; its row fails.
     */
    public void cancleUploadFile(ReceiveMessage message) {
        if (!(message instanceof ChatMessage)) {
            return;
        }
        ChatMessage chatMessage = (ChatMessage) message;
        // Looked up by local path; after the upload has ended the key is gone and nothing changes.
        Call call = uploads.remove(chatMessage.getLocalPath());
        if (call != null) {
            call.cancel();
            setState(chatMessage, 2);
        }
    }

    /**
     * Sends a failed message again, uploading its file first if it has no url yet.
     */
    public void startRetryMsg(Activity activity, ChatMessage message) {
        // The row shows as sending again before any network work starts.
        setState(message, 0);
        // Example: a failed image with localPath /x.jpg and msgData /x.jpg still needs uploading;
        // once msgData holds the url, only the send is repeated.
        if (message.getLocalPath() != null && TextUtils.equals(message.getLocalPath(), message.getMsgData())) {
            upload(message);
        } else {
            send(message);
        }
    }

    /**
     * Downloads the message's file into the folder named by type ("file" or "video").
     */
    public void downFile(final ChatMessage message, Context context, String type) {
        final String url = message.getMsgData();
        // msgData holds the remote url here; when fileName is empty, the url's last path segment
        // names the file.
        String name = !TextUtils.isEmpty(message.getFileName()) ? message.getFileName() : new File(url).getName();
        File target = new File(AlsaLioUtil.getDirectoryPath(context, type), name);
        keep(HttpFacade.getInstance().download(url, target, new HttpFacade.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                // Percent 100 is held back and sent only from onSuccess, so the view sees 100 only
                // after the file is complete and localPath is set.
                if (percent < 100) {
                    notifyView(MessageWhat.ChangeFileProgress, url, percent);
                }
            }
        }, new Answer() {
            @Override
            public void onSuccess(String path) {
                message.setLocalPath(path);
                notifyView(MessageWhat.ChangeFileProgress, url, 100);
            }

            @Override
            public void onFail(Throwable ex) {
                // Failures are keyed by url, like the progress notifications.
                notifyView(MessageWhat.DownFileError, url, 0);
            }
        }));
    }

    /**
     * Stops every pending call; later answers reach nobody.
     */
    public void unBind() {
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
        // Each upload call is also in calls, so clearing this map needs no separate cancel.
        uploads.clear();
        mView = null;
    }

    /**
     * A call whose failures need no handling.
     */
    private abstract static class Answer implements HttpCallBack {
        @Override
        public void onSuccessFail(String msg) {
        }

        @Override
        public void onFail(Throwable ex) {
        }
    }
}
