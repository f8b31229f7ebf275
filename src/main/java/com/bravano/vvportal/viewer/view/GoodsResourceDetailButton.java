package com.bravano.vvportal.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.publish.app.R;

import viewutil.TextViewHelper;

public class GoodsResourceDetailButton extends RelativeLayout {

    @BindView(R.id.tv_goods_btn)
    TextView title;
    @BindView(R.id.iv_goods_btn)
    ImageView icon;
    @BindView(R.id.iv_goods_print)
    TextView printbtn;

    public GoodsResourceDetailButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public GoodsResourceDetailButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public GoodsResourceDetailButton(Context context) {
        super(context);
        inflateLayout(context);
    }

    /**
     * Called from every constructor, so the layout's children are attached and bound even when
     * the view is created in code and onFinishInflate never runs.
     */
    protected void inflateLayout(Context context) {
        View.inflate(context, R.layout.layout_goods_recources, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated from XML: binds again to the same children that inflateLayout added.
        ButterKnife.bind(this);
    }

    public void setIcon(int resource) {
        icon.setImageResource(resource);
    }

    public void setText(String word) {
        TextViewHelper.setText(title, word);

    }

}
