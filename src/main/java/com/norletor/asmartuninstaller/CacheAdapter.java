/*
 * Binds CacheEntry items to rows of the same appview layout the auto-start list uses, showing the
 * icon, the name, and the cache and data sizes formatted by AppUtils.formatSize.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class CacheAdapter extends ArrayAdapter {

    final AppCacheView owner;

    private List items;

    public CacheAdapter(AppCacheView appCacheView, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.owner = appCacheView;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates a new row only when no recycled view is passed in.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)owner.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.appview, null);
        }
        CacheEntry item = (CacheEntry)items.get(position);
        // A null entry returns the recycled row unchanged, still showing its previous contents.
        if (item != null) {
            ImageView iv = (ImageView)v.findViewById(R.id.appIcon);
            TextView itv = (TextView)v.findViewById(R.id.appName);
            TextView istv = (TextView)v.findViewById(R.id.appSize);
            TextView astv = (TextView)v.findViewById(R.id.appInstall);
            if (iv != null) {
                iv.setImageDrawable(item.getIcon());
            }
            // Equal weights give the cache and data columns half the spare width each. Unlike the
            // icon and name, these two views are not null-checked, so the layout must contain
            // appSize and appInstall.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 50.0f);
            istv.setLayoutParams(mParams);
            astv.setLayoutParams(mParams);
            if (itv != null) {
                itv.setText(item.getName());
            }
            // Each column reads as a label, a colon and a formatted size.
            istv.setText(owner.getResources().getString(R.string.cacheTxt) + ": " +
                    AppUtils.formatSize(item.getCacheSize()));
            astv.setText(owner.getResources().getString(R.string.dataTxt)+": "+
                    AppUtils.formatSize(item.getDataSize()));
        }
        return v;
    }

}
