/*
 * Draws one bottom-navigation entry: an inflated layout with an icon, a label and a badge
 * container, filled from a Tab, plus a colored circle that appears behind the entry when it is
 * selected. The host passes in a click callback and an index. onTouch records where a press lands,
 * and onClick forwards the index to the callback, then asks the activity to switch to or reload
 * the tapp. setSelected(true) builds the circle using the margins onTouch left behind. The private
 * selected flag stops setSelection from stacking circles, and SavedState carries it across
 * instance-state saving.
 */
package com.Renrivo.android.slitte.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.TabManager;

import org.jetbrains.annotations.NotNull;

public class CustomBottomNavigationMenuItem extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private ImageView icon;

    private TextView text;

    /**
     * Own flag, separate from the View's selected state: true once the circle has been drawn,
     * false after clearSelection.
     */
    private boolean selected;
    private int tabIndex;
    /**
     * Circle margins in pixels, set by onTouch on each press and read by setSelection; both stay
     * zero until the first press.
     */
    private int animTopMargin = 0;
    private int animLeftMargin = 0;

    private Animation zoomInAnimation;

    private Context context;
    private Tab tab;

    private Callback<Integer> clickCallback;

    /**
     * Gate for both onClick and onTouch; the setEnabled and isEnabled overrides below use only
     * this field and leave the View's enabled state unchanged.
     */
    private boolean enabled = true;

    /**
     * Layout-inflation constructor: it builds the same views but attaches no click or touch
     * listener and sets no tab or callback, so this entry does not react to clicks or touches.
     */
    public CustomBottomNavigationMenuItem(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Inflated without a parent, so the layout's root params are dropped and replaced by the
        // MATCH_PARENT params passed to addView.
        View view = li.inflate(R.layout.layout_bnv_item, null);


        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = view.findViewById(R.id.bnvItemIcon);
        text = view.findViewById(R.id.bnvItemText);
        zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);

    }


    /**
     * Programmatic constructor for an entry in the host's row; first marks the leading entry,
     * which gets a larger icon and no label.
     */
    public CustomBottomNavigationMenuItem(Context context, Tab tab, boolean first, Callback<Integer> clickCallback, int tabIndex) {
        super(context);
        this.context = context;
        this.clickCallback = clickCallback;
        this.tabIndex = tabIndex;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View view = li.inflate(R.layout.layout_bnv_item, null);

        view.setClickable(true);
        view.setOnClickListener(this);
        // The touch listener always returns false, so the click listener still fires after it on
        // the same gesture.
        view.setOnTouchListener(this);

        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = view.findViewById(R.id.bnvItemIcon);
        text = view.findViewById(R.id.bnvItemText);

        this.tab = tab;

        if (tab != null) {
            text.setText(tab.getText());

            String iconString = "";
            if (tab.getIcon() != null) {
                iconString = tab.getIcon();
            } else {
                // A tab without an icon falls back to a fixed icon name, so iconAsBitmap always
                // receives a non-null string.
                iconString = "fa-plus";
            }


            Bitmap bm = SlitteActivity.getInstance().iconAsBitmap(iconString, true);
            icon.setImageDrawable(new BitmapDrawable(this.getResources(), bm));
        }

        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        if (first) {
            text.setVisibility(GONE);

            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();

            DisplayMetrics metrics = this.getResources().getDisplayMetrics();

            // 36 dp is converted to pixels for the current density, e.g. 36 × 2.0 = 72 px on a
            // density-2 screen; the int cast truncates any fraction.
            layoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    36,
                    metrics
            );

            layoutParams.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    36,
                    metrics
            );

            icon.setLayoutParams(layoutParams);

        }

        zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);


        // Runs after inflation, so the badge container exists; a null tab, as in the 'more' entry,
        // just hides the container.
        setBadge(tab);


    }

    /**
     * Shows the tab's suffix text as a badge when that text is non-empty. Otherwise it removes any
     * badge view and makes the container invisible, which still keeps its space in the layout. It
     * also replaces the stored tab, so getTab and onClick use the newer tab from then on.
     */
    public void setBadge(Tab tab){
        this.tab = tab;

        RelativeLayout rlBadgeContainer = findViewById(R.id.rlBadgeContainer);
        if(this.tab != null && this.tab.getSuffix() != null && this.tab.getSuffix().getText() != null && !TextUtils.isEmpty(this.tab.getSuffix().getText().getValue())) {

            //Setting the count on badge
            View view = LayoutInflater.from(context).inflate(R.layout.badge_layout, rlBadgeContainer, false);
            // The badge shown so far gives way to the new one.
            rlBadgeContainer.removeView(rlBadgeContainer.findViewById(R.id.rlBadge));
            rlBadgeContainer.addView(view);
            TextView badgeTextView = view.findViewById(R.id.badge);
            badgeTextView.setText(this.tab.getSuffix().getText().getValue());
            badgeTextView.setVisibility(View.VISIBLE);
            rlBadgeContainer.setVisibility(View.VISIBLE);
        }else {
            RelativeLayout rlBadge = rlBadgeContainer.findViewById(R.id.rlBadge);
            rlBadgeContainer.removeView(rlBadge);
            rlBadgeContainer.setVisibility(View.INVISIBLE);

        }
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setText(String text) {
        this.text.setText(text);
    }


    public Tab getTab() {
        return tab;
    }

    /**
     * Only stores the tab; unlike setBadge, it updates neither the label, the icon nor the badge.
     */
    public void setTab(Tab tab) {
        this.tab = tab;
    }

    /**
     * The host view clears every entry and then selects one through this override.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setSelection();
        } else {
            clearSelection();
        }
    }


    /**
     * The callback runs before the tapp switch, so the host's selection update happens first.
     * Index 4 is the 'more' slot: with no tab it only calls hideShowMoreTabsView, and with a tab
     * it calls it after the switch.
     */
    @Override
    public void onClick(View view) {
        if (!enabled) {
            return;
        }
        if(clickCallback != null){
            clickCallback.callback(tabIndex);
        }
        SlitteActivity activity = SlitteActivity.getInstance();
        if (tab == null) {
            if(this.tabIndex == 4) {
                activity.hideShowMoreTabsView();
            }
            return;
        }

        // A different tapp id fires a select event; tapping the tapp already shown reloads it,
        // unless the site view is visible.
        if (tab.getTappID() != TabManager.getINSTANCE().getCurrentTappId()) {
            OnSelectTapEvent event = new OnSelectTapEvent(
                    tab.getTappID(),
                    null,
                    OnSelectTapEvent.TapEventType.TAPPID,
                    false
            );
            activity.onSelectTabEvent(event);
        }else{
            if(!activity.isChaynsSiteViewVisible()){
                activity.forceReloadTapp();
            }
        }

        if(this.tabIndex == 4) {
            activity.hideShowMoreTabsView();
        }
    }

    /**
     * Builds the highlight: a fresh RelativeLayout container holding a circle view sized by
     * bnv_menuitem_bg_width and placed with the margins from onTouch, then plays the zoom-in
     * animation on it.
     */
    private void setSelection() {
        // Already selected: returning here keeps a second call from adding a second circle.
        if (selected) return;
        // The leading entry gets no circle while the activity reports the site view.
        if (tabIndex == 0) {
            if (SlitteActivity.getInstance().isChaynsSiteView()) {
                return;
            }
        }

        // Drops the container from a previous selection, since clearSelection only hid its circle.
        RelativeLayout rlMenuItem = findViewById(R.id.bnv_menuitem_rl);
        if (rlMenuItem != null) {
            this.removeView(rlMenuItem);
        }

        rlMenuItem = new RelativeLayout(context);
        rlMenuItem.setId(R.id.bnv_menuitem_rl);
        // Negative elevation draws the container behind the inflated icon and label.
        rlMenuItem.setZ(-10);
        this.addView(rlMenuItem, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.bnv_menuitem_bg_width),
                (int) getResources().getDimension(R.dimen.bnv_menuitem_bg_width)
        );

        lp.topMargin = animTopMargin;
        lp.leftMargin = animLeftMargin;

        View circleView = new View(context);

        circleView.setId(R.id.bnv_menuitem_bg);
        circleView.setLayoutParams(lp);

        Drawable d = getResources().getDrawable(R.drawable.circle_color);
        if (d != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // users of the same resource.
            d.mutate();
            d.setColorFilter(SlitteApp.getDefaultColorSchemeColor(), PorterDuff.Mode.SRC_ATOP);
        }
        circleView.setBackground(d);

        rlMenuItem.addView(circleView);


        circleView.startAnimation(zoomInAnimation);


        // Set only after the circle exists; the early returns above leave the flag false.
        selected = true;
    }

    /**
     * Hides the circle rather than removing it; setSelection removes the whole container the next
     * time it runs.
     */
    private void clearSelection() {
        View circleView = findViewById(R.id.bnv_menuitem_bg);
        if (circleView != null) {
            circleView.setAnimation(null);
            circleView.setVisibility(View.GONE);
        }
        selected = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returning false here and at the end leaves the event to the click listener.
        if (!enabled) {
            return false;
        }


        // Only the press position is used; it is stored before the click that may lead to
        // setSelection.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            float y = motionEvent.getY();
            float x = motionEvent.getX();

            float halfWidth = getResources().getDimension(R.dimen.bnv_menuitem_bg_width) / 2;


            float iconWidth = getResources().getDimension(R.dimen.bottom_navigation_icon_width);


            int minOfLeft = -(int) (iconWidth / 2);
            int newValue = (int) (x - iconWidth);
            // max followed by min with the same bound leaves newValue at minOfLeft whatever the
            // touch point. Both margins become halfWidth - iconWidth / 2, e.g. a 48 px background
            // and a 24 px icon give 24 - 12 = 12 px.
            newValue = Math.max(newValue, minOfLeft);
            newValue = Math.min(newValue, minOfLeft);
            animLeftMargin = newValue + (int) halfWidth;

            newValue = (int) (y - iconWidth);
            newValue = Math.max(newValue, minOfLeft);
            newValue = Math.min(newValue, minOfLeft);
            animTopMargin = newValue + (int) halfWidth;


        }

        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces the icon with a bitmap drawn by the activity from the given icon name, the same way
     * the constructor draws a tab icon.
     */
    public void setIconText(String iconText) {
        Bitmap b = SlitteActivity.getInstance().iconAsBitmap(iconText, true);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
        icon.setImageDrawable(drawable);
    }
    /**
     * Saves the selected flag as 1 or 0 alongside the view's own saved state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.selected = selected ? 1 : 0;

        return savedState;
    }

    /**
     * Only the flag is restored and no circle is rebuilt here; while the flag is true,
     * setSelection returns at once.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.selected = ss.selected == 1;
        requestLayout();
    }

    /**
     * Parcelable holder for the selected flag; the int is written after the superclass state and
     * read back in the same order.
     */
    private static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
                // A failure while reading yields null instead of propagating the exception.
                try {
                    return new SavedState(parcel, classLoader);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int i) {
                return new SavedState[i];
            }
        };

        private int selected;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            readState(parcel);
        }

        /**
         * Class-loader form of the BaseSavedState constructor, available from API 24.
         */
        @TargetApi(Build.VERSION_CODES.N)
        private SavedState(Parcel parcel, ClassLoader classLoader) {
            super(parcel, classLoader);
            readState(parcel);
        }

        private void readState(Parcel parcel) {
            selected = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selected);
        }

        @NotNull
        @Override
        public String toString() {
            // Produces text such as CustomBottomNavigationMenuItem.SavedState{1a2b3c selected=1}.
            String sb = "";
            sb += CustomBottomNavigationMenuItem.class.getSimpleName();
            sb += "." + SavedState.class.getSimpleName();
            sb += "{" + Integer.toHexString(System.identityHashCode(this));
            sb += " selected=" + selected;
            sb += "}";
            return sb;
        }
    }
}
