/*
 * Shows a dialog with an optional title, an optional message and one or two buttons. The left
 * button reports false and the right reports true to the callback, and in DISMISS_AUTO mode the
 * dialog closes after either click. The setters write to views bound in onCreate, so they must be
 * called after the dialog is created, for example after show().
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lonn.core.R;
import com.lonn.core.utils.ResultCallback;

public class TitleMessageDialog extends Dialog implements View.OnClickListener {

	// Dialog的样式
	public static final int TITLE_AND_MESSAGE = 1; // 显示左右两个按钮及分割线
	/**
	 * Hides the left button and divider, leaving one button.
	 */
	public static final int MESSAGE_ONLY = 2; // 只显示右按钮

	// 关闭dialog
	public static final int DISMISS_AUTO = 0; // 自动关闭dialog

	private int type; // Dialog样式
	private ResultCallback<Boolean> callback = null; // 点击完成事件的接口
	private TextView titleView, messageView;
	private ScrollView middleScroll; // 显示内容的ScrollView
	private LinearLayout topLayout; // 标题的LinearLayout
	private Button leftButton, rightButton; // 左/右Button
	private View divider; // 分割线
	private int dismissMode; // 关闭dialog的模式

	/**
	 * Defaults to DISMISS_AUTO, so either button closes the dialog after calling back.
	 */
	public TitleMessageDialog(Context context, int type, ResultCallback<Boolean> callback) {
		super(context, R.style.dialog);
		this.type = type;
		this.callback = callback;
		this.dismissMode = DISMISS_AUTO;
	}

	public TitleMessageDialog(Context context, int type, ResultCallback<Boolean> callback, int dismissMode) {
		super(context, R.style.dialog);
		this.type = type;
		this.callback = callback;
		this.dismissMode = dismissMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lonn_dialog_titlemsg);
		bindViews(); // 绑定控件
		adjustWindowSize(); // 调整窗口尺寸
		applyType(); // 应用样式
		bindListeners(); // 绑定监听器
	}

	/**
	 * 设置窗口大小
	 */
	private void adjustWindowSize() {
		Window dialogWindow = getWindow();
		DisplayMetrics display = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(display);
		int screenHeight = display.heightPixels; // 屏幕高度（像素）
		int screenWidth = display.widthPixels; // 屏幕宽度（像素）
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Only the width is set; the height stays as the layout makes it. A 720 px wide screen
		// gives 648 px.
		p.width = (int) (screenWidth * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);
	}

	/**
	 * 绑定UI控件
	 */
	private void bindViews() {
		topLayout = (LinearLayout) findViewById(R.id.lonn_dialog_titlemsg_ll_top);
		// Padding is given in raw pixels, so its visual size depends on screen density.
		topLayout.setPadding(28, 38, 28, 38); // 设置标题布局的上下左右内边距，单位为px
		// The title and message stay hidden until setTitleAndMessage fills them.
		topLayout.setVisibility(View.GONE); // 默认隐藏

		middleScroll = (ScrollView) findViewById(R.id.lonn_dialog_titlemsg_sv_middle);
		middleScroll.setPadding(28, 38, 28, 38); // 设置显示内容主体的上下左右内边距，单位为px
		middleScroll.setVisibility(View.GONE); // 默认隐藏

		titleView = (TextView) findViewById(R.id.lonn_dialog_titlemsg_tv_title);
		messageView = (TextView) findViewById(R.id.lonn_dialog_titlemsg_tv_msg);

		leftButton = (Button) findViewById(R.id.lonn_dialog_titlemsg_bt_left);
		rightButton = (Button) findViewById(R.id.lonn_dialog_titlemsg_bt_right);

		divider = findViewById(R.id.lonn_dialog_titlemsg_iv_line);
	}

	/**
	 * dialog不同类型的样式处理
	 */
	private void applyType() {
		// Any other type value leaves the buttons and divider as the layout defines them.
		switch (type) {
		case TITLE_AND_MESSAGE:
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			break;
		case MESSAGE_ONLY:
			leftButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int childViewId = v.getId();
		if (childViewId == R.id.lonn_dialog_titlemsg_bt_left) { // 点击了左按钮
			// The callback runs before dismiss, so it sees the dialog still showing.
			callResult(false);
			if (dismissMode == DISMISS_AUTO) // 点击完左按钮后是否立即关闭dialog
				dismiss();
		} else if (childViewId == R.id.lonn_dialog_titlemsg_bt_right) { // 点击了右按钮
			callResult(true);
			if (dismissMode == DISMISS_AUTO)
				dismiss();
		}
	}

	/**
	 * 回调，通知观察者选择结果
	 */
	private void callResult(final boolean result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	/**
	 * 设置标题、内容提示框
	 */
	public void setTitleAndMessage(String title, String msg) {
		// 标题
		if (TextUtils.isEmpty(title)) {
			this.topLayout.setVisibility(View.GONE);
		} else {
			this.titleView.setText(title);
			this.topLayout.setVisibility(View.VISIBLE);
			// With a title shown, the message loses its top padding so it sits right under the
			// title.
			this.middleScroll.setPadding(28, 0, 28, 28);
		}

		// 内容
		if (TextUtils.isEmpty(msg)) {
			this.middleScroll.setVisibility(View.GONE);
		} else {
			this.messageView.setText(msg);
			this.middleScroll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左按钮文本
	 */
	public void setLeftText(String s_left) {
		// An empty label hides the left button, but the divider stays as applyType set it.
		if (TextUtils.isEmpty(s_left)) {
			this.leftButton.setVisibility(View.GONE);
		} else {
			this.leftButton.setText(s_left);
			this.leftButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右按钮文本
	 */
	public void setRightText(String s_right) {
		// An empty label hides the right button, so a MESSAGE_ONLY dialog would then show no
		// button.
		if (TextUtils.isEmpty(s_right)) {
			this.rightButton.setVisibility(View.GONE);
		} else {
			this.rightButton.setText(s_right);
			this.rightButton.setVisibility(View.VISIBLE);
		}
	}

	public void setRightTextColor(int color) {
		this.rightButton.setTextColor(color);
	}
}
