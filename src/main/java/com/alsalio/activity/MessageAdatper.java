/*
 * Backs the chat list with an in-memory list of ChatMessage objects, inflating one shared item
 * layout and binding each message by showing or hiding views in it. bind first resets every view
 * and listener, because rows are recycled, then picks a branch by msgType and, for the customer's
 * messages, a send-state label. Taps are passed to ChatActivity, which plays, downloads, resends,
 * cancels, dials or sends a menu choice. The change methods redraw one visible row in place when
 * its tag holds the matching message, and return false when the row shows something else.
 */
package com.alsalio.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsalio.AlsaLioUtil;
import com.alsalio.R;
import com.alsalio.muchat.bean.ChatMessage;
import com.alsalio.muchat.bean.NavigatesResult.DataBean.GroupMenusBean;
import com.alsalio.muchat.bean.RQMessageOrder;
import com.alsalio.util.GsonTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat's rows: text, cards, the navigation menu, images, videos, voice and files, agents on the
 * left under the merchant's name, the customer's own on the right with a send mark.
 */
public class MessageAdatper extends BaseAdapter {
    /**
     * Matches either an 11-digit mobile number starting with 1 and then 3 to 9, or a number
     * starting with 0 followed by a 2 or 3 digit area code, an optional dash and 7 or 8 digits.
     * For example, "call 13812345678" matches 13812345678, and "010-12345678" matches as written.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");
    private final ChatActivity mActivity;
    private final List<ChatMessage> mList = new ArrayList<>();
    /**
     * Holds the ids of videos whose thumbnail was already requested; it is never cleared, so each
     * id is requested at most once for the life of the adapter.
     */
    private final Set<Long> thumbnailAsked = new HashSet<>();

    public MessageAdatper(ChatActivity activity) {
        mActivity = activity;
    }

    /**
     * With atTop true, the batch is inserted before the current rows and keeps its own order;
     * otherwise it is appended. A null list throws.
     */
    public void listAddItems(List<ChatMessage> items, boolean atTop) {
        mList.addAll(atTop ? 0 : mList.size(), items);
        notifyDataSetChanged();
    }

    public void addItem(ChatMessage item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public List<ChatMessage> getChatMessageList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so every id shifts when items are inserted at the top.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make voice rows, whose tag is an AudioViewHolder, recycle only among
        // voice rows; the cast in bind's audio branch depends on this.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is given exactly when msgType is "audio", the same test the audio case in bind
        // uses.
        return "audio".equals(mList.get(position).getMsgType()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.alsalio_item_message, parent, false);
            // The holder type is fixed when the view is inflated; the type split above ensures a
            // reused view receives a row of the same kind.
            holder = getItemViewType(position) == 1 ? new AudioViewHolder(convertView) : new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, mList.get(position));
        return convertView;
    }

    /**
     * Redraws the row if it holds this message.
     */
    public boolean changeImState(View view, ChatMessage message) {
        ViewHolder holder = holder(view);
        // The comparison is by identity, so an equal but different ChatMessage object does not
        // match.
        if (holder == null || holder.message != message) {
            return false;
        }
        bind(holder, message);
        return true;
    }

    public void updateStatus(ChatMessage message) {
        notifyDataSetChanged();
    }

    /**
     * Sets the progress of the row whose local path or url is key; isUpload false resets it to 0.
     */
    public boolean changeFileState(View view, String key, int progress, long time, boolean isUpload) {
        ViewHolder holder = holder(view);
        if (holder == null || !isKey(holder.message, key)) {
            return false;
        }
        holder.message.setProgress(isUpload ? progress : 0);
        bind(holder, holder.message);
        return true;
    }

    /**
     * Only the data changes and nothing is redrawn, so the new value appears at the next bind or
     * notify.
     */
    public void updateProgress(String key, int progress) {
        for (ChatMessage message : mList) {
            if (isKey(message, key)) {
                message.setProgress(progress);
            }
        }
    }

    public boolean changeVideoThumbnail(View view, long id) {
        ViewHolder holder = holder(view);
        if (holder == null || holder.message.getId() != id) {
            return false;
        }
        bind(holder, holder.message);
        return true;
    }

    /**
     * key must not be null; it matches when it equals either the local path or msgData.
     */
    private static boolean isKey(ChatMessage message, String key) {
        return key.equals(message.getLocalPath()) || key.equals(message.getMsgData());
    }

    private static ViewHolder holder(View view) {
        Object tag = view.getTag();
        // Returns null for a view without a holder and for one that has never been bound, so the
        // callers can check holder.message safely.
        return tag instanceof ViewHolder && ((ViewHolder) tag).message != null ? (ViewHolder) tag : null;
    }

    private static boolean isLocal(String path) {
        // True only when the file exists now, so a recorded path whose file is gone counts as
        // remote: images load msgData instead, and taps on files and videos trigger a download
        // again.
        return path != null && new File(path).exists();
    }

    private void bind(ViewHolder holder, final ChatMessage message) {
        // Every view and listener is reset first, because a recycled row may have shown another
        // kind of message, its menu items or its listeners.
        holder.message = message;
        holder.system.setVisibility(View.GONE);
        holder.row.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);
        holder.text.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.GONE);
        holder.menu.setVisibility(View.GONE);
        holder.menu.removeAllViews();
        holder.state.setVisibility(View.GONE);
        holder.bubble.setOnClickListener(null);
        holder.bubble.setOnLongClickListener(null);
        holder.state.setOnClickListener(null);
        // A system message shows only the centered line, with no name, bubble or state, and
        // returns before any further step.
        if ("system".equals(message.getMsgType())) {
            holder.row.setVisibility(View.GONE);
            holder.system.setVisibility(View.VISIBLE);
            holder.system.setText(message.getMsgData());
            return;
        }
        // Only the sender "customer" is placed at the end and gets a state label; any other
        // sender, null included, is shown as the merchant.
        boolean customer = "customer".equals(message.getSender());
        holder.row.setGravity(customer ? Gravity.END : Gravity.START);
        if (!customer) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(mActivity.getMerchantInfo() == null ? "" : AlsaLioUtil.objectToString(mActivity.getMerchantInfo().getName()));
        }
        // objectToString turns a null msgType into "", so it reaches the default text branch
        // instead of making the switch throw.
        String type = AlsaLioUtil.objectToString(message.getMsgType());
        switch (type) {
            case "product":
            case "order":
                bindCard(holder, message);
                break;
            case "navigates":
                bindMenu(holder, message, customer);
                break;
            case "image":
                holder.text.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // The local file is used when it still exists; otherwise the remote msgData is
                // loaded.
                AlsaLioUtil.loadInto(mActivity, isLocal(message.getLocalPath()) ? message.getLocalPath() : message.getMsgData(),
                        R.drawable.alsalio_defualt_default, R.drawable.alsalio_defualt_default, holder.image);
                break;
            case "video":
                bindVideo(holder, message);
                break;
            case "audio":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.alsalio_voice_play);
                // For example, a duration of 12 shows as 12''.
                holder.text.setText(message.getDuration() + "''");
                // bind only starts the animation; stopping it is left to
                // AudioViewHolder.endAnimationDrawable.
                if (message.isPlaying()) {
                    ((AudioViewHolder) holder).startAnimationDrawable();
                }
                holder.bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.clickRecordFile(message);
                    }
                });
                break;
            case "file":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.alsalio_file_mark);
                // Shows the file name, then on a new line the formatted size, then "  45%" when
                // the progress is 45; at 0 the percentage is left off.
                holder.text.setText(message.getFileName() + "\n" + Formatter.formatFileSize(mActivity, message.getFileSize())
                        + (message.getProgress() > 0 ? "  " + message.getProgress() + "%" : ""));
                holder.bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a file that is already on disk does nothing.
                        if (!isLocal(message.getLocalPath())) {
                            mActivity.downLoadMsg(message);
                        }
                    }
                });
                break;
            default:
                bindText(holder, message);
                break;
        }
        if (customer) {
            bindState(holder, message);
        }
    }

    private void bindText(ViewHolder holder, final ChatMessage message) {
        holder.text.setText(message.getMsgData());
        // A long press always opens the text handling; a tap only dials when a number is found
        // below.
        holder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mActivity.handleText(message, v);
                return true;
            }
        });
        // Only the first number found is dialed; the matcher is final so the click listener can
        // read its group.
        final Matcher matcher = PHONE.matcher(AlsaLioUtil.objectToString(message.getMsgData()));
        if (matcher.find()) {
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.callphone("tel:" + matcher.group());
                }
            });
        }
    }

    private void bindCard(ViewHolder holder, ChatMessage message) {
        // When the card JSON does not parse, the raw msgData is shown as text.
        RQMessageOrder card = GsonTools.jsonToBean(message.getMsgData(), RQMessageOrder.class);
        if (card == null) {
            holder.text.setText(message.getMsgData());
            return;
        }
        holder.image.setVisibility(View.VISIBLE);
        AlsaLioUtil.loadInto(mActivity, card.getUrl(), R.drawable.alsalio_defualt_default, R.drawable.alsalio_defualt_default, holder.image);
        // An order is titled by its order number and a product by its name; a non-empty state
        // follows the price in brackets, so number A1, price 99 and state paid show as A1, a new
        // line, then 99 (paid).
        String title = "order".equals(message.getMsgType()) ? card.getOrderNo() : card.getName();
        String state = TextUtils.isEmpty(card.getState()) ? "" : " (" + card.getState() + ")";
        holder.text.setText(AlsaLioUtil.objectToString(title) + "\n" + AlsaLioUtil.objectToString(card.getPrice()) + state);
    }

    private void bindMenu(ViewHolder holder, ChatMessage message, boolean customer) {
        // The customer's own navigates message holds one chosen GroupMenusBean and shows its name;
        // the merchant's holds an array, shown as tappable items.
        if (customer) {
            GroupMenusBean chosen = GsonTools.jsonToBean(message.getMsgData(), GroupMenusBean.class);
            holder.text.setText(chosen == null ? message.getMsgData() : chosen.getName());
            return;
        }
        holder.text.setText(R.string.alsalio_navigates_tips);
        GroupMenusBean[] groups = GsonTools.jsonToBean(message.getMsgData(), GroupMenusBean[].class);
        // When parsing fails, only the tip text is shown and the menu stays hidden.
        if (groups == null) {
            return;
        }
        holder.menu.setVisibility(View.VISIBLE);
        // The menu was emptied in bind, so a recycled row does not keep items from a previous
        // message.
        for (final GroupMenusBean group : groups) {
            TextView item = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.alsalio_item_menu, holder.menu, false);
            item.setText(group.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.sendNavigatesMenu(group);
                }
            });
            holder.menu.addView(item);
        }
    }

    private void bindVideo(ViewHolder holder, final ChatMessage message) {
        holder.image.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(R.drawable.alsalio_video_play);
        // The percentage shows only while the progress is strictly between 0 and 100, so a video
        // that has not started or has finished shows none.
        holder.text.setText(message.getProgress() > 0 && message.getProgress() < 100 ? message.getProgress() + "%" : "");
        File thumb = null;
        // Both the local path and msgData are checked; when both have a saved thumbnail, the one
        // for msgData wins because it is checked last.
        for (String key : new String[]{message.getLocalPath(), message.getMsgData()}) {
            if (key != null && AlsaLioUtil.getThumbnailFile(mActivity, key).exists()) {
                thumb = AlsaLioUtil.getThumbnailFile(mActivity, key);
            }
        }
        if (thumb != null) {
            AlsaLioUtil.loadInto(mActivity, thumb.getAbsolutePath(), R.drawable.alsalio_defualt_default, R.drawable.alsalio_defualt_default, holder.image);
        } else {
            holder.image.setImageResource(R.drawable.alsalio_defualt_default);
            // The activity is asked only when there is a remote msgData and the id is new; a
            // repeat add returns false, so a later bind does not ask again.
            if (message.getMsgData() != null && thumbnailAsked.add(message.getId())) {
                mActivity.showVideoThumbnail(message);
            }
        }
        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLocal(message.getLocalPath())) {
                    mActivity.downLoadVideo(message);
                }
            }
        });
    }

    private void bindState(ViewHolder holder, final ChatMessage message) {
        holder.state.setVisibility(View.VISIBLE);
        // A sendFlag of 2 shows "failed" and resends on tap. A sendFlag of 0 with localPath equal
        // to msgData shows "cancel". Any other 0 shows "sending", and any other value shows read
        // or unread.
        if (message.getSendFlag() == 2) {
            holder.state.setText(R.string.alsalio_send_failed);
            holder.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.retrySendMsg(message);
                }
            });
        } else if (message.getSendFlag() == 0 && message.getLocalPath() != null && message.getLocalPath().equals(message.getMsgData())) {
            holder.state.setText(R.string.alsalio_cancel);
            holder.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.cancleSendVideoMsg(message);
                }
            });
        } else if (message.getSendFlag() == 0) {
            holder.state.setText(R.string.alsalio_sending);
        } else {
            holder.state.setText(message.isRead() ? R.string.alsalio_read : R.string.alsalio_unread);
        }
    }

    /**
     * Caches the row's views along with the message last bound to them, which the change methods
     * compare against.
     */
    static class ViewHolder {
        ChatMessage message;
        final TextView system;
        final LinearLayout row;
        final View bubble;
        final TextView name;
        final ImageView icon;
        final TextView text;
        final ImageView image;
        final LinearLayout menu;
        final TextView state;

        ViewHolder(View view) {
            system = view.findViewById(R.id.alsalio_item_system);
            row = view.findViewById(R.id.alsalio_item_row);
            bubble = view.findViewById(R.id.alsalio_item_bubble);
            name = view.findViewById(R.id.alsalio_item_name);
            icon = view.findViewById(R.id.alsalio_item_icon);
            text = view.findViewById(R.id.alsalio_item_text);
            image = view.findViewById(R.id.alsalio_item_image);
            menu = view.findViewById(R.id.alsalio_item_menu);
            state = view.findViewById(R.id.alsalio_item_state);
        }
    }

    /**
     * The tag of a voice row; its icon animates while the message plays.
     */
    public static class AudioViewHolder extends ViewHolder {
        AudioViewHolder(View view) {
            super(view);
        }

        /**
         * Does nothing unless the icon's current drawable is an AnimationDrawable.
         */
        public void startAnimationDrawable() {
            Drawable drawable = icon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }

        /**
         * Stops the animation and goes back to frame 0, so the icon rests on its first frame.
         */
        public void endAnimationDrawable() {
            Drawable drawable = icon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).selectDrawable(0);
            }
        }
    }
}
