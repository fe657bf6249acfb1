package ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lonn.core.R;

/**
 * Replaces the ProgressDialog look with a custom layout of an animated image and a text line.
 * onCreate binds both views, starts the animation and makes the dialog non-cancelable, so only
 * code can close it.
 */
public class WaitingDialog extends ProgressDialog {
	private ImageView loadingImage;
	private TextView messageText;

	public WaitingDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lonn_dialog_waiting);
		bindViews();
		configure();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		messageText = (TextView) findViewById(R.id.lonn_dialog_waiting_tv_loading);
		loadingImage = (ImageView) findViewById(R.id.lonn_dialog_waiting_iv_loading);
	}

	/**
	 * 预配置（启动加载动画，并设为不可取消）
	 */
	private void configure() {
		startAnimation();
		// Back presses no longer close the dialog; the caller must dismiss it.
		setCancelable(false);
	}

	private void startAnimation() {
		// The image's background must be an AnimationDrawable in the layout, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
		animationDrawable.start();
	}

	@Override
	public void setMessage(CharSequence message) {
		// Writes straight to the bound text view, so it only works after onCreate has run; before
		// then messageText is still null.
		messageText.setText(message);
	}
}
