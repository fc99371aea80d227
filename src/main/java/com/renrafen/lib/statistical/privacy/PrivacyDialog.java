/*
 * Shows a consent dialog with a title, a description and agree and refuse actions, and writes the
 * user's answer into StatisticalLibPreference. In GDPR mode it shows the text description layout.
 * Otherwise it hides that layout and loads a bundled HTML privacy policy into a WebView. While
 * being built, it may store a refusal by default, so that closing the dialog without an answer
 * counts as a refusal. Each button overwrites the flag and then dismisses.
 */
package com.renrafen.lib.statistical.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrafen.lib.statistical.R;
import com.renrafen.lib.statistical.StatisticalLibPreference;

public class PrivacyDialog extends Dialog {


    /**
     * Kept for the preference writes made later in the click handlers.
     */
    private Context context;
    /**
     * Only the constructor that takes a theme changes this, so the other two constructors always
     * build the GDPR variant.
     */
    private boolean isGDPR = true;

    public PrivacyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PrivacyDialog(@NonNull Context context, int themeResId, boolean isGDPR) {
        super(context, themeResId);
        this.context = context;
        this.isGDPR = isGDPR;
        init();
    }

    protected PrivacyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    /**
     * Reads isGDPR, which is why each constructor assigns its fields before calling this method.
     */
    private void init() {
        setContentView(R.layout.layout_privacy_dialog);
        TextView actionNo = findViewById(R.id.privacy_dialog_action_no);
        WebView descWeb = findViewById(R.id.privacy_dialog_desc_web);
        TextView title = findViewById(R.id.privacy_dialog_title);
        if (isGDPR) {
            title.setText(R.string.gdpr_dialog_title);
            findViewById(R.id.privacy_dialog_desc_tv_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.privacy_dialog_desc_web_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.privacy_dialog_desc_tv_layout).setVisibility(View.GONE);
            findViewById(R.id.privacy_dialog_desc_web_layout).setVisibility(View.VISIBLE);
            descWeb.loadUrl("file:///android_asset/" + "privacy_policy.html");
            title.setText(R.string.privacy_policy_dialog_title);
        }

        // 下滑线
        actionNo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 默认设置为未授权收集数据;如果还没弹过GDPR弹框或者不是GDPR弹框的Case
        if (!StatisticalLibPreference.hasShowedGDPRDialog(context) || !isGDPR) {
            // A GDPR dialog that was shown before keeps its stored answer, so closing it without a
            // tap keeps the earlier choice.
            StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(context, true);
        }

        // 点击不同意
        actionNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(context, true);
                // The flag is written before dismiss, so a dismiss listener that reads the
                // preference sees the new answer.
                dismiss();
            }
        });

        //点击同意
        findViewById(R.id.bg_privacy_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the refuse action: the answer is stored first, then dismiss runs
                // any dismiss listener.
                StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(context, false);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

}
