/*
 * Binds RssNews items into a compact ticker list that uses a single row layout showing a caption,
 * an optional date with an icon and an optional delete icon. getView inflates
 * item_ticker_card_short only when no recycled row is given, keeps its four child views in an
 * immutable ViewHolder stored as the row's tag, and on every bind resets the text, the visibility
 * and the delete icon's tag for the current item. Tapping the delete icon asks for confirmation,
 * runs deleteTickerEntry on a background task, then on the UI thread either shows a failure dialog
 * or removes the item. Each item plays its entry animation only the first time it is shown.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;

import java.util.List;

public class TickerListAdapterShort extends ArrayAdapter<RssNews> implements View.OnClickListener
{
    /**
     * The log tag is the class's canonical name.
     */
    private static final String TAG = TickerListAdapterShort.class.getCanonicalName();


    private boolean m_bShowRSSDate = true;
    private Activity m_Activity = null;
    /**
     * Starts hidden, but the constructor always replaces it with the result of
     * SlitteApp.isInUACGroup(1, true), and this class has no setter for it.
     */
    private boolean m_bShowDeleteIcon = false;

    /**
     * The context is cast to Activity, so any other context throws ClassCastException.
     */
    public TickerListAdapterShort(Context context, List<RssNews> objects)
    {
        super(context, R.id.tvTickerCardDate, objects);
        m_Activity = (Activity) context;
        Log.v(TAG, "TickerListAdapterShort");

        m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Logs every bind at verbose level with its position.
        Log.v(TAG, "getView", new LogData().add("iPosition", position));
        RssNews item = getItem(position);

        ViewHolder viewHolder;
        //
        // Reuse a non-null View and its viewHolder if possible.
        //
        if (convertView == null)
        {
            // Layout and color work happen only for new rows; recycled rows skip them.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_ticker_card_short, parent, false);

            TextView tvTitle = convertView.findViewById(R.id.tvTickerCardShortTitle);
            TextView tvDate = convertView.findViewById(R.id.tvTickerCardShortDate);
            ImageView ivIcon = convertView.findViewById(R.id.ivTickerCardShortIcon);
            ImageView ivDeleteEntry = convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);

            convertView.findViewById(R.id.rlTickerCardShort).setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
            convertView.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());

            // This tag and listener are replaced below whenever the icon is shown; when it is
            // hidden the stale tag is never clicked.
            ivDeleteEntry.setOnClickListener(this);
            ivDeleteEntry.setTag(item);

            viewHolder = new ViewHolder(tvTitle, tvDate, ivIcon, ivDeleteEntry);

            // Colors are applied only when a row is created, so a recycled row keeps its original
            // colors.
            viewHolder.tvTitle.setTextColor(ColorManager.getINSTANCE().getTitle());
            viewHolder.tvDate.setTextColor(ColorManager.getINSTANCE().getBodyText());
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Rebinding on every pass keeps the tag pointing at the current item, since a recycled
        // row's tag still names its previous item.
        if(m_bShowDeleteIcon)
        {
            viewHolder.ivDeleteEntry.setOnClickListener(this);
            viewHolder.ivDeleteEntry.setTag(item);
            viewHolder.ivDeleteEntry.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.ivDeleteEntry.setVisibility(View.GONE);
        }
        //
        // Fill Viewholder with values
        //
        viewHolder.tvTitle.setText(item.getCaption());

        // When shown, the date text is refreshed and the date and the icon are shown on every bind.
        // When hidden, both the date and the icon are hidden.
        if (m_bShowRSSDate)
        {
            // Date text is only refreshed while shown, so a hidden date may still hold an older
            // item's time.
            viewHolder.tvDate.setText(item.getFormatedTime());
            viewHolder.tvDate.setVisibility(View.VISIBLE);
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.tvDate.setVisibility(View.GONE);
            viewHolder.ivIcon.setVisibility(View.GONE);
        }

        // The flag lives on the item, so a row scrolled back into view does not play the animation
        // again.
        if(!item.isHasAnimated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            convertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new));
            item.setHasAnimated(true);
        }

        return convertView;
    }

    /**
     * Only stores the value; rows already shown update when they are next bound.
     */
    public void setShowRSSDate(boolean state)
    {
        m_bShowRSSDate = state;
    }

    /**
     * Fields are final and set once in the constructor, so a holder always belongs to the row it
     * was created with.
     */
    protected static class ViewHolder
    {
        public final TextView tvTitle;
        public final TextView tvDate;
        public final ImageView ivIcon;
        public final ImageView ivDeleteEntry;

        public ViewHolder(TextView tvTitle, TextView tvDate, ImageView ivIcon, ImageView ivDeleteEntry)
        {
            this.tvTitle = tvTitle;
            this.tvDate = tvDate;
            this.ivIcon = ivIcon;
            this.ivDeleteEntry = ivDeleteEntry;
        }
    }

    @Override
    public void onClick(View v)
    {
        // A tag that is not an RssNews is caught and printed, leaving null, so the click does
        // nothing.
        RssNews currentNews = null;
        try
        {
            currentNews = (RssNews) v.getTag();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        if(currentNews != null)
        {
            // Final copies of the id and the item let the nested anonymous classes use them.
            final long newsID = currentNews.getId();
            final RssNews finalNews = currentNews;
            // The "no" button has no listener and only closes the dialog.
            DialogManager.show(m_Activity,
                    SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title),
                    SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text),
                    SlitteApp.getAppContext().getString(R.string.yes),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The delete request runs on a background task, away from the UI
                            // thread.
                            TaskExecutor.executeAsynchronous(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SlitteDataConnector slitteDataConnector = new SlitteDataConnector();
                                    if (!slitteDataConnector.deleteTickerEntry(newsID))
                                    {

                                        // On failure the error dialog is shown on the UI thread,
                                        // because this code runs on the background task.
                                        m_Activity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                DialogManager.showOkDialog(m_Activity,
                                                        SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_failure_text),
                                                        null, false);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        m_Activity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // On success the item leaves the adapter's list and
                                                // the rows redraw, also on the UI thread.
                                                remove(finalNews);
                                                notifyDataSetChanged();
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    },
                    SlitteApp.getAppContext().getString(R.string.no),
                    null, true);
        }
    }
}
