package com.Renrivo.android.slitte;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements
        IClientVersionChecker,
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo,
        IChaynsWebView.AdContainerListener {

    public static int firstTappId;
    Animation anim_2;
    private BottomNavigationView bottomNavigationView;
    private ArrayList<Tab> bottomTabs;
    private ArrayList<Tab> currentBottomTabs;
    private int defaultGroupId;
    private ArrayList<Integer> lastTapps;
    private ImageView tbBurgerOpen;
    private ImageView tbSettingsGear;
    /**
     * Written by the touch listener on ACTION_DOWN and read when the next selection circle is
     * placed.
     */
    int animTopMargin = 0;
    int animLeftMargin = 0;

    /**
     * Tabs are compared by their Gson JSON, so any serialized field change counts as a difference,
     * including badge text. Each list1 element only needs some JSON-equal element in list2, so
     * order does not matter and duplicates are not counted. Two null lists are equal.
     */
    private boolean checkArrayLists(ArrayList<Tab> list1, ArrayList<Tab> list2) {
        if (list1 == null && list2 == null) {
            return true;
        } else if ((list1 == null && list2 != null) || (list1 != null && list2 == null)) {
            return false;
        } else if (list1.size() != list2.size()) {
            return false;

        }

        for (Tab tab1 : list1) {
            boolean found = false;

            for (Tab tab2 : list2) {
                if (new Gson().toJson(tab2).equals(new Gson().toJson(tab1))) {
                    found = true;
                }
            }

            if (!found) {
                return false;
            }
        }

        return true;
    }

    public void setBottomNavigationItems() {
        if (SlitteApp.isChaynsApp()) {
            setBottomNavigationItemsV2();
        } else {
            // All view work below must run on the main thread, whatever thread calls this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With forced login and no session, the menu stays empty and no tapp is
                    // selected.
                    if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
                        bottomNavigationView.getMenu().clear();
                        return;
                    }

                    bottomTabs = TabManager.getINSTANCE().getBottomNavigationTabs();
                    // A full rebuild happens only when there is no cached list or the tabs
                    // changed. Otherwise the existing items only get their badges and checked
                    // state refreshed.
                    if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs)) {
                        currentBottomTabs = bottomTabs;
                        if (!SlitteApp.isChaynsApp()) {
                            bottomNavigationView.getMenu().clear();
                        }

                        int bottomMenuMaxCount = bottomNavigationView.getMaxItemCount();

                        if (bottomNavigationView.getMenu().size() < bottomMenuMaxCount) {

                            if (SlitteApp.isChaynsApp()) {
                                //show settings gear instead of burger menu
                                tbSettingsGear.setVisibility(View.VISIBLE);
                                tbBurgerOpen.setVisibility(View.GONE);

                                Tab firstTab = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
                                if (firstTab != null) {
                                    Bitmap bitmap = iconAsBitmap(firstTab.getIcon(), false);
                                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                                    bottomNavigationView.getMenu().add(0, firstTab.getTappID(), 0, firstTab.getText()).setIcon(d).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                    bottomNavigationView.getMenu().getItem(0).setTitleCondensed(String.valueOf(firstTappId));
                                }
                            }

                            if (bottomTabs != null && bottomTabs.size() > 0) {
                                int i = 0;
                                for (Tab tab : bottomTabs) {
                                    if (tab != null) {
                                        // EXCLUSIVE tabs never get a bottom item.
                                        if (tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                            //add to bottom menu
                                            int menuCount = bottomNavigationView.getMenu().size();
                                            if (menuCount < bottomMenuMaxCount) {
                                                // A tapp id already in the menu is not added again
                                                // and does not advance i.
                                                if (bottomNavigationView.getMenu().findItem(tab.getTappID()) == null) {
                                                    String tappIcon = "fa-plus";
                                                    if (tab.getIcon() != null) {
                                                        tappIcon = tab.getIcon();
                                                    }

                                                    Bitmap bitmap = iconAsBitmap(tappIcon, false);
                                                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                                                    bottomNavigationView.getMenu().add(0, tab.getTappID(), i, tab.getText()).setIcon(d).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                                    MenuItem menuItem = bottomNavigationView.getMenu().findItem(tab.getTappID());

                                                    //for "myCHAYNS" App: skip the remaining setup of the fifth item
                                                    if (SlitteApp.isMyChaynsApp() && i == 4) {
                                                        continue;
                                                    }

                                                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                                    // The child index is i, the count of items actually
                                                    // added, not the position in bottomTabs. It matches
                                                    // because items are added with order i and skipped
                                                    // tabs do not advance i.
                                                    final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);

                                                    if (itemView != null) {
                                                        TabManager.getINSTANCE().getTapp(tab.getTappID());

                                                        // A badge is shown only for suffix type 1 with
                                                        // non-empty text. The badge layout is inflated once
                                                        // per item and reused through its id. In every other
                                                        // case it is removed.
                                                        if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) && tab.getSuffix().getType() == 1) {
                                                            View rlBadge = itemView.findViewById(R.id.rlBadge);
                                                            if (rlBadge == null) {
                                                                rlBadge = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, itemView, false);
                                                                itemView.addView(rlBadge);
                                                            }

                                                            TextView tvBadge = rlBadge.findViewById(R.id.badge);
                                                            tvBadge.setText(tab.getSuffix().getText().getValue());
                                                            tvBadge.setVisibility(View.VISIBLE);
                                                        } else {
                                                            View badge = itemView.findViewById(R.id.rlBadge);
                                                            itemView.removeView(badge);
                                                        }

                                                        TextView view = itemView.findViewById(com.google.android.material.R.id.largeLabel);
                                                        view.setEllipsize(TextUtils.TruncateAt.END);
                                                        // Padding is in raw pixels, not dp.
                                                        view.setPadding(20, 0, 20, 0);
                                                        view.requestLayout();

                                                        TextView view2 = itemView.findViewById(com.google.android.material.R.id.smallLabel);
                                                        view2.setEllipsize(TextUtils.TruncateAt.END);
                                                        view2.setPadding(20, 0, 20, 0);
                                                        view2.requestLayout();
                                                    }

                                                    // The tapp id is stored as the condensed title.
                                                    // Later matching parses it with Integer.parseInt, so
                                                    // it must stay a plain number.
                                                    menuItem.setTitleCondensed(String.valueOf(tab.getTappID()));

                                                    //add image
                                                    final int newPos = i;
                                                    final String iconUrl = tab.getIconUrl();
                                                    final String iconBase64 = tab.getIconBase64();

                                                    // Base64 icons take precedence over URLs. Loading is
                                                    // deferred 100 ms on this thread's looper, and
                                                    // newPos is captured because i keeps changing in the
                                                    // loop.
                                                    if (isBase64(iconBase64)) {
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
                                                        resetBottomMenuItemIcon(newPos);
                                                    }

                                                    i++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            // Reached when the menu already holds the maximum item count. Tabs are
                            // matched to items by the tapp id in the condensed title.
                            if (bottomTabs != null && bottomTabs.size() > 0) {
                                for (Tab tab : bottomTabs) {
                                    for (int x = 0; x < bottomNavigationView.getMenu().size(); x++) {

                                        // just skip the last item if it is "myCHAYNS" App
                                        if (SlitteApp.isMyChaynsApp() && x == 4) {
                                            continue;
                                        }

                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(x);
                                        MenuItem menuItem = bottomNavigationView.getMenu().getItem(x);


                                        if (itemView != null && menuItem != null && menuItem.getTitleCondensed() != null && (tab.getTappID() == Integer.parseInt(menuItem.getTitleCondensed().toString()))) {
                                            if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) && tab.getSuffix().getType() == 1) {
                                                View rlBadge = itemView.findViewById(R.id.rlBadge);
                                                if (rlBadge == null) {
                                                    rlBadge = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(rlBadge);
                                                }

                                                TextView tvBadge = rlBadge.findViewById(R.id.badge);
                                                tvBadge.setText(tab.getSuffix().getText().getValue());
                                                tvBadge.setVisibility(View.VISIBLE);
                                            } else {
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                itemView.removeView(badge);
                                            }

                                            TextView view = itemView.findViewById(com.google.android.material.R.id.largeLabel);
                                            view.setEllipsize(TextUtils.TruncateAt.END);
                                            view.setPadding(20, 0, 20, 0);
                                            view.requestLayout();

                                            TextView view2 = itemView.findViewById(com.google.android.material.R.id.smallLabel);
                                            view2.setEllipsize(TextUtils.TruncateAt.END);
                                            view2.setPadding(20, 0, 20, 0);
                                            view2.requestLayout();
                                        }
                                    }
                                }

                            }
                            // lastTapps must be non-null here. Its last entry is the tapp to mark
                            // as checked.
                            if (lastTapps.size() > 0) {
                                // check the menu item of the most recent tapp
                                int tappId = lastTapps.get(lastTapps.size() - 1);
                                for (int k = 0; k < bottomNavigationView.getMenu().size(); k++) {
                                    MenuItem menuItem = bottomNavigationView.getMenu().getItem(k);
                                    if (menuItem.getTitleCondensed() != null && tappId == Integer.parseInt(menuItem.getTitleCondensed().toString())) {
                                        // Exclusive checkable means checking this item unchecks
                                        // the others in group 0.
                                        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                        menuItem.setChecked(true);
                                        break;
                                    }
                                }

                            }
                        }
                    }

                    int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                    Tab tapp = TabManager.getINSTANCE().getTapp(currentTappId);
                    // The current id may belong to a sub tapp rather than a top-level tab.
                    if (tapp == null) {
                        tapp = SubTappManager.getINSTANCE().getSubTapp(currentTappId);
                    }

                    // only set Tapp as selected if it is valid
                    if (currentTappId == -2 || (currentTappId > 0 && tapp != null)) {
                        // tab view [TABBAR] in the bottom
                        if (!SlitteApp.isChaynsApp()) {
                            Tab currentTapp = TabManager.getINSTANCE().getTapp(currentTappId);
                            addTabToBottomTabView(currentTapp);
                        }

                        setSelectedTabItem(currentTappId);
                    }
                }
            });

        }
    }

    /**
     * Only stops and hides the circle views. They stay attached until setBottomViewSelectedItem
     * replaces their container.
     */
    private void clearBottomViewSelection() {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            //animated ballon
            View rl = itemView.findViewById(R.id.bnv_menuitem_bg);
            if (rl != null) {
                rl.setAnimation(null);
                rl.setVisibility(View.GONE);
            }
        }
    }

    private void changeTabIconSize(int it) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        final View iconView = menuView.getChildAt(it);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.menu_item_height_normal);
        iconView.requestLayout();

        final View icon = iconView.findViewById(com.google.android.material.R.id.icon);
        ViewGroup.LayoutParams layoutParamsIcon = icon.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 40 dp converted to pixels, so at density 2.0 the icon becomes 80 x 80 px.
        layoutParamsIcon.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
        layoutParamsIcon.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
        icon.setLayoutParams(layoutParamsIcon);

        // setBottomViewSelectedItem dereferences anim_2 without a null check, so this method must
        // have run at least once before it.
        anim_2 = AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.zoom_in);
    }

    private void setBottomViewSelectedItem(int pos, int tapId) {
        View iconView = null;
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        if (menuView != null) {
            iconView = menuView.getChildAt(pos);
        }

        RelativeLayout rl = null;
        anim_2.setFillEnabled(true);
        if (iconView != null) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) iconView;
            rl = itemView.findViewById(R.id.bnv_menuitem_rl);
            if (rl != null) {
                // The previous container is removed so each item holds at most one circle.
                itemView.removeView(rl);
            }

            rl = new RelativeLayout(SlitteActivity.this);
            rl.setId(R.id.bnv_menuitem_rl);
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float y = event.getY();
                        float x = event.getX();

                        float circle_width = getResources().getDimension(R.dimen.bnv_menuitem_bg_width);
                        circle_width = circle_width / 2;

                        // remember the touch position, clamped around the icon, for the circle animation
                        float menu_item_width = getResources().getDimension(R.dimen.bottom_navigation_icon_width);
                        // The touch offset from the icon width is clamped to plus or minus half
                        // the icon width, then shifted by the circle radius. With a 48 px icon
                        // width and 40 px circle, x = 10 gives max(-38, -24) = -24, then +20 = -4.
                        // x = 100 gives 52, clamped to 24, then +20 = 44.
                        animLeftMargin = Math.min(Math.max((int) (x - menu_item_width), (int) (-menu_item_width / 2)), (int) (menu_item_width / 2)) + (int) circle_width;
                        animTopMargin = Math.min(Math.max((int) (y - menu_item_width), (int) (-menu_item_width / 2)), (int) (menu_item_width / 2)) + (int) circle_width;
                    }
                    // Returning false leaves the event unconsumed, so the item's normal click and
                    // selection still happen.
                    return false;
                }
            });
            // A negative z draws the circle container behind the icon and labels.
            rl.setZ(-10);
            itemView.addView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //add circle
            View ball = new View(SlitteActivity.this);
            ball.setId(R.id.bnv_menuitem_bg);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.bnv_menuitem_bg_width), (int) getResources().getDimension(R.dimen.bnv_menuitem_bg_width));
            // The circle uses the margins from the last ACTION_DOWN seen by any item's listener
            // before this call, not a touch made after it.
            layoutParams.topMargin = animTopMargin;
            layoutParams.leftMargin = animLeftMargin;
            ball.setLayoutParams(layoutParams);
            ball.setBackground(getDrawable(R.drawable.circle_color));
            rl.addView(ball);

            //animated ballon
            ball.startAnimation(anim_2);
        }

    }

    /**
     * Returns the index in bottomTabs, which includes tabs that never got a menu item. Returns -1
     * for a null item, an empty list or no matching tapp id.
     */
    private int getMenuItemPosition(MenuItem item) {
        if (bottomTabs != null && bottomTabs.size() > 0 && item != null) {
            for (int i = 0; i < bottomTabs.size(); i++) {
                if (bottomTabs.get(i).getTappID() == item.getItemId()) {
                    return i;
                }
            }
        }

        return -1;
    }
}
