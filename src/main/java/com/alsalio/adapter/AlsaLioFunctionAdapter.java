/*
 * Backs a grid list of FunctionMode entries. setFunctionItems swaps in a whole new list and
 * triggers a redraw. getView then fills either a recycled row or a newly inflated one with the
 * entry's icon resource and name.
 */
package com.alsalio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalio.R;
import com.alsalio.model.FunctionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The function grid: each entry's icon over its name.
 */
public class AlsaLioFunctionAdapter extends BaseAdapter {
    private final Activity mActivity;
    /**
     * Starts empty, so getCount is 0 until setFunctionItems runs.
     */
    private List<FunctionMode> mItems = new ArrayList<>();

    public AlsaLioFunctionAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setFunctionItems(List<FunctionMode> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FunctionMode getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own id rather than its position, so two entries sharing an id
        // also share a row id.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its icon and text are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.alsalio_item_function, parent, false);
        }
        FunctionMode mode = mItems.get(position);
        ((ImageView) convertView.findViewById(R.id.alsalio_function_icon)).setImageResource(mode.getIcon());
        ((TextView) convertView.findViewById(R.id.alsalio_function_name)).setText(mode.getName());
        return convertView;
    }
}
