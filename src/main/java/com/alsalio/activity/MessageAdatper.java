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
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");
    private final ChatActivity mActivity;
    private final List<ChatMessage> mList = new ArrayList<>();
    private final Set<Long> thumbnailAsked = new HashSet<>();

    public MessageAdatper(ChatActivity activity) {
        mActivity = activity;
    }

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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "audio".equals(mList.get(position).getMsgType()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.alsalio_item_message, parent, false);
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

    private static boolean isKey(ChatMessage message, String key) {
        return key.equals(message.getLocalPath()) || key.equals(message.getMsgData());
    }

    private static ViewHolder holder(View view) {
        Object tag = view.getTag();
        return tag instanceof ViewHolder && ((ViewHolder) tag).message != null ? (ViewHolder) tag : null;
    }

    private static boolean isLocal(String path) {
        return path != null && new File(path).exists();
    }

    private void bind(ViewHolder h, final ChatMessage m) {
        h.message = m;
        h.system.setVisibility(View.GONE);
        h.row.setVisibility(View.VISIBLE);
        h.name.setVisibility(View.GONE);
        h.icon.setVisibility(View.GONE);
        h.text.setVisibility(View.VISIBLE);
        h.image.setVisibility(View.GONE);
        h.menu.setVisibility(View.GONE);
        h.menu.removeAllViews();
        h.state.setVisibility(View.GONE);
        h.bubble.setOnClickListener(null);
        h.bubble.setOnLongClickListener(null);
        h.state.setOnClickListener(null);
        if ("system".equals(m.getMsgType())) {
            h.row.setVisibility(View.GONE);
            h.system.setVisibility(View.VISIBLE);
            h.system.setText(m.getMsgData());
            return;
        }
        boolean customer = "customer".equals(m.getSender());
        h.row.setGravity(customer ? Gravity.END : Gravity.START);
        if (!customer) {
            h.name.setVisibility(View.VISIBLE);
            h.name.setText(mActivity.getMerchantInfo() == null ? "" : AlsaLioUtil.objectToString(mActivity.getMerchantInfo().getName()));
        }
        String type = AlsaLioUtil.objectToString(m.getMsgType());
        switch (type) {
            case "product":
            case "order":
                bindCard(h, m);
                break;
            case "navigates":
                bindMenu(h, m, customer);
                break;
            case "image":
                h.text.setVisibility(View.GONE);
                h.image.setVisibility(View.VISIBLE);
                AlsaLioUtil.loadInto(mActivity, isLocal(m.getLocalPath()) ? m.getLocalPath() : m.getMsgData(),
                        R.drawable.alsalio_defualt_default, R.drawable.alsalio_defualt_default, h.image);
                break;
            case "video":
                bindVideo(h, m);
                break;
            case "audio":
                h.icon.setVisibility(View.VISIBLE);
                h.icon.setImageResource(R.drawable.alsalio_voice_play);
                h.text.setText(m.getDuration() + "''");
                if (m.isPlaying()) {
                    ((AudioViewHolder) h).startAnimationDrawable();
                }
                h.bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.clickRecordFile(m);
                    }
                });
                break;
            case "file":
                h.icon.setVisibility(View.VISIBLE);
                h.icon.setImageResource(R.drawable.alsalio_file_mark);
                h.text.setText(m.getFileName() + "\n" + Formatter.formatFileSize(mActivity, m.getFileSize())
                        + (m.getProgress() > 0 ? "  " + m.getProgress() + "%" : ""));
                h.bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLocal(m.getLocalPath())) {
                            mActivity.downLoadMsg(m);
                        }
                    }
                });
                break;
            default:
                bindText(h, m);
                break;
        }
        if (customer) {
            bindState(h, m);
        }
    }

    private void bindText(ViewHolder h, final ChatMessage m) {
        h.text.setText(m.getMsgData());
        h.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mActivity.handleText(m, v);
                return true;
            }
        });
        final Matcher matcher = PHONE.matcher(AlsaLioUtil.objectToString(m.getMsgData()));
        if (matcher.find()) {
            h.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.callphone("tel:" + matcher.group());
                }
            });
        }
    }

    private void bindCard(ViewHolder h, ChatMessage m) {
        RQMessageOrder card = GsonTools.jsonToBean(m.getMsgData(), RQMessageOrder.class);
        if (card == null) {
            h.text.setText(m.getMsgData());
            return;
        }
        h.image.setVisibility(View.VISIBLE);
        AlsaLioUtil.loadInto(mActivity, card.getUrl(), R.drawable.alsalio_defualt_default, R.drawable.alsalio_defualt_default, h.image);
        String title = "order".equals(m.getMsgType()) ? card.getOrderNo() : card.getName();
        String state = TextUtils.isEmpty(card.getState()) ? "" : " (" + card.getState() + ")";
        h.text.setText(AlsaLioUtil.objectToString(title) + "\n" + AlsaLioUtil.objectToString(card.getPrice()) + state);
    }

    private void bindMenu(ViewHolder h, ChatMessage m, boolean customer) {
        if (customer) {
            GroupMenusBean chosen = GsonTools.jsonToBean(m.getMsgData(), GroupMenusBean.class);
            h.text.setText(chosen == null ? m.getMsgData() : chosen.getName());
            return;
        }
        h.text.setText(R.string.alsalio_navigates_tips);
        GroupMenusBean[] groups = GsonTools.jsonToBean(m.getMsgData(), GroupMenusBean[].class);
        if (groups == null) {
            return;
        }
        h.menu.setVisibility(View.VISIBLE);
        for (final GroupMenusBean group : groups) {
            TextView item = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.alsalio_item_menu, h.menu, false);
            item.setText(group.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.sendNavigatesMenu(group);
                }
            });
            h.menu.addView(item);
        }
    }

    private void bindVideo(ViewHolder h, final ChatMessage m) {
        h.image.setVisibility(View.VISIBLE);
        h.icon.setVisibility(View.VISIBLE);
        h.icon.setImageResource(R.drawable.alsalio_video_play);
        h.text.setText(m.getProgress() > 0 && m.getProgress() < 100 ? m.getProgress() + "%" : "");
        File thumb = null;
        for (String key : new String[]{m.getLocalPath(), m.getMsgData()}) {
            if (key != null && AlsaLioUtil.getThumbnailFile(mActivity, key).exists()) {
                thumb = AlsaLioUtil.getThumbnailFile(mActivity, key);
            }
        }
        if (thumb != null) {
            AlsaLioUtil.loadInto(mActivity, thumb.getAbsolutePath(), R.drawable.alsalio_defualt_default, R.drawable.alsalio_defualt_default, h.image);
        } else {
            h.image.setImageResource(R.drawable.alsalio_defualt_default);
            if (m.getMsgData() != null && thumbnailAsked.add(m.getId())) {
                mActivity.showVideoThumbnail(m);
            }
        }
        h.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLocal(m.getLocalPath())) {
                    mActivity.downLoadVideo(m);
                }
            }
        });
    }

    private void bindState(ViewHolder h, final ChatMessage m) {
        h.state.setVisibility(View.VISIBLE);
        if (m.getSendFlag() == 2) {
            h.state.setText(R.string.alsalio_send_failed);
            h.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.retrySendMsg(m);
                }
            });
        } else if (m.getSendFlag() == 0 && m.getLocalPath() != null && m.getLocalPath().equals(m.getMsgData())) {
            h.state.setText(R.string.alsalio_cancel);
            h.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.cancleSendVideoMsg(m);
                }
            });
        } else if (m.getSendFlag() == 0) {
            h.state.setText(R.string.alsalio_sending);
        } else {
            h.state.setText(m.isRead() ? R.string.alsalio_read : R.string.alsalio_unread);
        }
    }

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

        public void startAnimationDrawable() {
            Drawable drawable = icon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }

        public void endAnimationDrawable() {
            Drawable drawable = icon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).selectDrawable(0);
            }
        }
    }
}
