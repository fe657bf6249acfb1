/*
 * Title bar that inflates a fixed layout into itself and keeps its four text views. One shared
 * click listener routes their clicks to a separate OnTitleClickListener callback for each area,
 * and clicks are dropped while no listener is set. The setters change the text, colour and
 * visibility of the title, the back view and the first right view. right1 becomes visible once it
 * is given text, either through setRight1Text or from the right1Text layout attribute at
 * construction.
 */
package com.lonn.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lonn.core.R;

/**
 * 标题栏：左边返回，中间标题，右边一个文字按钮(right1)和第二个按钮(right2)。
 * 布局属性right1Text有值时显示right1。
 */
public class TitleView extends RelativeLayout {

    private TextView backText;
    private TextView titleText;
    private TextView right1Text;
    private TextView right2Text;
    private OnTitleClickListener onTitleClickListener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes this RelativeLayout the parent, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.lonn_view_title, this, true);
        backText = (TextView) findViewById(R.id.lonn_view_title_tv_back);
        titleText = (TextView) findViewById(R.id.lonn_view_title_tv_title);
        right1Text = (TextView) findViewById(R.id.lonn_view_title_tv_right1);
        right2Text = (TextView) findViewById(R.id.lonn_view_title_tv_right2);

        // clickListener is a field initialiser, so it is assigned after super() and before this
        // constructor body runs; it is therefore non-null here.
        backText.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        right1Text.setOnClickListener(clickListener);
        right2Text.setOnClickListener(clickListener);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            String text = a.getString(R.styleable.TitleView_right1Text);
            // The attribute is read before recycle, because the TypedArray must not be used
            // afterwards.
            a.recycle();
            if (!TextUtils.isEmpty(text)) {
                setRight1Text(text);
            }
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setRight1Text(String text) {
        right1Text.setText(text);
        right1Text.setVisibility(View.VISIBLE);
    }

    public void setRight1TextColor(int color) {
        right1Text.setTextColor(color);
    }

    public void setBackHidden(boolean hidden) {
        backText.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.onTitleClickListener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onTitleClickListener == null) {
                return;
            }
            // Views are matched by identity: back maps to onLeftClick, right1 to onRightClick,
            // right2 to onRightSecondClick and the title to onTitleClick.
            if (v == backText) {
                onTitleClickListener.onLeftClick();
            } else if (v == right1Text) {
                onTitleClickListener.onRightClick();
            } else if (v == right2Text) {
                onTitleClickListener.onRightSecondClick();
            } else if (v == titleText) {
                onTitleClickListener.onTitleClick();
            }
        }
    };

    public interface OnTitleClickListener {
        void onLeftClick();

        void onRightClick();

        void onRightSecondClick();

        void onTitleClick();
    }
}
