/*
 * Shows a two-column grid of keyboard themes, with a header that offers to apply this theme in the
 * keyboard app or to install that app, and a footer that shows load state. onCreate builds the
 * list, counts the launch, requests the first page and shows the privacy dialog; dismissing that
 * dialog requests a full-screen ad, and the loading cover stays up until the ad shows, fails or
 * closes. Pages are fetched by start index and size, and installed themes are filtered out before
 * they are shown. When scrolling stops with the footer in view, the next page is fetched. onResume
 * checks again whether the keyboard app resolves and rewires the header button to match.
 */
package com.renrafen.keyboardlib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.keyboardlib.R;
import com.renrafen.keyboardlib.adapter.SkinStoreRvAdapter;
import com.renrafen.keyboardlib.bean.ThemeStoreItem;
import com.renrafen.keyboardlib.net.StoreDataRequest;
import com.renrafen.keyboardlib.parser.IParseThemeDataCallback;
import com.renrafen.keyboardlib.parser.JsonParser;
import com.renrafen.keyboardlib.preference.AdPreference;
import com.renrafen.keyboardlib.preference.Preference;
import com.renrafen.keyboardlib.util.AdTipsUtils;
import com.renrafen.keyboardlib.util.BlurBitmapUtil;
import com.renrafen.lib.appuser.AppUseInfo;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.net.IHttpStrListener;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.renrafen.lib.tools.ToolUtils;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.amberweather.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Number of grid columns; also the divisor used to size the next page after installed themes
     * are removed.
     */
    private final int RV_SPAN_COUNT = 2;
    private final int THEME_DATA_NUM_OF_ONE_PAGE = 20;
    /**
     * Start index of the next page; it advances by the size that was requested, not by how many
     * items were shown.
     */
    private int mThemeDataStartIndex = 0;
    /**
     * Extra items added to the next request; each filtered page replaces this value rather than
     * adding to it.
     */
    private int mLoadOnePageOffset = 0;
    /**
     * Set once an empty page arrives; after that the scroll listener stops tracking position and
     * stops requesting.
     */
    private boolean mNoMoreSkin = false;
    /**
     * Allows only one page request at a time; cleared on parse success, parse error and network
     * failure.
     */
    private boolean requesting = false;
    private Activity mContext;
    private RecyclerView mRvStore;
    private ImageView mIvBlurBackground;
    private SkinStoreRvAdapter mSkinStoreRvAdapter;
    private GridLayoutManager mRvGridLayoutManager;
    private TextView mTvLoadState;
    private ProgressBar mPbFooter;
    private View mLoadingLayout;
    /**
     * Created together with the activity; it posts the failure footer update and the delayed hide
     * of the loading cover.
     */
    private Handler mHandler = new Handler();
    private static final String DOWNLOAD_MAIN_APP_CAMPAIGN = "main_page";

    private static final String APP_ID = "com.kiwikeyboard.emoji.theme.sticker";
    private static final String KEY_BOARD_MAIN_ACTIVITY_CLS =
            "com.melon.android.keyboard.ui.KeyboardMainActivity";
    private static final String THEME_ID = "theme_id";
    private static final String SHOW_KEYBOARD = "show_keyboard";
    private static final String KEYBOARD_ACTION = "com.melon.android.keyboard.ui.keyboardMain";
    /**
     * Whether the keyboard app's main action resolves; set in event() and again in every onResume,
     * and read by checkActionBtnState.
     */
    private boolean hasInstallMainApp = false;
    private ImageView mIvThemeImg;
    private TextView mTvActionBtn;
    private ImageView mGdprRecheckBtn;
    private TextView mTvDes;

    private TextView mAdTipsAction;
    private RelativeLayout mAdTipsLayout;
    private TextView mAdTipsLayoutCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initStatusBar();
        // initView must run before loadThemeData, because loadThemeData writes to the footer views
        // and the adapter that initView creates.
        setContentView(R.layout.activity_main);

        initView();
        recordOpenCount();
        loadThemeData();
        // The ad is requested only after this dialog is dismissed, whatever the dismissed status;
        // this call passes true as its last argument, while the calls after the ad ends pass
        // false.
        PrivacyManager.getInstance().showPrivacyDialog(this, new PrivacyManager.IPrivacyDialogListener() {
            @Override
            public void onDismissed(int dismissedStatus) {
                loadFullScreenAd();
            }
        }, true);

        event();
    }

    /**
     * initStoreRv creates the adapter and reads its header and footer views; initBg is independent
     * of it.
     */
    private void initView() {
        mLoadingLayout = findViewById(R.id.ll_open_loading_layout);
        initStoreRv();
        initBg();
    }

    /**
     * 加载开屏广告
     */
    private void loadFullScreenAd() {
        String placementId;
        // The placement is chosen from the stored referrer: a referrer containing "organic" gets
        // the organic open placement, and any other gets the regular one.
        if (Preference.getReferrer(mContext).contains("organic")) {
            placementId = getString(R.string.amber_ad_placement_id_open_organic);
        } else {
            placementId = getString(R.string.amber_ad_placement_id_open);
        }
        new AmberInterstitialManager(mContext, getString(R.string.amber_ad_app_id), placementId, new AmberInterstitialAdListener() {
            @Override
            public void onError(String message) {
                // On failure the cover is removed at once and the privacy dialog is shown again,
                // this time with false as its flag.
                mLoadingLayout.setVisibility(View.GONE);
                PrivacyManager.getInstance().showPrivacyDialog(MainActivity.this, new PrivacyManager.IPrivacyDialogListener() {
                    @Override
                    public void onDismissed(int dismissedStatus) {

                    }
                }, false);
            }

            @Override
            public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
                // A null ad does nothing here, so the loading cover stays visible.
                if (null != amberInterstitialAd) {
                    amberInterstitialAd.showAd();
                    // 延迟 200ms 隐藏 Loading 布局
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingLayout.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }

            @Override
            public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
                // Closing the ad follows the same path as an error: hide the cover, then show the
                // privacy dialog with false.
                mLoadingLayout.setVisibility(View.GONE);
                PrivacyManager.getInstance().showPrivacyDialog(MainActivity.this, new PrivacyManager.IPrivacyDialogListener() {
                    @Override
                    public void onDismissed(int dismissedStatus) {

                    }
                }, false);
            }

            @Override
            public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {

            }

            @Override
            public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {

            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {

            }
        }).requestAd();
    }

    private void loadThemeData() {
        // A call made while a request is running, for example from repeated scroll-idle events, is
        // dropped.
        if (requesting) return;
        rvFooterText(getString(R.string.loading), true);
        requesting = true;
        // The request size is the base page plus the last filtering remainder, e.g. 20 + 1 = 21;
        // it is final so the callback can advance the start index by exactly this amount.
        final int numOfOnePage = THEME_DATA_NUM_OF_ONE_PAGE + mLoadOnePageOffset;
        StoreDataRequest.requestThemeData(mContext, mThemeDataStartIndex, numOfOnePage, new IHttpStrListener() {
            @Override
            public void onSuccess(Context context, int requestCode, int responseCode, String response) {
                JsonParser.parseThemeData(response, new IParseThemeDataCallback() {
                    @Override
                    public void onSuccess(List<ThemeStoreItem> list) {
                        // An empty page marks the end: the footer says no more and the spinner
                        // hides, but the empty list is still passed on and the start index still
                        // advances.
                        if (list.size() == 0) {
                            mNoMoreSkin = true;
                            rvFooterText(getString(R.string.no_more), false);
                        }
                        // Filtering must happen before addDataList, so installed themes never
                        // reach the adapter; it also sets the offset for the next request.
                        checkInstalledApp(list);
                        mSkinStoreRvAdapter.addDataList(list);
                        // The index moves by the requested count even when items were removed, so
                        // removed themes are not fetched again.
                        mThemeDataStartIndex += numOfOnePage;
                        requesting = false;
                    }

                    @Override
                    public void onError() {
                        // On a parse error the start index is left unchanged, so the next scroll
                        // to the footer asks for the same page again.
                        rvFooterText(getString(R.string.load_failed), false);
                        requesting = false;
                    }
                });
            }

            @Override
            public void onFail(Context context, int requestCode, int responseCode, String response) {
                // The footer text is posted through mHandler, while requesting is cleared right
                // away without waiting for that post to run.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rvFooterText(getString(R.string.load_failed), false);
                    }
                });
                requesting = false;
            }


            @Override
            public void onFinal(Context context, int requestCode) {
            }
        });
    }

    /**
     * The text stays visible in both cases; show only toggles the progress spinner.
     */
    private void rvFooterText(String str, boolean show) {
        mTvLoadState.setText(str);
        if (!show) {
            mPbFooter.setVisibility(View.GONE);
        } else {
            mPbFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 移除列表中已安装的主题，并根据移除数量调整下一页的请求数量
     */
    private void checkInstalledApp(List<ThemeStoreItem> list) {
        int removeOffsets = 0;
        int i = 0;
        // i is not advanced after a removal, because the next item shifts into slot i.
        while (i < list.size()) {
            ThemeStoreItem themeStoreItem = list.get(i);
            if (ToolUtils.checkAppInstalled(mContext, themeStoreItem.realPkgName)) {
                list.remove(themeStoreItem);
                removeOffsets = removeOffsets + 1;
                continue;
            }
            i++;
        }
        // Example: 20 items with 3 installed leaves 17 and removeOffsets 3, so the offset is 3 % 2
        // = 1 and the next request asks for 21; if nothing is removed from that page, 17 + 21 = 38
        // fills whole rows. An even number removed gives 0.
        mLoadOnePageOffset = removeOffsets % RV_SPAN_COUNT;
    }

    /**
     * 记录应用启动次数
     */
    private void recordOpenCount() {
        AppUseInfo.getInstance(mContext).addOpenCount(mContext);
    }

    private void event() {
        HashMap<String, String> params = new HashMap<>();
        // onResume has not checked the keyboard yet, so check it here.
        hasInstallMainApp = new Intent(KEYBOARD_ACTION).resolveActivity(mContext.getPackageManager()) != null;
        // The event records which header action is shown: "apply" if the keyboard app resolves,
        // "install" if not.
        params.put("show", hasInstallMainApp ? "apply" : "install");
        StatisticalManager.getInstance().sendAllEvent(mContext, "main_page_oncreate", params);
    }

    private void initStatusBar() {
        ToolUtils.setTransparentBar(mContext, null);
    }

    private void initBg() {
        mIvBlurBackground = findViewById(R.id.blur_background);
        // Blurring runs only above API 17; on older versions, or when decoding returns null, the
        // preview image is set without blur.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Bitmap blurBackground = BitmapFactory.decodeResource(getResources(), R.drawable.theme_preview_img);
            if (blurBackground != null) {
                mIvBlurBackground.setImageBitmap(BlurBitmapUtil.blurBitmap(mContext, blurBackground, 25));
            } else {
                mIvBlurBackground.setImageResource(R.drawable.theme_preview_img);
            }
        } else {
            mIvBlurBackground.setImageResource(R.drawable.theme_preview_img);
        }
    }

    private void initRvHeader() {
        // Every view here comes from the adapter's header view, so this must run after the adapter
        // is created in initStoreRv.
        mIvThemeImg = mSkinStoreRvAdapter.headerView.findViewById(R.id.iv_theme_img);
        mTvActionBtn = mSkinStoreRvAdapter.headerView.findViewById(R.id.tv_action);
        mTvDes = mSkinStoreRvAdapter.headerView.findViewById(R.id.tv_download_main_app_desc);
        mIvThemeImg.setImageResource(R.drawable.theme_preview_img);

        // AD TIPS
        mAdTipsAction = mSkinStoreRvAdapter.headerView.findViewById(R.id.tv_ad_tips_header_install);
        mAdTipsLayout = mSkinStoreRvAdapter.headerView.findViewById(R.id.tv_ad_tips_manymords_layout);
        mAdTipsLayoutCloseBtn = mSkinStoreRvAdapter.headerView.findViewById(R.id.tv_ad_tips_close);// close btn
        // Closing only hides the tips layout in this view; no preference is written here.
        mAdTipsLayoutCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdTipsLayout.setVisibility(View.GONE);
            }
        });

        // The tips layout starts hidden when AdPreference reports it should not be shown.
        if (!AdPreference.isShow(this)) {
            mAdTipsLayout.setVisibility(View.GONE);
        }

        // The action button plays its entrance animation once, when the header is built.
        setStepTextAnimation(mTvActionBtn);

        View adTips = mSkinStoreRvAdapter.headerView.findViewById(R.id.tv_ad_tips);
        // The tip alpha defaults to 0.2; in highlight mode it becomes 0.9, and both the tip view
        // and the tips layout are set GONE.
        float adTipsAlpha = 0.2f;
        if (AdTipsUtils.showHilightAdTips(mContext)) {
            adTipsAlpha = 0.9f;
            adTips.setVisibility(View.GONE);
            mAdTipsLayout.setVisibility(View.GONE);
        }
        adTips.setAlpha(adTipsAlpha);

        // GDPR
        mGdprRecheckBtn = mSkinStoreRvAdapter.headerView.findViewById(R.id.gdpr_recheck_btn);
        // The button is hidden by default and shown only for users PrivacyManager reports as EEA;
        // onResume repeats this check.
        mGdprRecheckBtn.setVisibility(View.GONE);
        mGdprRecheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the GDPR dialog at once; its dismissal status is ignored.
                PrivacyManager.getInstance().showGDPRDialogNow(MainActivity.this, new PrivacyManager.IPrivacyDialogListener() {
                    @Override
                    public void onDismissed(int dismissedStatus) {

                    }
                });
            }
        });

        if (PrivacyManager.getInstance().isEEAUser(mContext)) {
            mGdprRecheckBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initStoreRv() {
        mRvStore = findViewById(R.id.rv_store);
        mRvGridLayoutManager = new GridLayoutManager(mContext, RV_SPAN_COUNT);
        mRvStore.setLayoutManager(mRvGridLayoutManager);
        mSkinStoreRvAdapter = new SkinStoreRvAdapter(mContext);

        // header 和 footer 占满一整行，其余条目占一格
        mRvGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //  Defines the number of spans the item at the specified position takes.
                return (mSkinStoreRvAdapter.isHeader(position) || mSkinStoreRvAdapter.isFooter(position)) ? mRvGridLayoutManager.getSpanCount() : 1;
            }
        });

        mRvStore.setAdapter(mSkinStoreRvAdapter);
        mRvStore.addItemDecoration(mSkinStoreRvAdapter.getDecoration());
        mRvStore.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The last fully visible adapter position, recorded on each scroll while more pages
            // may still exist.
            int mLastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page loads only when scrolling comes to rest with the footer fully visible; if
                // a request is still running, loadThemeData's guard drops the call.
                if (!mNoMoreSkin && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mSkinStoreRvAdapter.isFooter(mLastVisiblePosition)) {
                        loadThemeData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!mNoMoreSkin)
                    mLastVisiblePosition = mRvGridLayoutManager.findLastCompletelyVisibleItemPosition();
            }
        });
        // Header and footer views are wired after the adapter is attached, and they must be ready
        // before loadThemeData calls rvFooterText.
        initRvHeader();
        initRvFooter();
    }

    private void initRvFooter() {
        // These footer views are the ones rvFooterText updates.
        mTvLoadState = mSkinStoreRvAdapter.footerView.findViewById(R.id.tv_load_state);
        mPbFooter = mSkinStoreRvAdapter.footerView.findViewById(R.id.pb_footer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 通过能否解析键盘主页的 Action 判断键盘是否已安装
        try {
            Intent intent = new Intent(KEYBOARD_ACTION);
            // These flags do not change resolution; if an exception is thrown, hasInstallMainApp
            // keeps its previous value.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            hasInstallMainApp = intent.resolveActivity(mContext.getPackageManager()) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every resume, so the header follows installs or removals of the keyboard app
        // made while the screen was away.
        checkActionBtnState();
        // Starts the analytics session for this screen; onPause ends it with the matching call.
        MobclickAgent.onResume(mContext);
        if (PrivacyManager.getInstance().isEEAUser(this)) {
            mGdprRecheckBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据键盘安装状态，设置ActionButton
     */
    private void checkActionBtnState() {
        // Each call replaces the button's click listener, so repeated resumes never stack
        // handlers.
        if (hasInstallMainApp) {
            mTvActionBtn.setText(mContext.getResources().getString(R.string.apply).toUpperCase());
            mTvDes.setVisibility(View.GONE);
            mTvActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startKeyboardActivity();
                    StatisticalManager.getInstance().sendAllEvent(mContext, "apply_click");
                }
            });
        } else {
            mTvActionBtn.setText(mContext.getResources().getString(R.string.install_now));
            mTvDes.setVisibility(View.VISIBLE);
            mTvActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package comes from the remote config key keyboard_main_app_pkg; an empty
                    // value falls back to APP_ID, and the download is tagged with the main_page
                    // campaign.
                    String pkg = FirebaseRemoteConfig.getInstance().getString("keyboard_main_app_pkg");
                    if (TextUtils.isEmpty(pkg)) {
                        pkg = APP_ID;
                    }
                    DownloadAppManager.getInstance().downloadApp(mContext,
                            pkg,
                            DOWNLOAD_MAIN_APP_CAMPAIGN);
                    StatisticalManager.getInstance().sendAllEvent(mContext, "install_click");
                }
            });

            // Outside highlight mode the header's install tip is hidden; in highlight mode it is
            // left as it is.
            if (!AdTipsUtils.showHilightAdTips(this)) {   // 高亮期直接不去处理广告按钮的显示了
                mAdTipsAction.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    private void setStepTextAnimation(View view) {
        // Passing true makes both animations share the set's interpolator; they start together,
        // the scale ends after 300 ms and the fade runs to 800 ms.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        //以自身中心为基点的 X、Y 轴缩放
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f,
                1.0f,
                0.0f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        alphaAnimation.setDuration(800);
        scaleAnimation.setDuration(300);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        view.startAnimation(animationSet);

    }

    private void startKeyboardActivity() {
        try {
            Intent intent = new Intent(KEYBOARD_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The keyboard app receives the theme id from string resources and a show_keyboard
            // flag of true as extras.
            intent.putExtra(THEME_ID, getResources().getString(R.string.theme_id));
            intent.putExtra(SHOW_KEYBOARD, true);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // finish runs even when the launch throws, so pressing apply always closes this screen.
        finish();
    }
}
