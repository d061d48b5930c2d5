/*
 * Lists the navigation modes held by AlsaLioSDKManager in a RecyclerView. Each row is a bare
 * TextView showing the mode's name, and a tapped row hands its mode to the listener set through
 * setOnItemClickListener.
 */
package com.alsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsalio.AlsaLioSDKManager;
import com.alsalio.R;
import com.alsalio.model.NavigationMode;

import java.util.List;

/**
 * The host's navigation modes as a row of names.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.Holder> {
    private final Context mContext;
    private final List<NavigationMode> mItems;
    private OnRecyclerViewItemClickListener mListener;

    public NavigationAdapter(Context context) {
        mContext = context;
        // The list is fetched once, at construction; a null list shows no rows, because
        // getItemCount treats it as empty.
        mItems = AlsaLioSDKManager.getInstance().getNavigationModes();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.alsalio_item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final NavigationMode mode = mItems.get(position);
        ((TextView) holder.itemView).setText(mode.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so it can be set after rows are bound;
                // with none set, taps do nothing.
                if (mListener != null) {
                    mListener.onItemClick(v, mode);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, NavigationMode data);
    }
}
