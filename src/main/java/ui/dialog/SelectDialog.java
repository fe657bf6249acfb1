/*
 * Shows a single-choice dialog that lists SelectItem titles and reports the picked item's object
 * to a ResultCallback. onCreate runs in a fixed order: it sets the layout, binds views, sizes the
 * window, attaches listeners, then builds a SelectAdapter over the items. A tap with a callback
 * present passes the item's getObject value on and closes the dialog; Cancel closes it without
 * calling back.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import adapter.select.SelectAdapter;

import com.lonn.core.R;
import com.lonn.core.bean.SelectItem;
import com.lonn.core.utils.ResultCallback;

import java.util.List;

public class SelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private String title; // dialog的标题
	private List<SelectItem> items = null; // 下拉单选数据列表
	private SelectAdapter adapter = null; // 下拉单选数据列表的Adapter
	private ResultCallback callback;

	private TextView titleView;
	private Button cancelButton;
	private ListView listView;

	private int screenHeight;
	private int screenWidth;

	public SelectDialog(Context context, String title, List<SelectItem> items, ResultCallback callback) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.items = items;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载布局文件
		setContentView(R.layout.lonn_dialog_select);
		// Views must be bound first because the following steps use them.
		bindViews(); // 绑定控件
		adjustWindowSize(); // 调整窗口尺寸
		bindListeners(); // 绑定监听器
		loadData(); // 加载数据
	}

	/**
	 * 设置窗口大小
	 */
	private void adjustWindowSize() {
		Window dialogWindow = getWindow();
		DisplayMetrics display = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(display);

		// Stored in fields, though only this method reads them.
		screenHeight = display.heightPixels;
		screenWidth = display.widthPixels;

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// On a 1080 by 1920 screen this gives a dialog 960 px high and 972 px wide.
		p.height = (int)(screenHeight * 0.5); // 高度设置为屏幕的0.5
		p.width = (int)(screenWidth * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.lonn_dialog_select_tv_title);
		cancelButton = (Button) findViewById(R.id.lonn_dialog_select_bt_cancel);
		listView = (ListView) findViewById(R.id.lonn_dialog_select_lv_list);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
			titleView.setText("");
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		// A new adapter is built on each call, which fills its selection map from the items.
		adapter = new SelectAdapter(context);
		adapter.setItems(items);

		listView.setAdapter(adapter);
	}

	/**
	 * 按钮事件监听
	 */
	@Override
	public void onClick(View v) {
		int childViewId = v.getId();
		if (childViewId == R.id.lonn_dialog_select_bt_cancel) { // 点击了取消按钮
			dismiss();
		}
	}

	/**
	 * listView的选中事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a callback, taps do nothing and the dialog stays open.
		if (null != callback) {
			// Reads the item through the list's adapter, so the position maps to the SelectItem
			// the adapter holds.
			SelectItem selectedItem = (SelectItem) parent.getAdapter().getItem(position);
			callback.onResult(selectedItem.getObject()); // 回调，通知观察者选中事件
			dismiss();
		}
	}

}
