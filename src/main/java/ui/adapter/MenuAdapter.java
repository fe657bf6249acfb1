/*
 * Shows menu entries as rows with a title and an icon. The list is kept as passed in, and getView
 * reuses rows through a tagged ViewHolder, then sets the title and loads the icon for each
 * position.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitec.crm.R;
import com.cyvitec.crm.bean.Menu;

import image.ImageLoader;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so changes made to this list by its owner appear after
     * notifyDataSetChanged.
     */
    private List<Menu> menus;

    /**
     * Caches the title and icon views of a row so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView title;
        public ImageView icon;
    }

    public MenuAdapter(Context context, List<Menu> data) {
        this.context = context;
        this.menus = data;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Casts the context to Activity to reach its inflater, so the adapter must be built
            // with an Activity; any other Context throws ClassCastException here.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_menu, null);
            holder = new ViewHolder();

           holder.title = (TextView) convertView.findViewById(R.id.adapter_menu_tv_title);
           holder.icon = (ImageView) convertView.findViewById(R.id.adapter_menu_iv_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Menu menu = menus.get(position);
        holder.title.setText(menu.getMenuName());
        // The icon is loaded on every bind, so a recycled row gets the icon of its new position.
        ImageLoader.load(context, holder.icon, menu.getMenuIcon());

        return convertView;
    }
}
