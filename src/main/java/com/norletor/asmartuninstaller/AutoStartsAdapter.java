/*
 * Binds the AppInfo entries from the auto-start scan to rows of the appview layout in
 * AppAutoStartsView. Each row shows the icon, the label with the APK size, the file's modified
 * time and a status text. System apps get red labels, and disabled entries are struck through.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

class AutoStartsAdapter extends ArrayAdapter {

    final AppAutoStartsView owner;

    /**
     * The same list object that was passed to the superclass, so getView reads the adapter's own
     * data.
     */
    private List items;

    public AutoStartsAdapter(AppAutoStartsView autoStartsView, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.owner = autoStartsView;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are recycled and a non-null convertView is reused, so every paint flag, color and
        // text below is set in both directions; otherwise a stale value from an earlier row would
        // show.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)owner.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.appview, null);
        }
        AppInfo item = (AppInfo)items.get(position);
        // A null entry leaves the recycled row as it was.
        if (item != null) {
            ImageView iv = (ImageView)v.findViewById(R.id.appIcon);
            TextView itv = (TextView)v.findViewById(R.id.appName);
            TextView istv = (TextView)v.findViewById(R.id.appSize);
            TextView astv = (TextView)v.findViewById(R.id.appInstall);
            // Both the date and the status views get weight 50, so they share the row's spare
            // width evenly.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 50.0f);
            istv.setLayoutParams(mParams);
            astv.setLayoutParams(mParams);
            if (iv != null) {
                iv.setImageDrawable(item.getIcon());
            }
            if (itv != null) {
                // 1 is the system-app value set by AutoStartScanTask.
                if (item.getFlags() == 1) {
                    itv.setTextColor(owner.getResources().getColor(R.color.red));
                }
                else {
                    // Non-system labels follow the theme: Theme_Sherlock gets the dark-theme text
                    // color, and any other themeId gets the light one.
                    boolean darkTheme = owner.themeId == R.style.Theme_Sherlock;
                    int tcolor = darkTheme?owner.getResources().getColor(R.color.textview_holo_dark):owner
                            .getResources().getColor(R.color.textview_holo_light);
                    itv.setTextColor(tcolor);
                }
                if (item.getState() == AppAutoStartsView.STATE_DISABLED) {
                    // The strike-through bit is OR-ed in here and masked out in the else branch,
                    // so the row's other paint flags are kept.
                    itv.setPaintFlags(itv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    itv.setText(item.getLabel() + " (" + AppUtils.formatSize(item.getSize()) + ")");
                }
                else {
                    itv.setPaintFlags(itv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    itv.setText(item.getLabel() + " (" + AppUtils.formatSize(item.getSize()) + ")");
                }
            }
            // Shows the APK's last-modified millis in the default locale; a value of 0 shows the
            // epoch.
            istv.setText(new Date(item.getModifiedTime()).toLocaleString());
            // A disabled entry always shows the disabled text. An enabled entry shows the boot
            // text when isAutoStartEnabled is true and the network text otherwise.
            if (item.getState() == AppAutoStartsView.STATE_DISABLED) {
                astv.setText(owner.getResources().getString(R.string.autoStartsDisabled));
            }
            else {
                if (item.isAutoStartEnabled()) {
                    astv.setText(owner.getResources().getString(R.string.autoStartsEnabled));
                }
                else {
                    astv.setText(owner.getResources().getString(R.string.autoStartNetwork));
                }
            }
        }
        return v;
    }

}
