package com.Renrivo.android.slitte;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements
        IClientVersionChecker,
        BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo,
        IChaynsWebView.AdContainerListener {

    private RelativeLayout rlBottomNavigationView;
    private BottomNavigationView bottomNavigationView;

    private ArrayList<Tab> bottomTabs;
    private ArrayList<Tab> currentBottomTabs;

    private ArrayList<Integer> lastTapps;

    private ImageView tbBurgerOpen;
    private ImageView tbSettingsGear;

    private CustomBottomNavigationView customBottomNavigationView;

    private int defaultGroupId = 0;


    public void setBottomNavigationItemsV2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With forced login and no user logged in, the menu is emptied and the selection
                // updates at the end are skipped.
                if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
                    bottomNavigationView.getMenu().clear();
                    return;
                }

                tbSettingsGear.setVisibility(View.VISIBLE);
                tbBurgerOpen.setVisibility(View.GONE);

                bottomTabs = SlitteApp.getMyChaynsBottomNavcgationTapps(defaultGroupId);
                createMoreTabsView();
                // Rebuild only when there is no current list, it is empty, or checkArrayLists
                // returns false for current and new tabs. Otherwise the menu is left untouched.
                if (currentBottomTabs == null
                        || currentBottomTabs.size() <= 0
                        || !checkArrayLists(currentBottomTabs, bottomTabs)) {

                    // This shares the same list object as bottomTabs rather than copying it.
                    currentBottomTabs = bottomTabs;

                    if (customBottomNavigationView != null)
                        customBottomNavigationView.clearSelection();
                    customBottomNavigationView = new CustomBottomNavigationView(SlitteActivity.this, currentBottomTabs);
                    rlBottomNavigationView.addView(customBottomNavigationView, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.bottom_navigation_height)));

                    // A menu with free slots is filled here. A menu that is already full only gets
                    // its badges, labels and checked item refreshed in the else branch.
                    int maxItemCount = bottomNavigationView.getMaxItemCount();
                    if (bottomNavigationView.getMenu().size() < maxItemCount) {

                        if (bottomTabs != null && bottomTabs.size() > 0) {

                            int j = 0;
                            for (Tab tab : bottomTabs) {
                                // j counts only items actually added, so null, EXCLUSIVE or
                                // duplicate tabs do not use up a slot. At most four tapps (j =
                                // 0..3) are added, which leaves index 4 for the "more" item
                                // appended after the loop.
                                if (j > 3) break;
                                // Null tabs and tabs whose view mode is EXCLUSIVE never get a
                                // bottom item.
                                if (tab != null && tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE)
                                    if (bottomNavigationView.getMenu().size() < maxItemCount &&
                                            bottomNavigationView.getMenu().findItem(tab.getTappID()) == null) {

                                        String iconString;
                                        if (tab.getIcon() != null) iconString = tab.getIcon();
                                        else iconString = "fa-plus";

                                        // the first item is shown without a title
                                        if (j == 0) {
                                            Bitmap bMap = iconAsBitmap(iconString, true);
                                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bMap);
                                            // The order argument is j, so items appear in the
                                            // order they were added.
                                            bottomNavigationView.getMenu().add(0, tab.getTappID(), j, null).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        } else {
                                            Bitmap bMap = iconAsBitmap(iconString, false);
                                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bMap);
                                            bottomNavigationView.getMenu().add(0, tab.getTappID(), j, tab.getText()).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        }
                                        final MenuItem menuItem = bottomNavigationView.getMenu().findItem(tab.getTappID());
                                        final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        // This assumes the item view at index j belongs to the
                                        // item just added with order j. The view may not exist
                                        // yet, in which case badge and label styling are skipped
                                        // but the condensed title is still set.
                                        final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(j);
                                        if (itemView != null) {

                                            TabManager.getINSTANCE().getTapp(tab.getTappID());
                                            // A badge shows only for suffix type 1 with non-empty
                                            // text; in every other case an existing badge is
                                            // removed. The rlBadge view is reused when present, so
                                            // repeated calls never stack badges.
                                            if (tab.getSuffix() != null && tab.getSuffix().getText() != null &&
                                                    !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) &&
                                                    tab.getSuffix().getType() == 1) {

                                                View badgeView = itemView
                                                        .findViewById(R.id.rlBadge);
                                                if (badgeView == null) {
                                                    badgeView = LayoutInflater.from(SlitteActivity.this)
                                                            .inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(badgeView);
                                                }

                                                TextView badge = ((TextView) badgeView
                                                        .findViewById(R.id.badge));
                                                badge.setText(tab.getSuffix().getText().getValue());
                                                badge.setVisibility(View.VISIBLE);

                                            } else {
                                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                            }

                                            // These are the Material library's own label ids. The
                                            // padding is in pixels (20 px each side), and long
                                            // titles end in an ellipsis instead of wrapping.
                                            TextView largeText = ((TextView) itemView.findViewById(com.google.android.material.R.id.largeLabel));
                                            largeText.setEllipsize(TextUtils.TruncateAt.END);
                                            largeText.setPadding(20, 0, 20, 0);
                                            largeText.requestLayout();

                                            TextView smallText = ((TextView) itemView.findViewById(com.google.android.material.R.id.smallLabel));
                                            smallText.setEllipsize(TextUtils.TruncateAt.END);
                                            smallText.setPadding(20, 0, 20, 0);
                                            smallText.requestLayout();

                                        }
                                        // the tapp id is kept in the condensed title to find the tab again
                                        menuItem.setTitleCondensed(String.valueOf(tab.getTappID()));
                                        final String iconUrl = tab.getIconUrl();
                                        final String iconBase64 = tab.getIconBase64();
                                        // A final copy of j for the delayed runnable, because j
                                        // keeps changing. A base64 icon wins over a URL, and with
                                        // neither the default font icon is restored at once.
                                        final int newPos = j;
                                        if (isBase64(iconBase64)) {
                                            // Handler() binds to the current thread's looper, here
                                            // the UI thread, so the custom icon is applied 100 ms
                                            // later on that thread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setBottomMenuItemBase64(iconBase64, newPos);
                                                }
                                            }, 100);
                                        } else if (URLUtil.isValidUrl(iconUrl)) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setBottomMenuItemUrl(iconUrl, newPos);
                                                }
                                            }, 100);
                                        } else {
                                            resetBottomMenuItemIcon(j);
                                        }
                                        j++;

                                    }
                            }
                            // Added after the tapps so that it comes last, using the fixed id 4
                            // and order 4.
                            bottomNavigationView.getMenu().add(0, 4, 4, getString(R.string.STR_BOTTOM_NAV_MORE)).setIcon(R.drawable.ic_more_horiz_white_48dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                            // If fewer than four tapps were added, the "more" item sits below
                            // index 4 and getChildAt(4) is null. The resulting exception is caught
                            // so the rest of the update still runs.
                            try {
                                final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(4);
                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        if (bottomTabs != null && bottomTabs.size() > 0) {
                            for (Tab tab : bottomTabs) {

                                for (int j = 0; j < bottomNavigationView.getMenu().size(); j++) {
                                    final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(j);
                                    // index 4 is the "more" item, which never shows a badge
                                    if (j == 4) {
                                        itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                        continue;
                                    }

                                    final MenuItem menuItem = bottomNavigationView.getMenu().getItem(j);
                                    if (itemView != null && menuItem != null && menuItem.getTitleCondensed() != null &&
                                            tab.getTappID() == Integer.parseInt(menuItem.getTitleCondensed().toString())) {
                                        if (tab.getSuffix() != null && tab.getSuffix().getText() != null &&
                                                !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) &&
                                                tab.getSuffix().getType() == 1) {

                                            View badgeView = itemView
                                                    .findViewById(R.id.rlBadge);
                                            if (badgeView == null) {
                                                badgeView = LayoutInflater.from(SlitteActivity.this)
                                                        .inflate(R.layout.badge_layout, itemView, false);
                                                itemView.addView(badgeView);
                                            }

                                            TextView badge = ((TextView) badgeView
                                                    .findViewById(R.id.badge));
                                            badge.setText(tab.getSuffix().getText().getValue());
                                            badge.setVisibility(View.VISIBLE);

                                        } else {
                                            itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                        }

                                        TextView largeText = ((TextView) itemView.findViewById(com.google.android.material.R.id.largeLabel));
                                        largeText.setEllipsize(TextUtils.TruncateAt.END);
                                        largeText.setPadding(20, 0, 20, 0);
                                        largeText.requestLayout();

                                        TextView smallText = ((TextView) itemView.findViewById(com.google.android.material.R.id.smallLabel));
                                        smallText.setEllipsize(TextUtils.TruncateAt.END);
                                        smallText.setPadding(20, 0, 20, 0);
                                        smallText.requestLayout();

                                    }
                                }
                            }
                            // Re-checks the item of the most recent tapp in lastTapps. Exclusive
                            // checkable mode on group 0 keeps any other item from staying checked.
                            // With an empty lastTapps nothing is checked here.
                            if (lastTapps.size() > 0) {
                                int lastTapp = lastTapps.get(lastTapps.size() - 1);
                                for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                    final MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                                    if (menuItem.getTitleCondensed() != null && lastTapp == Integer.parseInt(menuItem.getTitleCondensed().toString())) {
                                        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                        menuItem.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                if (TabManager.getINSTANCE().getTapp(currentTappId) == null) {
                    SubTappManager.getINSTANCE().getSubTapp(currentTappId);
                }

                // These run on every call that passes the login check, whether or not the menu was
                // rebuilt.
                changeTabIconSize(0);
                setSelectedTabItem(currentTappId);
                setBottomViewSelectedItem(0, SlitteApp.getDefaultColorSchemeColor());
            }
        });
    }

    /**
     * Accepts only the standard alphabet in complete groups of four with correct "=" padding and
     * no whitespace or line breaks. "abc=" passes and "abc" fails, and null or empty input returns
     * false.
     */
    private static boolean isBase64(String s) {
        if (s != null && !TextUtils.isEmpty(s) && s.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")) {
            return true;
        }
        return false;
    }

    /**
     * Glide is given the application context, so the load is not bound to this activity's
     * lifecycle. An invalid URL does nothing and leaves the current icon in place.
     */
    private void setBottomMenuItemUrl(String iconUrl, final int position) {
        if (URLUtil.isValidUrl(iconUrl)) {

            Glide.with(SlitteApp.getAppContext())
                    .asBitmap()
                    .load(iconUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            changeBottomMenuItemIcon(position, resource);
                        }
                    });
        }
    }

    /**
     * Bad base64 makes Base64.decode throw, and the exception is caught. Bytes that are not an
     * image make decodeByteArray return null, and that null is passed on as the bitmap.
     */
    private void setBottomMenuItemBase64(String iconBase64, final int position) {
        try {
            byte[] decodedString = Base64.decode(iconBase64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            changeBottomMenuItemIcon(position, decodedByte);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The default icon, child 0 of the item view, is hidden rather than replaced. An overlay
     * taking its layout params shows the bitmap, is inflated once per item and is reused
     * afterwards. A position with no item view throws, and the exception is caught.
     */
    private void changeBottomMenuItemIcon(final int position, final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup menu = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if (menu != null) {
                        BottomNavigationItemView tab = (BottomNavigationItemView) menu.getChildAt(position);

                        ImageView imageView = (ImageView) tab.getChildAt(0);
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        imageView.setVisibility(View.GONE);

                        View menuItemView = tab.findViewById(R.id.rlMenuItem);
                        if (menuItemView == null) {
                            menuItemView = LayoutInflater.from(SlitteActivity.this)
                                    .inflate(R.layout.bottom_menuitem_layout, tab, false);
                            menuItemView.setLayoutParams(layoutParams);
                            tab.addView(menuItemView);
                        }
                        menuItemView.setVisibility(View.VISIBLE);

                        ImageView view = menuItemView.findViewById(R.id.menuItemIcon);
                        view.setImageBitmap(bitmap);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * This undoes changeBottomMenuItemIcon: the default icon is shown again and the overlay, if
     * one was inflated, is hidden.
     */
    private void resetBottomMenuItemIcon(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup menu = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if (menu != null) {
                        BottomNavigationItemView tab = (BottomNavigationItemView) menu.getChildAt(position);

                        ImageView imageView = (ImageView) tab.getChildAt(0);
                        imageView.getLayoutParams();
                        imageView.setVisibility(View.VISIBLE);

                        View menuItemView = tab.findViewById(R.id.rlMenuItem);
                        if (menuItemView != null) {
                            menuItemView.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Only tabs contained in bottomTabs are handled. The item is found by tapp id, only the first
     * match is refreshed, and a condensed title that is not numeric is caught so the search goes
     * on.
     */
    public void checkBottomNavTab(Tab tab) {
        if (bottomTabs != null && bottomTabs.contains(tab)) {
            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                final MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                try {
                    if (Integer.parseInt(menuItem.getTitleCondensed().toString()) == tab.getTappID()) {
                        final String iconUrl = tab.getIconUrl();
                        final String iconBase64 = tab.getIconBase64();
                        final int newPos = i;
                        if (isBase64(iconBase64)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBottomMenuItemBase64(iconBase64, newPos);
                                }
                            }, 100);
                            return;
                        } else if (URLUtil.isValidUrl(iconUrl)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBottomMenuItemUrl(iconUrl, newPos);
                                }
                            }, 100);
                            return;
                        } else {
                            resetBottomMenuItemIcon(i);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Here id is a tapp id, not a position. In the myChayns app only the custom view is updated;
     * otherwise the font icon is drawn on the UI thread and all badges are refreshed afterwards.
     */
    public void changeBottomMenuItemIcon(int id, final String icon) {

        if (SlitteApp.isMyChaynsApp()) {
            if (customBottomNavigationView != null)
                customBottomNavigationView.setTabIcon(id, icon);
            return;
        }

        // An empty menu has no items to match, so the method returns early.
        if (bottomNavigationView == null || bottomNavigationView.getMenu().size() < 1)
            return;

        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            final MenuItem bottomTabItem = bottomNavigationView.getMenu().getItem(i);
            try {
                if (Integer.parseInt(bottomTabItem.getTitleCondensed().toString()) == id) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bMap = iconAsBitmap(icon, false);
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bMap);
                            bottomTabItem.setIcon(drawable);
                            setBottomTabBadges();
                        }
                    });
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Badge state is read from TabManager by tapp id, so it reflects the current tapp rather than
     * the list the menu was built from.
     */
    public void setBottomTabBadges() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // In the myChayns app the custom view is refreshed first, and the standard menu
                // below is processed as well.
                if (SlitteApp.isMyChaynsApp() && customBottomNavigationView != null) {
                    customBottomNavigationView.updateTabs();
                }

                TabManager.getINSTANCE().getTabGroups();

                // the last item is the "more" item
                for (int i = 0; i < bottomNavigationView.getMenu().size() - 1; i++) {
                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                    final MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                    if (SlitteApp.isMyChaynsApp() && i == 4) continue;
                    if (itemView != null && menuItem != null && menuItem.getTitleCondensed() != null) {
                        Tab bottomTab = TabManager.getINSTANCE().getTapp(Integer.parseInt(menuItem.getTitleCondensed().toString()));

                        if (bottomTab != null && bottomTab.getSuffix() != null && bottomTab.getSuffix().getText() != null &&
                                !TextUtils.isEmpty(bottomTab.getSuffix().getText().getValue()) &&
                                bottomTab.getSuffix().getType() == 1) {

                            View badgeView = itemView
                                    .findViewById(R.id.rlBadge);
                            if (badgeView == null) {
                                badgeView = LayoutInflater.from(SlitteActivity.this)
                                        .inflate(R.layout.badge_layout, itemView, false);
                                itemView.addView(badgeView);
                            }

                            TextView badge = ((TextView) badgeView
                                    .findViewById(R.id.badge));
                            badge.setText(bottomTab.getSuffix().getText().getValue());
                            badge.setVisibility(View.VISIBLE);

                        } else {
                            itemView.removeView(itemView.findViewById(R.id.rlBadge));
                        }

                        TextView largeText = ((TextView) itemView.findViewById(com.google.android.material.R.id.largeLabel));
                        largeText.setEllipsize(TextUtils.TruncateAt.END);
                        largeText.setPadding(20, 0, 20, 0);
                        largeText.requestLayout();

                        TextView smallText = ((TextView) itemView.findViewById(com.google.android.material.R.id.smallLabel));
                        smallText.setEllipsize(TextUtils.TruncateAt.END);
                        smallText.setPadding(20, 0, 20, 0);
                        smallText.requestLayout();

                    }
                }
            }
        });

    }
}
