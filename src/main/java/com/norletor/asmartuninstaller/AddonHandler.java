package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the add-on list for each message of AddonListLoader. A message that finds the list
 * still empty is the loader's failure, so the network is reported unreachable.
 */
class AddonHandler extends Handler {

    final AppAddonView owner;

    AddonHandler(AppAddonView appAddonView) {
        this.owner = appAddonView;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.setSupportProgressBarIndeterminateVisibility(false);
        if (owner.addonList.isEmpty()) {
            AppUtils.showToast(owner, owner.getResources().getString(R.string.networkUnreachableTxt));
        }
        owner.adapter.notifyDataSetChanged();
    }

}
