/*
 * Builds a satisfaction-survey popup from a SurveyOptionsModel: it inflates the survey layout,
 * fills in the title and remark hint, and hands the options to a SurvyAdapter whose list
 * orientation and display type follow the model's type string. Taps on options toggle a single
 * selection held in selectedOptionsModel, which starts out as the model's default option when one
 * matches. The submit button reports that selection, the model type and the remark text to
 * SumbitSurvyCallBack, then closes the popup. The cancel icon, and a finger lifted over the
 * translucent area above the panel, also close it.
 */
package com.alsalio.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsalio.R;
import com.alsalio.adapter.SurvyAdapter;
import com.alsalio.model.OptionsModel;
import com.alsalio.model.SurveyOptionsModel;

/**
 * 满意度调查弹出框
 */
public class AlsaLioSurvyPopwindow extends PopupWindow {
    private View mMenuView;

    private TextView title;
    private ImageView cancle;
    private RecyclerView contentRecyclerView;

    private View remarkView;
    private EditText remarkEt;
    private View remarkTips;

    private TextView summit;

    private String text = "text";
    private String expression = "expression";
    private String star = "star";
    private TextView starDes;
    private SurvyAdapter contentAdapter;

    /**
     * The option currently chosen; while it is null, submit closes the popup without calling back.
     */
    private OptionsModel selectedOptionsModel = null;

    public AlsaLioSurvyPopwindow(Activity context, SurveyOptionsModel modelDate, final
    SumbitSurvyCallBack callBack) {
        super(context);

        mMenuView = LayoutInflater.from(context).inflate(R.layout.alsalio_survy_view, null);

        title = (TextView) mMenuView.findViewById(R.id.alsalio_title);
        starDes = (TextView) mMenuView.findViewById(R.id.star_des);

        cancle = (ImageView) mMenuView.findViewById(R.id.alsalio_survy_cancle);
        contentRecyclerView = (RecyclerView) mMenuView.findViewById(R.id.rv_text_list);

        remarkView = mMenuView.findViewById(R.id.alsalio_remark_rl);
        remarkEt = (EditText) mMenuView.findViewById(R.id.alsalio_remark_et);
        // modelDate must be non-null here, since its remark, title, type and options are read
        // without checks.
        remarkEt.setHint(modelDate.getRemark());
        remarkTips = (TextView) mMenuView.findViewById(R.id.alsalio_must_reamrk_tips);
        summit = (TextView) mMenuView.findViewById(R.id.submit_survy_tv);

        title.setText(modelDate.getTitle());

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlsaLioSurvyPopwindow.this.dismiss();
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.alsalio_survy_anim);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Touches above the top edge of alsalio_root land on the translucent backdrop;
                // lifting the finger there dismisses the window.
                int height = mMenuView.findViewById(R.id.alsalio_root).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, including
                // touches inside the panel that no child handled.
                return true;
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // 1: 文字, 2: 表情, 3: 星级
        int type = 1;
        // getType() must not be null, because equals is called on it. For example, "star" gives a
        // horizontal list with display type 3, while any other string besides "expression", such
        // as "text", gives a vertical list with type 1.
        if (modelDate.getType().equals(expression)) {
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            type = 2;
        } else if (modelDate.getType().equals(star)) {
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            type = 3;
        } else {
            manager.setOrientation(LinearLayoutManager.VERTICAL);
        }

        contentRecyclerView.setLayoutManager(manager);
        contentRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives the default option id alongside the display type so it can start
        // with that option checked.
        contentAdapter = new SurvyAdapter(context, modelDate.getOptions(), type, modelDate
                .getDefault_option_id());
        contentRecyclerView.setAdapter(contentAdapter);

        contentAdapter.setOnItemClickListener(new SurvyAdapter.OnRecyclerViewItemClickListener
                () {

            @Override
            public void onItemClick(View view, int position, int viewType, OptionsModel optionsModel) {
                // Tapping the option that is already checked clears the check to -1 and redraws
                // only that row, which leaves nothing selected.
                if (contentAdapter.getCheckId() == optionsModel.getId()) {
                    contentAdapter.setCheckId(-1);
                    contentAdapter.notifyItemChanged(position);
                    selectedOptionsModel = null;
                } else {
                    selectedOptionsModel = optionsModel;
                    contentAdapter.setCheckId(optionsModel.getId());
                    // A full refresh is needed here, unlike the single-row update above, so the
                    // previously checked row redraws as unchecked.
                    contentAdapter.notifyDataSetChanged();
                }
            }

        });
        // Ids of zero or less mean there is no default. If several options share the default id,
        // the last match wins, and it is submitted even if the user never taps.
        if (modelDate.getDefault_option_id() > 0) {
            for (OptionsModel model : modelDate.getOptions()
            ) {
                if (model.getId() == modelDate.getDefault_option_id()) {
                    selectedOptionsModel = model;
                }
            }
        }
        summit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback fires only with both a listener and a selection; the body is the
                // remark text and may be an empty string.
                if (null != callBack && selectedOptionsModel != null) {
                    callBack.sumbitSurvyCallBack(String.valueOf(selectedOptionsModel.getId()),
                            modelDate.getType(), remarkEt.getText().toString());
                    dismiss();
                } else {
                    dismiss();
                }

            }
        });

    }

    /**
     * The id arrives as the option's numeric id in decimal text, and the type is the model's raw
     * type string.
     */
    public interface SumbitSurvyCallBack {

        void sumbitSurvyCallBack(String id, String type, String body);
    }
}
