/*
 * Turns a list of RssNews items into ticker cards for a list view, choosing one of six layouts per
 * item from its placeholder flag and image position. getItemViewType maps each item to a layout
 * constant. getView inflates that layout only when no recycled row is given, keeps its child views
 * in a holder stored as the row's tag, and refills text, date, image and delete icon on every
 * bind. When an item has no caption, setFirstWordsStyle gives the opening words of the message the
 * title style and may shorten the text to the view's maximum lines. Tapping the delete icon opens
 * a confirmation dialog, runs the delete on a background task, and posts either an error dialog or
 * the item's removal back to the activity's UI thread.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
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
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

public class TickerListAdapterDefault extends ArrayAdapter<RssNews> implements View.OnClickListener
{

    /**
     * The constants start at 1, so VIEW_TYPE_COUNT is 7 rather than 6, because a list view
     * requires every view type to be below getViewTypeCount.
     */
    private static final int ITEM_VIEWTYPE_BOTTOM = 1;
    private static final int ITEM_VIEWTYPE_LEFT = 2;
    private static final int ITEM_VIEWTYPE_NONE = 3;
    private static final int ITEM_VIEWTYPE_RIGHT = 4;
    private static final int ITEM_VIEWTYPE_TOP = 5;
    private static final int ITEM_VIEWTYPE_PLACEHOLDER = 6;
    private static final int VIEW_TYPE_COUNT = 7;

    /**
     * These flags are read on every bind; changing them through the setters only affects rows when
     * they are next bound.
     */
    private boolean m_bShowRSSDate = true;
    private boolean m_bShowDeleteIcon = true;
    private boolean m_firstWordStyleEnabled = true;
    /**
     * Holds the context cast to Activity, so both constructors throw ClassCastException for any
     * other context; it hosts the dialogs and runs results on the UI thread.
     */
    private Activity m_Activity = null;

    public LayoutInflater m_inflater;

    /**
     * First-word styling stays enabled here; the delete icon's starting visibility comes from
     * SlitteApp.isInUACGroup(1, true), and setShowDeleteIcon can change it later.
     */
    public TickerListAdapterDefault(Context context, List<RssNews> objects)
    {
        super(context, R.id.tvTickerCardDate, objects);

        m_Activity = (Activity) context;
        m_inflater = LayoutInflater.from(getContext());

        m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
    }

    /**
     * Same as the other constructor, but lets the caller switch off title styling of caption-less
     * messages.
     */
    public TickerListAdapterDefault(Context context, List<RssNews> objects, boolean firstWordStyleEnabled)
    {
        super(context, R.id.tvTickerCardDate, objects);

        m_Activity = (Activity) context;
        m_inflater = LayoutInflater.from(getContext());

        m_firstWordStyleEnabled = firstWordStyleEnabled;
        m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        final RssNews item = getItem(position);
        // The view type picks the layout; a recycled convertView always has the same type, because
        // the list view keeps recycled rows per getItemViewType.
        int viewType = getItemViewType(position);

        String time = item.getFormatedTime();
        String body = item.getMessage();
        String title = item.getCaption();

        MainViewHolder holder;
        //
        // Reuse a non-null View and its viewHolder if possible.
        //
        if (convertView == null)
        {
            switch (viewType)
            {
                case ITEM_VIEWTYPE_BOTTOM:
                    convertView = m_inflater.inflate(R.layout.item_ticker_card_bottom, parent, false);
                    break;
                case ITEM_VIEWTYPE_LEFT:
                    convertView = m_inflater.inflate(R.layout.item_ticker_card_left, parent, false);
                    break;
                case ITEM_VIEWTYPE_NONE:
                    convertView = m_inflater.inflate(R.layout.item_ticker_card_none, parent, false);
                    break;
                case ITEM_VIEWTYPE_RIGHT:
                    convertView = m_inflater.inflate(R.layout.item_ticker_card_right, parent, false);
                    break;
                case ITEM_VIEWTYPE_TOP:
                    convertView = m_inflater.inflate(R.layout.item_ticker_card_top, parent, false);
                    break;
                case ITEM_VIEWTYPE_PLACEHOLDER:
                    convertView = m_inflater.inflate(R.layout.item_ticker_card_placeholder, parent, false);
                    break;
                default:
                    convertView = m_inflater.inflate(R.layout.item_ticker_card_placeholder, parent, false);
                    break;
            }
            holder = new MainViewHolder();

            // Placeholder rows leave all holder fields null; the fill step below also skips
            // placeholders, so those fields are never read.
            if (!item.isPlaceholder())
            {
                holder.ivDeleteEntry = convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);
                holder.tvTickerCardDate = convertView.findViewById(R.id.tvTickerCardDate);
                holder.tvTickerCardMessage = convertView.findViewById(R.id.tvTickerCardMessage);
                holder.tvTickerCardTitle = convertView.findViewById(R.id.tvTickerCardTitle);
                if(viewType != -5)
                holder.ivTickerCardImage = convertView.findViewById(R.id.ivTickerCardImage);

                // Theme colors are applied only when a row is created, so a recycled row keeps the
                // colors it was inflated with.
                holder.tvTickerCardDate.setTextColor(ColorManager.getINSTANCE().getBodyText());
                holder.tvTickerCardMessage.setTextColor(ColorManager.getINSTANCE().getBodyText());
                holder.tvTickerCardTitle.setTextColor(ColorManager.getINSTANCE().getTitle());
            }
            // Runs for every layout, including the placeholder, so each of them must contain both
            // of these container views.
            convertView.findViewById(R.id.rlTickerCardContent).setBackgroundColor(ColorManager.getINSTANCE().getEntryBackground());
            convertView.findViewById(R.id.rlEntryOuterContainer).setBackgroundColor(ColorManager.getINSTANCE().getEntryLine());

            convertView.setTag(holder);

        }
        else
        {
            holder = (MainViewHolder) convertView.getTag();
        }

        //
        // Fill Viewholder with values
        //
        if (!item.isPlaceholder())
        {
            // Clears the old item's text on a recycled row; with no caption and an empty body
            // nothing else sets the message, so without this step the previous text would stay.
            holder.tvTickerCardTitle.setText("");
            holder.tvTickerCardMessage.setText("");
            holder.tvTickerCardDate.setText(time);

            //Without a title the beginning of the message gets the title style
            if (!TextUtils.isEmpty(title))
            {
                holder.tvTickerCardTitle.setVisibility(View.VISIBLE);
                holder.tvTickerCardTitle.setText(title);
                holder.tvTickerCardTitle.setSelected(true);
                holder.tvTickerCardMessage.setText(body);
            }
            else
            {
                holder.tvTickerCardTitle.setVisibility(View.GONE);
                // With no caption the title view is hidden and the start of the message takes its
                // place as a styled heading.
                setFirstWordsStyle(holder.tvTickerCardMessage, body);
            }

            //Set date
            holder.tvTickerCardDate.setVisibility(m_bShowRSSDate ? View.VISIBLE : View.GONE);

            //image
            if (viewType != ITEM_VIEWTYPE_NONE)
            {
                // Layouts other than NONE show an image, so only those load one.
                NewImageLoader.getINSTANCE().loadNewsImage(item, holder.ivTickerCardImage);
            }

            //delete
            if (holder.ivDeleteEntry != null && m_bShowDeleteIcon)
            {
                // Listener and tag are set again on every bind because a recycled row's tag still
                // names its previous item, and onClick reads the item back from this tag.
                holder.ivDeleteEntry.setOnClickListener(this);
                holder.ivDeleteEntry.setTag(item);
                holder.ivDeleteEntry.setVisibility(View.VISIBLE);
            }
            else if (holder.ivDeleteEntry != null)
            {
                holder.ivDeleteEntry.setVisibility(View.GONE);
            }
        }

        // The flag lives on the item, so scrolling a row away and back does not play the entry
        // animation again.
        if (!item.isHasAnimated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            convertView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new));
            item.setHasAnimated(true);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Placeholders are checked first; otherwise the item's integer image position indexes
        // eImagePosition.values(), so a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        RssNews item = getItem(position);
        if (item.isPlaceholder())
        {
            return ITEM_VIEWTYPE_PLACEHOLDER;
        }

        switch (RssNews.eImagePosition.values()[item.getImagePosition()])
        {
            case BOTTOM:
                return ITEM_VIEWTYPE_BOTTOM;
            case LEFT:
                return ITEM_VIEWTYPE_LEFT;
            case NONE:
                return ITEM_VIEWTYPE_NONE;
            case RIGHT:
                return ITEM_VIEWTYPE_RIGHT;
            case TOP:
                return ITEM_VIEWTYPE_TOP;
            default:
                return super.getItemViewType(position);

        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Must exceed the largest view type (6), so it is 7.
        return VIEW_TYPE_COUNT;
    }

    public void setShowRSSDate(boolean state)
    {
        m_bShowRSSDate = state;
    }

    /**
     * Only stores the value; rows already shown change when they are next bound.
     */
    public void setShowDeleteIcon(boolean state)
    {
        m_bShowDeleteIcon = state;
    }

    /**
     * Caches the child views of one row so getView does not search the view tree on every bind.
     */
    protected class BaseViewHolder
    {
        protected ImageView ivDeleteEntry;
        protected ImageView ivTickerCardImage;
        protected TextView tvTickerCardDate;
        protected TextView tvTickerCardMessage;
        protected TextView tvTickerCardTitle;
    }

    private class MainViewHolder extends BaseViewHolder
    {

    }

    /**
     * Shows the text and gives its beginning the title style, up to the first space
     * after 20 characters or the first line break.
     *
     * @param text String that will be styled
     */
    private void setFirstWordsStyle(TextView view, String text)
    {
        // Allows one delayed retry in case the TextView has not been laid out yet.
        setFirstWordsStyle(view, text, true);
    }

    /**
     * Shows the text and gives its beginning the title style, up to the first space
     * after 20 characters or the first line break.
     *
     * @param text  String that will be styled
     * @param retry Flag if a retry should be performed, when the TextView is not yet laid out
     */

    private void setFirstWordsStyle(final TextView view, final String text, boolean retry)
    {
        // Null or empty text leaves the view as it is, which keeps the empty text set by getView.
        if (view != null && text != null && text.length() > 0)
        {
            view.setText(text);

            if(!m_firstWordStyleEnabled)
            {
                return;
            }

            // The styled part ends at the first line break anywhere, or at the first space at
            // index 20 or later, else it covers the whole text; for "Storm warning issued for the
            // coast" the space at index 20 ends it, styling "Storm warning issued".
            int firstWordsEndPos = text.length();
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                if ((c == ' ' && i >= 20) || (c == '\n'))
                {
                    firstWordsEndPos = i;
                    break;
                }
            }

            // The line-count check uses getMaxLines, which needs API 16 (JELLY_BEAN); older
            // versions skip shortening.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                // Without a layout the line count is 0, so a second call is posted 2 ms later with
                // retry false, which limits it to one retry; this call still continues and styles
                // the full text.
                if (view.getLineCount() == 0 && retry)
                {
                    view.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setFirstWordsStyle(view, text, false);
                        }
                    }, 2);
                }

                // Keeps the text up to three characters before the visible end of the last allowed
                // line and adds an ellipsis; for example, a visible end at offset 120 keeps 117
                // characters plus "…".
                if (view.getLineCount() > view.getMaxLines())
                {
                    int lineEnd = view.getLayout().getLineVisibleEnd(view.getMaxLines() - 1);
                    String shortenedText = view.getText().toString().substring(0, lineEnd - 3);
                    view.setText(shortenedText + "\u2026");
                }
            }

            // Clamps the end to the possibly shortened text so setSpan never goes past it; an end
            // of 150 on 118 characters becomes 118.
            if (view.getText().toString().length() < firstWordsEndPos)
            {
                firstWordsEndPos = view.getText().toString().length();
            }
            Spannable span = new SpannableString(view.getText().toString());

            // The text appearance span and the color span cover the same range, so the heading
            // gets both the Title style and the theme title color.
            span.setSpan(new TextAppearanceSpan(getContext(), R.style.Title), 0, firstWordsEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ColorManager.getINSTANCE().getTitle()), 0, firstWordsEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(span, TextView.BufferType.SPANNABLE);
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
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (currentNews != null)
        {
            // The id and the item are copied into final locals so the nested anonymous classes can
            // use them.
            final long newsID = currentNews.getId();
            final RssNews finalNews = currentNews;
            // The "no" button has no listener, so it only closes the dialog.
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

                                        // Dialogs and adapter changes go through runOnUiThread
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
                                                // Removes the item from the adapter's list and
                                                // redraws the rows.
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
