/*
 * Shows survey options as RecyclerView rows of TextViews, marking as selected the row whose option
 * id equals checkId. A tap only reports to the listener, passing the row's current position, the
 * adapter's type and the option. Moving the mark is left to the caller, who calls setCheckId and
 * then refreshes the adapter.
 */
package com.alsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsalio.R;
import com.alsalio.model.OptionsModel;

import java.util.List;

/**
 * The survey's options; the checked one is marked. type: 1 text, 2 expression, 3 star.
 */
public class SurvyAdapter extends RecyclerView.Adapter<SurvyAdapter.Holder> {
    private final Context mContext;
    private final List<OptionsModel> mItems;
    private final int mType;
    private int checkId;
    private OnRecyclerViewItemClickListener mListener;

    public SurvyAdapter(Context context, List<OptionsModel> items, int type, int defaultId) {
        mContext = context;
        mItems = items;
        mType = type;
        // defaultId picks the option marked at first; with options of id 1 to 5 and defaultId 3,
        // only the row of id 3 is selected.
        checkId = defaultId;
    }

    public int getCheckId() {
        return checkId;
    }

    public void setCheckId(int checkId) {
        // Does not redraw; the caller must notify the adapter for the new mark to show.
        this.checkId = checkId;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same view type, the one given at construction, and
        // onCreateViewHolder inflates one layout for all of them.
        return mType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.alsalio_item_survy_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final OptionsModel model = mItems.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(model.getName());
        view.setSelected(model.getId() == checkId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getAdapterPosition gives the row's position at tap time rather than at bind
                    // time; RecyclerView may return NO_POSITION while a layout is pending.
                    mListener.onItemClick(v, holder.getAdapterPosition(), mType, model);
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
        void onItemClick(View view, int position, int viewType, OptionsModel optionsModel);
    }
}
