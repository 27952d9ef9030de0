package com.norletor.asmartuninstaller;

import android.app.AlertDialog;

/**
 * The dialogs of a clicked auto-start row. With root it asks to disable the enabled app's
 * auto-start or to enable the disabled one; without root it says root is needed.
 */
class AutoStartDialogs {

    final AppAutoStartsView owner;

    AutoStartDialogs(AppAutoStartsView autoStartsView) {
        this.owner = autoStartsView;
    }

    void show(int position) {
        AppInfo app = (AppInfo) owner.items.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setIcon(app.getIcon());
        builder.setTitle(app.getLabel());
        if (RootUtils.isRooted()) {
            builder.setMessage(app.getState() == AppAutoStartsView.STATE_ENABLED
                    ? R.string.autoStartDisableAsk : R.string.autoStartEnableAsk);
            builder.setPositiveButton(R.string.OkTxt, new ComponentToggleClickListener(this, position));
            builder.setNegativeButton(R.string.CancelTxt, new ConfirmCancelListener(this));
        } else {
            builder.setMessage(R.string.autoStartRootTxt);
            builder.setPositiveButton(R.string.rootPhone, new OpenAddonClickListener(this));
            builder.setNegativeButton(R.string.CancelTxt, new ReleaseCancelListener(this));
        }
        builder.show();
    }

}
