package com.Renrivo.android.slitte;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;
import java.io.File;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity
implements
IClientVersionChecker,
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo,
        IChaynsWebView.AdContainerListener {

    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    /**
     * Static, so every instance compares against the same first tapp id.
     */
    public static int firstTappId;
    private static final String TAG;
    private boolean startLoginActivityOpened;
    public View vChaynsSite;
    private ImageView screenshot;
    private ImageView shadowBackground;
    public boolean isAnimating;
    private RelativeLayout rlBottomNavigationView;
    private CustomBottomNavigationView customBottomNavigationView;
    public RelativeLayout rlMainContent;
    public RelativeLayout rlChaynsContent;
    private MoreBottomTabs moreBottomTabs;
    private ArrayList<Tab> bottomTabs;
    private String mainColor;
    private ColorManager.MODE chaynsSiteColorMode;
    private Animation lastSiteAnimation;
    private Animation chaynsSiteViewOutAnimation;
    private RelativeLayout rlFragmentContainer;
    private BottomNavigationView bottomNavigationView;
    public ActionBarManager m_actionBarManager;

    /**
     * Set by both keyboard handlers; the closed branch in each acts only while this is true.
     */
    private boolean isKeyboardOpened = false;

    /**
     * Starts the animation unless the same Animation object is still running. A null view or
     * animation is ignored.
     */
    private void startSiteAnimation(View view, Animation animation)
    {
        if(view != null && animation != null) {
            if(lastSiteAnimation == null || lastSiteAnimation.hasEnded() || lastSiteAnimation != animation) {
                lastSiteAnimation = animation;
                view.startAnimation(lastSiteAnimation);
            }
        }
    }

    /**
     * getValue gives 0 for Preferences and 1 for Push.
     */
    public enum ACTIVITIES {
        Preferences(0), // device preferences
        Push(1); //push preferences


        private int value;

        ACTIVITIES(int p) {
            value = p;
        }

        public int getValue() {
            return value;
        }
    }

    private void handleShowHideKeyboard(View content) {
        Log.v(TAG, "handleShowHideKeyboard");

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The keyboard counts as open when the content is more than 100 px shorter than the
        // display. Example: 2000 px display with 1850 px content gives 150, so open.
        if (metrics.heightPixels - content.getHeight() > 100) {
            isKeyboardOpened = true;

            if(rlBottomNavigationView!=null){
                rlBottomNavigationView.setVisibility(View.GONE);
                // Assumes rlFragmentContainer exists whenever rlBottomNavigationView does.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlFragmentContainer.getLayoutParams();
                lp.bottomMargin=0;
                rlFragmentContainer.setLayoutParams(lp);
            }
            if(rlChaynsContent != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlChaynsContent.getLayoutParams();
                lp.bottomMargin = 0;
                rlChaynsContent.setLayoutParams(lp);
            }
        } else {

            // Margins are restored only on the open-to-closed transition, so layout passes with
            // the keyboard closed leave them alone.
            if (isKeyboardOpened) {
                isKeyboardOpened = false;

                if(rlBottomNavigationView!=null){
                    rlBottomNavigationView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlFragmentContainer.getLayoutParams();
                    lp.bottomMargin=(int) getResources().getDimension(R.dimen.bottom_navigation_height);
                    rlFragmentContainer.setLayoutParams(lp);
                }
                if(rlChaynsContent != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlChaynsContent.getLayoutParams();
                    lp.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
                    rlChaynsContent.setLayoutParams(lp);
                }

            }
        }
    }



    private static void setViewTopMargin(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content).getRootView();
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request,
     * and 1 when the image already fits. Example: 4000x3000 asked for 1000x750 gives halves
     * 2000x1500; 2000>1000 and 1500>750 make it 2, then 2000/2 is not above 1000, so 2 is returned
     * (decode 2000x1500).
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                   && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }


        return inSampleSize;
    }

    /**
     * Two-pass decode: the first pass reads only the bounds into options, and the second decodes
     * pixels with the computed sample size.
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the result is null; this call only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Otto subscriber; it rebuilds the background only when the update marks a background change.
     */
    @Subscribe
    public void onAppBackgroundUpdate(final OnAppBackgroundUpdate update) {

        if (update.isBgChange()) {
            setContainerBackground();
        }
    }

    /**
     * Does nothing in the MyChayns app. View work is posted with runOnUiThread, while settings and
     * the image file are read on the calling thread.
     */
    private void setContainerBackground()
    {

        if(!SlitteApp.isMyChaynsApp())
        {
            int color = 0;
            float opacity = 1.0f;
            LocationSettings locSettings = SettingsManager.getINSTANCE().getLocationSettings();
            // background of the container
            final ImageView ivContainerBg = (ImageView) findViewById(R.id.ivContainerBg);
            // tapp overlay
            final View vContainerOverlay = findViewById(R.id.vContainerOverlay);

            if (locSettings != null) {
                if (locSettings.getDesign() != null) {
                    if (locSettings.getDesign().getBackgroundColor() != null) {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse.
                        color = Color.parseColor(locSettings.getDesign().getBackgroundColor());
                    }
                    // Opacity is read even when no background color is set, so the overlay still
                    // uses it.
                    opacity = locSettings.getDesign().getCanvasOpacity();
                }
            }

            // 0 means "no color set", so a parsed fully transparent black also falls through to
            // the background image.
            if (color != 0) {
                // Color is set
                final int bgColorValue = color;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivContainerBg.setImageDrawable(null);
                        rlMainContent = findViewById(R.id.rlMainContent);

                        rlMainContent.setBackgroundColor(bgColorValue);
                    }
                });
            } else {
                // Color is not set, look for custom bg
                File appBackground = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"));
                if (appBackground.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(appBackground.getPath(), options);

                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;

                    final Bitmap bitmapBg = decodeSampledBitmap(appBackground.getAbsolutePath(), imageWidth, imageHeight);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapBg);
                            if (ivContainerBg != null) {
                                ivContainerBg.setImageDrawable(drawable);
                            }
                        }
                    });
                }
            }
            int overlayColor;
            if (SettingsManager.getINSTANCE().getThemeMode() != ColorManager.MODE.DARK) {
                overlayColor = Color.parseColor("#FFF9F9F9");
            } else {
                overlayColor = ColorManager.getINSTANCE().getToolbar();
                // Overlay color light #FFF9F9F9 Overlay color dark toolbar color
            }
            final float opacityValue = opacity;
            final int overlayColorValue = overlayColor;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int og;
                    // An opacity above -1 scales the overlay's alpha. -1 or lower falls back to
                    // the tapp background color.
                    if (opacityValue > -1) {
                        og = getColorWithAlpha(overlayColorValue, opacityValue);
                    } else {
                        og = ColorManager.getINSTANCE().getTappBackground();
                    }
                    vContainerOverlay.setBackgroundColor(og);
                }
            });
        }
    }

    private void setBottomNavigationBarColor() {
        {
            ColorManager.MODE themeMode = SettingsManager.getINSTANCE().getThemeMode();
            // When the test preference exists it overrides the theme mode either way, not just
            // toward dark.
            if(Preferences.exists(SlitteApp.getAppContext(),"PREF_DARK_MODE_TEST"))
            {
                boolean pref = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_DARK_MODE_TEST",false);
                if(pref)
                {
                    themeMode = ColorManager.MODE.DARK;
                }
                else themeMode = ColorManager.MODE.LIGHT;
            }

            int selectedTextColor;
            int itemsBackgroundColor;
            // In the MyChayns app both colors are white and the bar background is left untouched.
            if(SlitteApp.isMyChaynsApp())
            {
                itemsBackgroundColor=Color.parseColor("#ffffff");
                selectedTextColor=Color.parseColor("#ffffff");
            }
            else if (themeMode != ColorManager.MODE.DARK) {
                bottomNavigationView.setBackgroundColor(Color.parseColor("#FFF9F9F9"));
                itemsBackgroundColor = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
                if (SlitteApp.isHighTextContrastEnabled()) {
                    selectedTextColor = Color.parseColor("#000000");
                } else {
                    selectedTextColor = Color.parseColor("#aaaaaa");
                }
            } else {
                bottomNavigationView.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
                // Requires rlBottomNavigationView to have a background drawable; it is made fully
                // transparent in dark mode.
                rlBottomNavigationView.getBackground().setAlpha(0);

                itemsBackgroundColor = ColorManager.getINSTANCE().getBodyText();
                if (SlitteApp.isHighTextContrastEnabled()) {
                    selectedTextColor = Color.parseColor("#ffffff");
                } else {
                    selectedTextColor = Color.parseColor("#818181");
                }
            }

            // ColorStateList uses the first state set that matches, so checked must come before
            // enabled. Otherwise a checked, enabled item would match the enabled entry and never
            // get the first color. Each colors entry pairs with the states entry at the same
            // index.
            final int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked}, // selected
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_checked},// unselected
                    new int[]{-android.R.attr.state_enabled},// disabled
            };

            // Only checked items get itemsBackgroundColor, whatever its name says; every other
            // state uses selectedTextColor.
            final int[] colors = new int[]{
                    itemsBackgroundColor, selectedTextColor, selectedTextColor, selectedTextColor
            };

            final ColorStateList csl = new ColorStateList(states, colors);
            bottomNavigationView.setItemIconTintList(csl);
            bottomNavigationView.setItemTextColor(csl);
        }
    }

    /**
     * Reloads only when the current fragment is a NewURLFragment with a web view; otherwise does
     * nothing.
     */
    public void forceReloadTapp() {
        Fragment fragment = m_navigationManager.getCurrentFragment();
        if (fragment != null && fragment instanceof NewURLFragment) {
            NewURLFragment chaynsFrag = (NewURLFragment) fragment;
            if (chaynsFrag.getWebView() != null) {
                chaynsFrag.getWebView().checkReload();
            }
        }
    }

    /**
     * Scales the color's existing alpha and does not replace it. Example: #FFF9F9F9 with ratio 0.5
     * gives alpha round(255*0.5)=128, RGB unchanged.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    public void setStatusBarColor() {
        // The light-status-bar flag needs API 23 (M), so below that nothing here runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!SlitteApp.isChaynsApp()) {
                getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());
            } else {
                getWindow().setStatusBarColor(SlitteApp.getChaynsAppStatusbarColor());
            }

            ColorManager.MODE themeMode = ColorManager.getINSTANCE().getMode();
            View decorView = findViewById(android.R.id.content);

            // setSystemUiVisibility replaces all flags, so the LAYOUT_STABLE branch also clears
            // the light-status-bar flag.
            if(!SlitteApp.isMyChaynsApp() && (themeMode == ColorManager.MODE.LIGHT || themeMode == ColorManager.MODE.PURE))
            {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else
            {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

        }
    }

    /**
     * Does nothing unless both the site view and its container exist. Reselecting the first tapp
     * while the site is visible plays the out-animation. Switching to it shows the site with its
     * own status bar colors. Any other tapp hides the site and restores the theme status bar.
     */
    public void checkChaynsSiteView(int currentTappId, int oldTappId) {
        if(vChaynsSite != null && rlChaynsContent != null) {
            if (currentTappId == firstTappId)
            {
                if (oldTappId == firstTappId && vChaynsSite.getVisibility() == View.VISIBLE)
                {
                    startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
                    customBottomNavigationView.setSelectionIndex(0);
                }
                else
                {
                    vChaynsSite.setVisibility(View.VISIBLE);
                    getWindow().setStatusBarColor(getTappBackground(chaynsSiteColorMode,mainColor));
                    if(chaynsSiteColorMode == ColorManager.MODE.LIGHT || chaynsSiteColorMode == ColorManager.MODE.PURE )
                    {
                        findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                    else
                    {
                        findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }

                }

            } else {
                vChaynsSite.setVisibility(View.INVISIBLE);
                customBottomNavigationView.setSelectionIndex(0);
                setStatusBarColor();
            }
        }
    }

    /**
     * True when both views exist, whether or not the site is visible.
     */
    public boolean isChaynsSiteView() {
        return (vChaynsSite != null && rlChaynsContent != null);
    }
    public boolean isChaynsSiteViewVisible() {
        return vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE;
    }

    public String getChaynsSiteViewColor() {
        return mainColor;
    }

    public void setStartLoginActivityOpened(boolean startLoginActivityOpened) {
        this.startLoginActivityOpened = startLoginActivityOpened;
    }


    /**
     * Ignored while the activity is not in the foreground. Shares isKeyboardOpened with
     * handleShowHideKeyboard, so either path can restore the margins after the other opened them.
     */
    @Subscribe
    public void onKeyboardShown(OnShowKeyboardEvent event) {

        if (event != null) {
            if (SlitteApp.isActivityInForground()) {
                if (event.isShowing()) {
                    isKeyboardOpened = true;
                    if(rlBottomNavigationView != null) {
                        rlBottomNavigationView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                        // The margin takes the value carried by the event, not 0 as in
                        // handleShowHideKeyboard.
                        lp.bottomMargin = event.getValue();
                        rlFragmentContainer.setLayoutParams(lp);
                    }
                    if(rlChaynsContent!=null)
                    {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlChaynsContent.getLayoutParams();
                        lp.bottomMargin = event.getValue();
                        rlChaynsContent.setLayoutParams(lp);
                    }
                } else {
                    if (isKeyboardOpened) {
                        isKeyboardOpened = false;
                        if(rlBottomNavigationView != null) {
                            rlBottomNavigationView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                            lp.bottomMargin =(int) getResources().getDimension(R.dimen.bottom_navigation_height);
                            rlFragmentContainer.setLayoutParams(lp);
                        }
                        if(rlChaynsContent!=null)
                        {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlChaynsContent.getLayoutParams();
                            lp.bottomMargin = (int)getResources().getDimension(R.dimen.bottom_navigation_height);
                            rlChaynsContent.setLayoutParams(lp);
                        }

                    }
                }
            }

        }
    }

    public void hideShowMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            hideMoreTabsView();
        } else {
            showMoreTabsView();
        }
    }

    /**
     * Creates the tabs view at most once. An exception is printed and swallowed, leaving
     * moreBottomTabs null so a later call tries again.
     */
    private void createMoreTabsView() {
        try
        {
            ArrayList<Tab> moreTapps = SlitteApp.getMyChaynsMoreViewTapps();

            if(moreBottomTabs == null)
            {
                if (rlMainContent == null) {
                    rlMainContent = findViewById(R.id.rlMainContent);
                }

                moreBottomTabs = new MoreBottomTabs(this, rlMainContent, moreTapps);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first tab with this id, or null. bottomTabs must be non-null.
     */
    private Tab getChaynsIdTapp(){
        for(Tab tab : bottomTabs){
            if(tab.getTappID() == -2){
                return tab;
            }
        }

        return null;
    }

    public void showMoreTabsView() {
        if (moreBottomTabs != null) {
            if(moreBottomTabs.getVisibility() != View.VISIBLE){
                moreBottomTabs.show();
            }
        } else {
            createMoreTabsView();
        }
    }

    /**
     * After hiding, the bottom bar reselects the current tapp, except while the site view is
     * visible.
     */
    public void hideMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            moreBottomTabs.hide();
            if(customBottomNavigationView == null){
                return;
            }
            if(isChaynsSiteViewVisible()){
                return;
            }
            int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
            customBottomNavigationView.selectTapp(currentTappId);
        }
    }
    /**
     * Chooses the target by the enum constant, not by getValue().
     */
    public void startInternalActivity(ACTIVITIES activity) {

        Class cls = null;

        switch (activity) {
            case Push:
                cls = NewPushPreferenceActivity.class;
                break;
            case Preferences:
                cls = SlittePreferenceActivity.class;
                break;
            default:
                break;
        }

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        startActivity(new Intent(SlitteActivity.this, cls));
    }
    public ActionBarManager getActionBarManager() {
        return m_actionBarManager;
    }

    /**
     * No-op without a screenshot or while an animation runs. isAnimating is cleared only in
     * onAnimationEnd, so overlapping calls are dropped.
     */
    public void hideWebviewScreenshot() {
        if (screenshot != null) {
            if (!isAnimating) {
                // capture the current content to get its height
                rlMainContent.setDrawingCacheEnabled(true);
                // The content bitmap is captured only for its height. Example: 1800 px of content
                // slides the screenshot to y=-1800 while the shadow fades to 0 over 600 ms.
                Bitmap bmp = Bitmap.createBitmap(rlMainContent.getDrawingCache());
                rlMainContent.setDrawingCacheEnabled(false);

                isAnimating = true;
                ArrayList<Animator> animations = new ArrayList<>();
                Animator y = ObjectAnimator.ofFloat(screenshot, "y", -1 * bmp.getHeight());
                Animator alpha = ObjectAnimator.ofFloat(shadowBackground, "alpha", 0.0f);
                animations.add(y);
                animations.add(alpha);
                // This cast array works only because ofFloat returns ObjectAnimator. Adding any
                // other Animator subtype to the list would make toArray throw ArrayStoreException.
                ObjectAnimator[] objAnim = animations.toArray(new ObjectAnimator[animations.size()]);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objAnim);
                animatorSet.setDuration(600);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        shadowBackground.setVisibility(View.GONE);
                        screenshot.setVisibility(View.GONE);
                        isAnimating = false;
                        for (int i = 0; i < rlMainContent.getChildCount(); i++) {
                            View v = rlMainContent.getChildAt(i);
                            if (v instanceof ImageView) {
                                rlMainContent.removeView(v);
                            }
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.start();
            }
        }
    }
}
