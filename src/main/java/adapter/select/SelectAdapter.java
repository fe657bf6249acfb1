/*
 * Shows a list of SelectItem titles, each row with a checkbox. setItems stores the list, copies
 * every item's selected flag into selectedMap by position and fetches the LayoutInflater, so it
 * must run before the adapter is attached to a list. getView then reuses rows through a tagged
 * ViewHolder and sets each checkbox from that map.
 */
package adapter.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lonn.core.R;
import com.lonn.core.bean.SelectItem;

import java.util.HashMap;
import java.util.List;

public class SelectAdapter extends BaseAdapter {

	/**
	 * Caches the row's title and checkbox views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView title;
		public CheckBox checkBox;
	}

	private Context context;
	private LayoutInflater inflater;
	private List<SelectItem> items;

	/**
	 * Each SelectAdapter has its own map, which each setItems call replaces. Keys are list
	 * positions, not item identities.
	 */
	public HashMap<Integer, Boolean> selectedMap; // 保存多选checkbox选中状态

	public SelectAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Builds a fresh map on every call: for three items it holds keys 0, 1 and 2, each mapped to
	 * that item's isSelected value.
	 */
	private void initSelection() {
		selectedMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < items.size(); i++) {
			selectedMap.put(i, items.get(i).isSelected());
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates with a null parent, so the row is created without layout parameters from
			// the list.
			convertView = inflater.inflate(R.layout.lonn_adapter_select, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.adapter_select_text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.adapter_select_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SelectItem item = items.get(position);
		// A null entry still gets a row, with blank text, so a recycled row never keeps an old
		// title.
		if (item != null) {
			holder.title.setText(item.getTitle());
		} else {
			holder.title.setText("");
		}

		// Reads the checked state from the position map, not from the item.
		holder.checkBox.setChecked(selectedMap.get(position));
		return convertView;
	}

	public void setItems(List<SelectItem> list) {
		this.items = list;
		initSelection();

		// The inflater is obtained here rather than in the constructor, which is why getView
		// depends on setItems having run first.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
