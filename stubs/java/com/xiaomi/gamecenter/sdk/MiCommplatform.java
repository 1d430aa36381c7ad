/*
 * Stand-in for MiCommplatform of Xiaomi's game SDK, a sign-in and billing service that no
 * registry serves. Each answer comes through its listener on the main thread:
 * login succeeds with a new account each call, the real-name check fails and a payment is
 * cancelled (unpaid), unless a test's own call sets another answer.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {

    private static final int PAY_CANCEL = -18004;

    private static MiCommplatform mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mLoginCode = 0;

    private boolean mRealNameVerified;

    private int mPayCode = PAY_CANCEL;

    public static synchronized MiCommplatform getInstance() {
        if (mInstance == null) {
            mInstance = new MiCommplatform();
        }
        return mInstance;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        // The code is read when miLogin is called, so a later setLoginCode, such as the reset in a
        // finally block, can't change an answer already posted.
        final int code = mLoginCode;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MiAccountInfo account = code == 0
                        ? new MiAccountInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString()) : null;
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void realNameVerify(Activity activity, final OnRealNameVerifyProcessListener listener) {
        final boolean verified = mRealNameVerified;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.closeProgress();
                if (verified) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Answers the one payment with the code a test set, then falls back to unpaid.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = mPayCode;
        mPayCode = PAY_CANCEL;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    /** For tests only. */
    public void setLoginCode(int code) {
        mLoginCode = code;
    }

    /** For tests only. */
    public void setRealNameVerified(boolean verified) {
        mRealNameVerified = verified;
    }

    /** For tests only: the answer to the next payment. */
    public void setPayCode(int code) {
        mPayCode = code;
    }
}
