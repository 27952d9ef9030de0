/*
 * Turns the result codes sent by ForgotPwdRequest into toasts on AppLockerForgotPwd after hiding
 * its progress spinner: 0 success, 2 reset error, 3 transmission error, 4 internal error, and 1,
 * an empty reply, shows nothing.
 */
package com.norletor.applocker;

import android.os.Handler;
import android.os.Message;

import com.norletor.asmartuninstaller.AppUtils;
import com.norletor.asmartuninstaller.R;

class ForgotPwdHandler extends Handler
{
    final AppLockerForgotPwd activity;

    ForgotPwdHandler(AppLockerForgotPwd ac)
    {
        activity = ac;
    }

    public void handleMessage(Message msg)
    {
        activity.setSupportProgressBarIndeterminateVisibility(false);
        switch (msg.what)
        {
            case 0:
                AppUtils.showToast(activity, activity.getResources().getString(R.string.pwdResetSuccess));
                break;

            case 4:
                AppUtils.showToast(activity, activity.getResources().getString(R.string.internalError));
                break;

            case 3:
                AppUtils.showToast(activity, activity.getResources().getString(R.string.transmissionError));
                break;

            case 2:
                // attemptCount is the r value ForgotPwdRequest stored before sending 2; 999 picks
                // a different message.
                if (activity.attemptCount == 999)
                    AppUtils.showToast(activity, activity.getResources().getString(R.string.toDoTxt));
                else
                    AppUtils.showToast(activity, activity.getResources().getString(R.string.pwdResetError));
                break;

            case 1:
                break;
        }
        // Drops any queued copies of the same code so one result yields one toast.
        removeMessages(msg.what);
    }
}
