/*
 * Builds one permission row in code: an icon on the left, with a bold name and a smaller
 * description stacked to its right. The protection level picks both the icon and the name color.
 * Normal and unlisted levels get a dot and black text, dangerous gets a key bullet and red, and
 * the two signature levels get a key bullet and blue. RelativeLayout rules place the views by each
 * other's ids, so each id is assigned before any rule refers to it.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.pm.PermissionInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PermissionItemView extends RelativeLayout {
    /**
     * Per-instance counter that gives the icon, name and description ids 1, 2 and 3. These ids
     * only need to be unique within this layout for the RIGHT_OF and BELOW rules.
     */
    private int nextId = 1;

    public PermissionItemView(Context context, String name, String desc, int permissionType) {
        super(context);
        LayoutParams iconLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams nameLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins and padding are raw pixel values and are not scaled for screen density.
        iconLayout.setMargins(2, 2, 2, 2);
        iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ImageView iv = new ImageView(context);
        iv.setPadding(2, 1, 2, 1);
        iv.setId(nextId++);
        Drawable drawable = null;
        // Any protection value not listed falls through to the default dot icon.
        switch(permissionType) {
            case PermissionInfo.PROTECTION_NORMAL: {
                drawable = getResources().getDrawable(R.drawable.ic_text_dot);
                break;
            }
            case PermissionInfo.PROTECTION_DANGEROUS: {
                drawable = getResources().getDrawable(R.drawable.ic_bullet_key_permission);
                break;
            }
            case PermissionInfo.PROTECTION_SIGNATURE: {
                drawable = getResources().getDrawable(R.drawable.ic_bullet_key_permission);
                break;
            }
            case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM: {
                drawable = getResources().getDrawable(R.drawable.ic_bullet_key_permission);
                break;
            }
            default:
                drawable = getResources().getDrawable(R.drawable.ic_text_dot);
        }
        iv.setImageDrawable(drawable);
        addView(iv, iconLayout);

        // Places the name right of the icon using the id set above; that id has to be in place
        // before this rule is built.
        nameLayout.addRule(RelativeLayout.RIGHT_OF, iv.getId());
        nameLayout.setMargins(3, 2, 2, 0);

        TextView nv = new TextView(context);
        nv.setPadding(2, 1, 2, 1);
        nv.setId(nextId++);
        nv.setText(name);
        switch(permissionType) {
            case PermissionInfo.PROTECTION_NORMAL: {
                nv.setTextColor(getResources().getColor(R.color.black));
                break;
            }
            case PermissionInfo.PROTECTION_DANGEROUS: {
                nv.setTextColor(getResources().getColor(R.color.red));
                break;
            }
            case PermissionInfo.PROTECTION_SIGNATURE: {
                nv.setTextColor(getResources().getColor(R.color.blue));
                break;
            }
            case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM: {
                nv.setTextColor(getResources().getColor(R.color.blue));
                break;
            }
            default:
                nv.setTextColor(getResources().getColor(R.color.black));
        }
        nv.setTypeface(Typeface.DEFAULT_BOLD);
        // The one-argument setTextSize uses scaled pixels, so this is 14sp here and 12sp for the
        // description.
        nv.setTextSize(14);
        addView(nv, nameLayout);

        LayoutParams descLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        descLayout.addRule(RelativeLayout.RIGHT_OF, iv.getId());
        // Two rules put the description right of the icon and below the name; with the same left
        // margin as the name, its left edge lines up with the name's.
        descLayout.addRule(RelativeLayout.BELOW, nv.getId());
        descLayout.setMargins(3, 2, 2, 0);

        TextView dv = new TextView(context);
        dv.setPadding(2, 1, 2, 1);
        dv.setId(nextId++);
        dv.setText(desc);
        dv.setTextColor(getResources().getColor(R.color.title));
        dv.setTextSize(12);
        addView(dv, descLayout);
    }
}
