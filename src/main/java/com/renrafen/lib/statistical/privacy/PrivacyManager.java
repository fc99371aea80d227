/*
 * Decides whether to show a consent dialog and which one, keeps track of whether the user is in
 * the EEA, and reports every outcome to the caller as an IDialogDismissedStatus code. The EEA
 * state lives in StatisticalLibPreference as an int. Here 1 means EEA and 2 means not; with 0,
 * isEEAUser falls back to the device locale. showPrivacyDialog chooses between a locale check on
 * the first run, an online lookup through GDPRHelper, or no dialog. showDialog builds a
 * PrivacyDialog. When it is dismissed, it records that the dialog was shown, stops all statistics
 * through StatisticalManager if the user refused, and tells the listener. The class is a lazily
 * created singleton.
 */
package com.renrafen.lib.statistical.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IntDef;

import com.renrafen.lib.statistical.R;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;
import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.GDPRHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Desc:负责Tool类和Dialog对外接口；
 * Desc:注意：PrivacyDialog内部是针对单例模式下"StatisticalLibPreference"设置项目进行的判断
 * <p>
 */
public class PrivacyManager {
    // gdpr地区列表
    private static final String EEA_LIST = "AT,BE,BG,CY,HR,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT," +
            "NL,PL,PT,RO,SK,SI,ES,SE,CH,GB,IS,LI,NO";
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile PrivacyManager mInstance;
    /**
     * Only stored and returned through the setter and getter; nothing in this class calls it.
     */
    private IPrivacyPermissionChangeListener listener;

    public static PrivacyManager getInstance() {
        if (mInstance == null) {
            synchronized (PrivacyManager.class) {
                if (mInstance == null) {
                    mInstance = new PrivacyManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Desc:外界调用只需要在调用这个方法即可
     * <p>
     */
    public void showPrivacyDialog(final Activity activity, final IPrivacyDialogListener listener, boolean isFirstTimeCheck) {
        // First run, before any privacy dialog: the stored EEA state, or failing that the locale,
        // picks the GDPR dialog over the privacy policy dialog.
        if (isFirstTimeCheck && !StatisticalLibPreference.hasShowedPrivacyDialog(activity)) {
            if (isEEAUser(activity)) {
                StatisticalLibPreference.setIsEEAUser(activity, 1);
                showGDPRDialogNow(activity, listener);
            } else {
                showPrivacyDialogNow(activity, listener);
            }
        } else if (!StatisticalLibPreference.notEEAUser(activity) && !StatisticalLibPreference.hasShowedGDPRDialog(activity)) {
            GDPRHelper.requestConsentInfo(activity, true, new ConsentInfoUpdateListener() {
                @Override
                public void onRequestSuccess(ConsentInfoStatus status) {
                    if (status == ConsentInfoStatus.EEA) {
                        StatisticalLibPreference.setIsEEAUser(activity, 1);
                        showGDPRDialogNow(activity, listener);
                    } else {
                        StatisticalLibPreference.setIsEEAUser(activity, 2);
                        if (listener != null) {
                            listener.onDismissed(IDialogDismissedStatus.NOT_SHOWING_DIALOG);
                        }
                    }
                }

                @Override
                public void onRequestFail() {
                    if (listener != null) {
                        listener.onDismissed(IDialogDismissedStatus.NOT_SHOWING_DIALOG);
                    }
                }
            });
        } else {
            // With the dialog paths and the online callbacks, this makes each path report back to
            // a non-null listener.
            if (listener != null) {
                listener.onDismissed(IDialogDismissedStatus.NOT_SHOWING_DIALOG);
            }
        }
    }

    /**
     * Desc:外界调用只需要在调用这个方法来主动判断是否是GDPR的用户
     * <p>
     */
    public void checkEEAUserOnline(final Context context, final IEEAUserListener listener) {
        // listener must not be null. It hears the status before the state is stored, so reading
        // getIsEEAUser inside onRequestSuccess still returns the old value. A failure stores
        // nothing.
        GDPRHelper.requestConsentInfo(context, true, new ConsentInfoUpdateListener() {
            @Override
            public void onRequestSuccess(ConsentInfoStatus status) {
                listener.onRequestSuccess(status);
                if (status == ConsentInfoStatus.EEA) {
                    StatisticalLibPreference.setIsEEAUser(context, 1);
                } else {
                    StatisticalLibPreference.setIsEEAUser(context, 2);
                }
            }

            @Override
            public void onRequestFail() {
                listener.onRequestFail();
            }
        });
    }

    /**
     * Skips the first-run and EEA checks and shows the GDPR variant at once.
     */
    public void showGDPRDialogNow(final Activity activity, final PrivacyManager.IPrivacyDialogListener listener) {
        showDialog(activity, listener, true);
    }

    /**
     * Skips the same checks and shows the privacy policy variant.
     */
    public void showPrivacyDialogNow(final Activity activity, final PrivacyManager.IPrivacyDialogListener listener) {
        showDialog(activity, listener, false);
    }

    /**
     * Desc:返回是否同意了或者不同意了授权的收集
     *
     */
    public boolean isUserRefusedAuthorizeDataCollection(Context context) {
        return StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(context);
    }

    public boolean hasShowedGDPRDialog(Context context) {
        return StatisticalLibPreference.hasShowedGDPRDialog(context);
    }

    /**
     * With state 0, the device locale country is matched against EEA_LIST. A match is stored as 1.
     * A miss, or a locale with no country, stores nothing, so the locale is checked again next
     * time and the online check can still decide.
     */
    public boolean isEEAUser(Context context) {
        int eeaState = StatisticalLibPreference.getIsEEAUser(context);
        if (eeaState == 0) {
            String currentCountry = Locale.getDefault().getCountry();
            if (!currentCountry.isEmpty() && EEA_LIST.contains(currentCountry)) {
                StatisticalLibPreference.setIsEEAUser(context, 1);
                return true;
            }
        } else if (eeaState == 1) {
            return true;
        }
        // Any other stored state, such as 2, gives false.
        return false;
    }

    public void setPrivacyPermissionChangeListener(IPrivacyPermissionChangeListener listener) {
        this.listener = listener;
    }

    public IPrivacyPermissionChangeListener getPrivacyPermissionChangeListener() {
        return listener;
    }

    private void showDialog(final Activity activity, final IPrivacyDialogListener listener, final boolean isGDPR) {
        // A finishing activity gets no dialog, and the listener receives NOT_SHOWING_DIALOG
        // instead.
        if (!activity.isFinishing()) {
            PrivacyDialog dialog = new PrivacyDialog(activity, R.style.gdpr_dialog_style, isGDPR);
            // Only outside taps are blocked; the back key can still cancel the dialog. That also
            // reaches the dismiss listener, which then sees whatever refusal flag PrivacyDialog
            // last stored.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (isGDPR) {
                        // The shown flags are written before the answer is checked, so the
                        // first-run branch does not offer a dialog again, whatever the user chose.
                        StatisticalLibPreference.setHasShowedGDPRDialog(activity);
                    }
                    StatisticalLibPreference.setHasShowedPrivacyDialog(activity);

                    // 如果用户勾选了不同意，关闭所有的统计
                    if (StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(activity)) {
                        // Stops all statistics before the listener is told, so the listener runs
                        // with collection already stopped.
                        StatisticalManager.getInstance().stopAllEvent(activity);
                        if (listener != null) {
                            if (isGDPR) {
                                listener.onDismissed(IDialogDismissedStatus.USER_REFUSED_GDPR);
                            } else {
                                listener.onDismissed(IDialogDismissedStatus.USER_REFUSED_PRIVACY_POLICY);
                            }
                        }
                    } else {
                        if (listener != null) {
                            if (isGDPR) {
                                listener.onDismissed(IDialogDismissedStatus.USER_AGREES_GDPR);
                            } else {
                                listener.onDismissed(IDialogDismissedStatus.USER_AGREES_PRIVACY_POLICY);
                            }
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onDismissed(IDialogDismissedStatus.NOT_SHOWING_DIALOG);
            }
        }
    }


    /**
     * Receives one of the IDialogDismissedStatus values for each request that reaches a dialog or
     * one of the no-dialog paths.
     */
    public interface IPrivacyDialogListener {
        void onDismissed(@IDialogDismissedStatus int dismissedStatus);
    }

    /**
     * Gets the raw consent status from checkEEAUserOnline, or a failure with nothing stored.
     */
    public interface IEEAUserListener {
        void onRequestSuccess(ConsentInfoStatus status);

        void onRequestFail();
    }

    public interface IPrivacyPermissionChangeListener {
        void onChange();
    }

    /**
     * Desc:弹框有四种结果：四种弹框场景=1）GPDR同意/2）GPDR不同意/3）隐私条款同意/4）隐私条款不同意
     * <p>
     */
    @IntDef({IDialogDismissedStatus.NOT_SHOWING_DIALOG,
            IDialogDismissedStatus.USER_REFUSED_GDPR,
            IDialogDismissedStatus.USER_AGREES_GDPR,
            IDialogDismissedStatus.USER_REFUSED_PRIVACY_POLICY,
            IDialogDismissedStatus.USER_AGREES_PRIVACY_POLICY,})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IDialogDismissedStatus {
        // Values run from 1 to 5. With SOURCE retention, the annotation only guides compile-time
        // checks, and plain ints reach the listener at run time.
        int NOT_SHOWING_DIALOG = 1;
        int USER_REFUSED_GDPR = 2;
        int USER_AGREES_GDPR = 3;
        int USER_REFUSED_PRIVACY_POLICY = 4;
        int USER_AGREES_PRIVACY_POLICY = 5;
    }

}
