/*
 * Builds one task_row_view row for each ScoreItem in the list. It reuses a row the list hands back
 * when it can, and fills it from the item, the owner's package manager and its strings.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Row adapter for running tasks: the icon, the name, then the memory and the CPU share.
 */
class TaskAdapter extends ArrayAdapter {

    final AppTaskView owner;

    /**
     * This is the list passed to the constructor, and getView reads it by position.
     */
    private List items;

    public TaskAdapter(AppTaskView appTaskView, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.owner = appTaskView;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new row is inflated only when the list has none to recycle.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)owner.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.task_row_view, null);
        }
        // Every field below is set on each call, because a recycled row still shows the previous
        // row's values. The CPU line keeps one decimal, so 3.456 shows as "CPU: 3.5%".
        ScoreItem item = (ScoreItem)items.get(position);
        // A package that is not installed throws NameNotFoundException, and the row then falls
        // back to the app's own icon.
        try {
            ((ImageView)v.findViewById(R.id.appIcon)).setImageDrawable(
                    owner.packageManager.getApplicationIcon(item.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            ((ImageView)v.findViewById(R.id.appIcon)).setImageResource(R.drawable.icon);
        }
        ((TextView)v.findViewById(R.id.appName)).setText(item.getAppName());
        ((TextView)v.findViewById(R.id.appSize)).setText(owner.getString(R.string.memTxt) + ": "
                + AppUtils.formatSize(item.getMemorySize()));
        ((TextView)v.findViewById(R.id.appInstall)).setText("CPU: "
                + new DecimalFormat("0.0").format(item.getCpuUsage()) + "%");
        return v;
    }

}
