/*
 * Runs AppCacheView's UI-side steps for three message codes. Code 1 updates the loading counter
 * and adds one loaded CacheEntry. Code 2 reports the freed size and resets the release. Code 3
 * moves on to the next release step.
 */
package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

class CacheHandler extends Handler {

    final AppCacheView owner;

    CacheHandler(AppCacheView appCacheView) {
        this.owner = appCacheView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:{
                if (owner.statusText != null) {
                    // The counter shows loadedCount over the size of owner.entries, such as 3/10,
                    // and is built before addEntry runs.
                    String text = owner.getResources().getString(R.string.loadingCache) + " "+owner.loadedCount
                            + "/"+owner.entries.size();
                    owner.statusText.setText(text);
                }
                CacheEntry entry = (CacheEntry)msg.obj;
                owner.addEntry(entry);
            }
            break;
            case 2:{
                // Drops any other pending code-2 messages, so the result is reported once.
                removeMessages(2);
                if (owner.releasedSize > 0) {
                    String str = owner.getResources().getString(R.string.releaseStartTxt);
                    str += " " + AppUtils.formatSize(owner.releasedSize);
                    str += " " +owner.getResources().getString(R.string.releaseEndTxt);
                    owner.showMessage(str);
                }
                // Reset even when nothing was freed, so the next release counts from zero.
                owner.releasedSize = 0;
                owner.resetRelease();
            }
            break;
            case 3:{
                // Clears queued code-3 messages first, so a burst of them leads to a single
                // releaseNext call.
                removeMessages(3);
                owner.releaseNext();
            }
            default:
            break;
        }
    }

}
