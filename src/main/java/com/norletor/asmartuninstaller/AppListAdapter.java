package com.norletor.asmartuninstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Row adapter for the main screen: the icon, the name with a mark when the app is locked, then
 * the size and the install date.
 */
class AppListAdapter extends ArrayAdapter {

    final asmartuninstaller owner;

    private List items;

    public AppListAdapter(asmartuninstaller asu, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.owner = asu;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)owner.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.appview, null);
        }
        AppInfo item = (AppInfo)items.get(position);
        ((ImageView)v.findViewById(R.id.appIcon)).setImageDrawable(item.getIcon());
        // A locked app has its autoStartEnabled flag set.
        ((TextView)v.findViewById(R.id.appName)).setText(item.isAutoStartEnabled()
                ? item.getLabel() + " " + owner.getString(R.string.lockedMark) : item.getLabel());
        ((TextView)v.findViewById(R.id.appSize)).setText(AppUtils.formatSize(item.getSize()));
        ((TextView)v.findViewById(R.id.appInstall)).setText(
                DateFormat.getDateInstance().format(new Date(item.getModifiedTime())));
        return v;
    }

}
