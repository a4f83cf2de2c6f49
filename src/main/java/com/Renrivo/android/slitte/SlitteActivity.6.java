package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker,
        BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private static String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
    private static String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";
    private static final String TAG;

    private static Handler UIHandler;

    public static int firstTappId;
    private BottomNavigationView bottomNavigationView;
    ImageView centerIcon;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    ProgressBar pbChaynsWebview;
    Bitmap centerIconDrawable;
    public RelativeLayout rlChaynsContent;
    public View vChaynsSite;
    public Handler m_handler = null;
    ChaynsLocationWebView webviewChaynsSite;
    public boolean chaynsSiteViewCreated;
    private ArrayList<String> m_Permissions;
    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    private ColorManager.MODE chaynsSiteColorMode;
    private String mainColor, _colorMode;
    private Animation chaynsSiteViewInAnimation;
    private Animation chaynsSiteViewOutAnimation;
    public ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;

    String siteId, externalUrl;
    boolean noPushNotification, login;
    private Bundle lastBundle;

    public void setFBPermissions(ArrayList<String> permissions) {
        m_Permissions = permissions;
        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment instanceof NewURLFragment) {
                if (((NewURLFragment) currentFragment).getWebView() != null) {
                    ((NewURLFragment) currentFragment).getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
                }
            }
        }
    }

    public Bitmap iconAsBitmap(String text, boolean chayns) {
        Bitmap bitmap = null;
        try {
            int iconSizePX = chayns ? getResources().getDimensionPixelSize(R.dimen.bottom_navigation_icon_width)
                    : getResources().getDimensionPixelSize(R.dimen.bottom_navigation_icon_width);
            bitmap = Bitmap.createBitmap(iconSizePX, iconSizePX, Bitmap.Config.ARGB_8888);

            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(text);

            com.Renrivo.android.icons.iconify.IconDrawable icon = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();

                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(),
                            iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);

                    String character = String.valueOf(iconValue.character());

                    if (SlitteApp.isMyChaynsApp()) {
                        paint.setColor(Color.WHITE);
                    } else {
                        ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
                        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
                            mode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
                        }

                        if (mode == ColorManager.MODE.DARK) {
                            if (SlitteApp.isHighTextContrastEnabled()) {
                                paint.setColor(Color.BLACK);
                            } else {
                                paint.setColor(ColorManager.getINSTANCE().getBodyText());
                            }
                        } else {
                            if (SlitteApp.isHighTextContrastEnabled()) {
                                paint.setColor(Color.WHITE);
                            } else {
                                paint.setColor(ColorManager.getINSTANCE().getBodyText());
                            }
                        }
                    }

                    paint.setAntiAlias(true);

                    Rect textBoundsRect = new Rect();
                    paint.setTextSize(getBounds().height());
                    paint.getTextBounds(character, 0, 1, textBoundsRect);

                    float textWidth = paint.measureText(character);
                    int boundsWidth = textBoundsRect.width();

                    float ratio = 0;
                    if (textBoundsRect.right > getBounds().height()) { // shrink the glyph to fit the bounds height
                        ratio = (((float) getBounds().height()) / textBoundsRect.right);
                        paint.setTextSize((int) (getBounds().height() * ratio));
                        paint.getTextBounds(character, 0, 1, textBoundsRect);

                        textWidth = paint.measureText(character);
                        boundsWidth = textBoundsRect.width();
                    }

                    Log.v("LCG", String.format("measureText %f, getTextBounds %d (%d), BoundsHeight %d, ratio %f", textWidth, boundsWidth, textBoundsRect.right, getBounds().height(), ratio));

                    float yMargin = (getBounds().height() - textBoundsRect.height()) / 2f;
                    float offsetFix = 0;

                    // Little offset fix.
                    offsetFix += textBoundsRect.height() - textBoundsRect.bottom;
                    float yTextPos = yMargin + offsetFix;

                    canvas.drawText(character,
                            getBounds().width() / 2f,
                            yTextPos,
                            paint);
                }
            }.sizeRes(chayns ? R.dimen.bottom_navigation_chayns_icon_width
                    : R.dimen.bottom_navigation_icon_width);
            icon.getCurrent().draw(new Canvas(bitmap));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void gotoHome() {
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        if (!SlitteApp.isChaynsApp()) {
            return;
        }

        if (vChaynsSite != null && rlChaynsContent != null) {
            startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
        }
    }

    private Response onOnIntercept(Interceptor.Chain chain) throws IOException {
        Response response = null;
        try {
            response = chain.proceed(chain.request());

            return response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), response.toString()))
                    .build();
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return chain.proceed(chain.request());
    }

    public void createChaynsSiteView(final Bundle bundle) {

        if (bundle == null) {
            return;
        }
        m_handler = new Handler(this.getMainLooper());

        if (vChaynsSite != null && StaticMethods.areBundlesEqual(bundle, lastBundle) && !bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION")) {
            return;
        }
        lastBundle = bundle;
        chaynsSiteViewCreated = true;
        m_handler.postDelayed(() -> runOnUiThread(() -> {
            if (vChaynsSite != null && rlChaynsContent != null) {
                rlChaynsContent.removeView(vChaynsSite);
                vChaynsSite = null;
            }

            // Layout Loading
            vChaynsSite = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            // Layout Loading End

            mySwipeRefreshLayout = (SwipeRefreshLayout) vChaynsSite.findViewById(R.id.swipeContainer);
            mySwipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        if (webviewChaynsSite != null) {
                            webviewChaynsSite.reload();
                        }
                    }
            );

            webviewChaynsSite = new ChaynsLocationWebView(this);
            webviewChaynsSite.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mySwipeRefreshLayout.addView(webviewChaynsSite);
            centerIcon = (ImageView) vChaynsSite.findViewById(R.id.centerIcon);
            pbChaynsWebview = (ProgressBar) vChaynsSite.findViewById(R.id.pbChaynsWebview);
            centerIconDrawable = Bitmap.createBitmap(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                    SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal), Bitmap.Config.ARGB_8888);
            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
            _colorMode = bundle.getString("INTENT_COLOR_MODE");
            mainColor = bundle.getString("INTENT_MAIN_COLOR");
            siteId = bundle.getString("INTENT_SITEID");
            noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
            login = bundle.getBoolean("INTENT_LOGIN");
            String tappAdditionalParam = bundle.getString("TAPP_ADDITIONAL_PARAM");
            final Map<String, String> extraHeaders = new HashMap<String, String>();
            String webToken = LoginManager.getInstance().getWebToken();
            if (webToken != null) {
                extraHeaders.put("Authorization", ("Bearer " + webToken));
            }
            extraHeaders.put("X-mychanys", "" + com.Renrivo.android.helpers.StaticMethods.getVersionCode(SlitteApp.getAppContext()));

            // Send Login Flag
            extraHeaders.put("chayns-login", String.valueOf(login ? 1 : 0));

            webviewChaynsSite.setWebViewClient(new MyWebViewClient());

            webviewChaynsSite.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
                    return true;
                }
            });

            webviewChaynsSite.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                Uri webpage = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                startActivity(intent);
            });

            mySwipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        if (webviewChaynsSite == null)
                            return;
                        try {
                            webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), extraHeaders);
                            webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), extraHeaders, siteId, bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            webviewChaynsSite.reload();
                        }
                    }
            );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            params.topMargin = SlitteApp.getStatusBarHeight();

            if (vChaynsSite.getParent() != null) {
                ((ViewGroup) vChaynsSite.getParent()).removeView(vChaynsSite);
                long activeDuration = chaynsSiteViewOutAnimation.getDuration();
                if (!bundle.getBoolean(BUNDLE_SHOW_ANIMATION_OUT, true)) {
                    chaynsSiteViewOutAnimation.setDuration(0);
                }

                startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
                chaynsSiteViewOutAnimation.setDuration(activeDuration);
            }
            chaynsSiteColorMode = ColorManager.MODE.LIGHT;
            setBackgroundColor(_colorMode);

            if (externalUrl != null) {
                rlChaynsContent.addView(vChaynsSite, params);
                long activeDuration = chaynsSiteViewInAnimation.getDuration();

                if (!bundle.getBoolean(BUNDLE_SHOW_ANIMATION_IN, true)) {
                    chaynsSiteViewInAnimation.setDuration(0);
                }
                startSiteAnimation(vChaynsSite, chaynsSiteViewInAnimation);

                chaynsSiteViewInAnimation.setDuration(activeDuration);
            }

            MyChaynsPushData data = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
            if (data != null) {
                runOnUiThread(() -> getChaynsViewIcon(data.getIconUrl()));
            }

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                    .readTimeout(1, TimeUnit.SECONDS)
                    .addInterceptor(this::onOnIntercept)
                    .build();
            if (externalUrl == null) {
                return;
            }
            client.newCall(new Request.Builder()
                    .url(externalUrl)
                    .cacheControl(new CacheControl.Builder()
                            .maxAge(10, TimeUnit.DAYS)
                            .build())
                    .head()
                    .build()).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            webviewChaynsSite.loadUrl(externalUrl != null ? externalUrl : webviewChaynsSite.getUrl(), extraHeaders, tappAdditionalParam, bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION"));
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            if (response.cacheResponse() != null) {

                                webviewChaynsSite.loadUrl(externalUrl != null ? externalUrl : webviewChaynsSite.getUrl(), extraHeaders, tappAdditionalParam, bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION"));
                            } else {
                                webviewChaynsSite.loadUrl(externalUrl != null ? externalUrl : webviewChaynsSite.getUrl(), extraHeaders, tappAdditionalParam, bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION"));
                            }
                        }
                    });
        }), 0);
    }

    public void handleWebViewOnShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        PermissionManager.checkPermission(this, PermissionManager.PERMISSIONS.PHOTO, granted -> {
            if (!granted) return;

            PermissionManager.checkPermission(this, PermissionManager.PERMISSIONS.STORAGE, granted1 -> {
                if (!granted1) return;

                startSelectContentActivity(filePathCallback, fileChooserParams);
            });
        });
    }

    public void startSelectContentActivity(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        boolean noAcceptType = false;
        boolean imageAcceptType = false;
        List<String> list = new ArrayList<>(Arrays.asList(fileChooserParams.getAcceptTypes()));
        list.remove("");
        if (list.size() == 0) {
            noAcceptType = true;
        } else {
            for (String type : list) {
                if (type.contains("img/")) {
                    imageAcceptType = true;
                }
                if (type.contains("image/")) {
                    imageAcceptType = true;
                }
                if (type.contains("*/")) {
                    imageAcceptType = true;
                }
                if (imageAcceptType)
                    break;
            }
        }

        boolean takePhoto = noAcceptType || imageAcceptType;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null && takePhoto)
        {
            File imageFile = null;
            try {
                imageFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                Log.e(TAG, "Unable to create Image File", new LogData().add("ex", ex));
            }
            if (imageFile != null) {
                mCameraPhotoPath = "file:" + imageFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            } else {
                takePictureIntent = null;
            }
        } else {
            takePictureIntent = null;
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES,
                fileChooserParams.getAcceptTypes());

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, 16);
    }

    public static File createImageFile() throws IOException {

        // Timestamp Creation
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        // Directory Select
        File albumStorageDirectory = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES);
        // JPEG Creation
        return File.createTempFile(imageFileName, ".jpg", albumStorageDirectory);
    }

    private void setBackgroundColor(String colorCode) {
        if (colorCode != null) {
            Log.v(TAG, "setBackgroundColor -> " + colorCode);
            switch (colorCode) {
                case "1":
                    // to Dark
                    chaynsSiteColorMode = ColorManager.MODE.DARK;
                    break;
                case "2":
                    // to pure
                    chaynsSiteColorMode = ColorManager.MODE.PURE;
                    break;
                default:
                case "0":
                    // to normal
                    chaynsSiteColorMode = ColorManager.MODE.LIGHT;
            }
        } else {
            Log.v(TAG, "setBackgroundColor -> null");
        }

        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setBackgroundColor(getTappBackground(chaynsSiteColorMode, mainColor));
        }
        if (webviewChaynsSite != null) {
            webviewChaynsSite.setBackgroundColor(getTappBackground(chaynsSiteColorMode, mainColor));
        }

    }

    final void getChaynsViewIcon(final String iconUrl) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Glide.with(SlitteActivity.this)
                        .load(iconUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(SlitteActivity.this.centerIcon);
            }
        });
    }

    private int getTappBackground(ColorManager.MODE tappsColorMode, String mainColor) {
        if (mainColor != null) {
            float baseColorChaynsRatio = 0.00f;
            int baseColor = 0;
            switch (tappsColorMode) {
                case DARK: {
                    baseColorChaynsRatio = 0.10f;
                    baseColor = ColorManager.COLORS.BACKGROUND10.getColor();
                    break;
                }
                case LIGHT: {
                    baseColorChaynsRatio = 0.07f;
                    baseColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                }
                case PURE: {
                    baseColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                }

            }
            return ColorManager.getINSTANCE().calculateColor(baseColorChaynsRatio, Color.parseColor(mainColor), baseColor);
        } else {
            return -1;
        }
    }

    public static void runOnUI(Runnable action) {
        UIHandler.post(action);
    }

}
