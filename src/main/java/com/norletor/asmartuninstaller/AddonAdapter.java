/*
 * Fills the list rows for AddonItem entries. getView reuses a recycled row or inflates
 * R.layout.appview through the owning activity's inflater, then copies the item's icon, label,
 * size and description into the row's four views. The adapter is given the same list it reads
 * from, so rows added to that list appear after notifyDataSetChanged.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Row adapter for add-ons: the icon, the label, then the size and the description.
 */
class AddonAdapter extends ArrayAdapter {

    final AppAddonView owner;

    private List items;

    public AddonAdapter(AppAddonView appAddonView, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.owner = appAddonView;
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
        // The position indexes the list shared with the activity. Size and description are stored
        // strings, so they are shown without any formatting.
        AddonItem item = (AddonItem)items.get(position);
        ((ImageView)v.findViewById(R.id.appIcon)).setImageDrawable(item.getIcon());
        ((TextView)v.findViewById(R.id.appName)).setText(item.getLabel());
        ((TextView)v.findViewById(R.id.appSize)).setText(item.getSize());
        ((TextView)v.findViewById(R.id.appInstall)).setText(item.getDesc());
        return v;
    }

}
