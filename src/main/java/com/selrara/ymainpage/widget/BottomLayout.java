/*
 * Builds the bottom tab bar with one equal-width item per TabData, showing the checked or normal
 * text colour and icon. A click on an item switches the linked ViewPager. Selection lives in the
 * checked flags of the caller's list, which setSelectViewPage rewrites before rebuilding every
 * item through setShow. YJPAgent is told which tab is left and which is entered.
 */
package com.selrara.ymainpage.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selrara.reactlibrary.R;
import com.selrara.util.FileUtil;
import com.selrara.ymainpage.datamodels.TabData;
import com.selrara.yrouter.YJPAgent;
import com.teldalia.webpimgloader.GlideApp;
import com.teldalia.webpimgloader.GlideRequests;

import java.util.List;

public class BottomLayout extends LinearLayout {
    private String packageName;private Context context;

    public BottomLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public BottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        this.context = context;
        this.packageName = context.getPackageName();
        // This inflated layout is attached as a child, but setShow removes all children, so it
        // shows only until tabs are set.
        LayoutInflater.from(context).inflate(R.layout.widget_bottom_layout,this,true);
    }

    /**
     * 初始化viewpager，使得viewpager和底部Bar相关联
     */
    public void setShow(final List<TabData> tabs, final ViewPager viewPager){
        // Every call rebuilds the bar from scratch, so the items always reflect the current
        // checked flags.
        removeAllViews();
        for(int i=0;i<tabs.size();i++){
            final int position = i;
            final TabData tabData = tabs.get(i);

            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_layout,null);
            ImageView image = (ImageView) item.findViewById(R.id.img_bottom_mainpage);
            TextView text = (TextView) item.findViewById(R.id.tv_bottom_mainpage);
            text.setText(tabData.bottomText);
            text.setTextColor(Color.parseColor(tabData.checked ?
                    tabData.bottomTextColorChecked :tabData.bottomTextColorNormal));

            // A non-empty URL wins; e.g. an empty bottomIconUrl with bottomIcon "home" loads
            // FileUtil.getCurrentImagePath(packageName, "home").
            String selected = TextUtils.isEmpty(tabData.bottomIconUrlWhenChecked) ?
                    FileUtil.getCurrentImagePath(packageName,tabData.bottomIconWhenChecked) : tabData.bottomIconUrlWhenChecked;
            String normal = TextUtils.isEmpty(tabData.bottomIconUrl) ?
                    FileUtil.getCurrentImagePath(packageName,tabData.bottomIcon) : tabData.bottomIconUrl;
            GlideRequests requests = GlideApp.with(getContext());
            requests.load(tabData.checked ? selected : normal).into(image);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The end event is sent before setSelectViewPage clears the flags, so it names
                    // the tab being left.
                    for(TabData td : tabs){
                        if(td.checked){
                            YJPAgent.endTCAgent(context,td.topText);
                        }
                    }
                    setSelectViewPage(position,viewPager,tabs);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 1 gives each item an equal share; four tabs take a quarter of
            // the bar each.
            params.width = 0;
            params.weight = 1;
            addView(item,params);
        }

    }

    /**
     * position must be within tabs, or get(position) throws after the pager has already moved.
     */
    public void setSelectViewPage(int position,ViewPager viewPager,List<TabData> tabs){
        // Passing false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(position,false);
        for(int j=0;j<tabs.size();j++){
            tabs.get(j).checked = false;
        }
        tabs.get(position).checked = true;

        YJPAgent.eventTCAgent(context,tabs.get(position).bottomText);
        YJPAgent.startTCAgent(context,tabs.get(position).topText);
        // Redraws all items so the new colours and icons show, recreating their click listeners
        // with the same list and pager.
        setShow(tabs,viewPager);
    }

}
