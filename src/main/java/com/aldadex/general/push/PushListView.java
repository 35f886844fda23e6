/*
 * Shows the stored push messages, or only the newsfeed items when started with IS_NEWS_FEED set,
 * as a staggered grid sorted newest first, with an unread marker on each message not yet read.
 * onCreate copies and filters the global push list into mPushes and reads the global read-id set.
 * The inner adapter draws cells from those two fields, while the click listener updates the read
 * set and opens the message through the global state. On pause every listed message is recorded as
 * read, so unread markers last only until the screen is left once.
 */
package com.aldadex.general.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.etsy.android.grid.StaggeredGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class PushListView extends SlidingMenuActivity
{
    private final static String TAG = "PushListView";

    public static final String IS_NEWS_FEED = "is_news_feed";

    protected StaggeredGridView gridView;
    /**
     * Portrait column count; taken from the cols_portrait resource and replaced by the saved cols
     * value on recreation.
     */
    protected int mColumns;

    /**
     * False unless the starting intent's extras set IS_NEWS_FEED to true.
     */
    private boolean mIsNewsFeed;
    private PushTableAdapter mAdapter;
    private ArrayList<SentPush> mPushes;
    /**
     * Ids of read messages as returned by the global state; the adapter hides a cell's unread
     * marker when its id is here.
     */
    private HashSet<Integer> mReadPushes;

    /**
     * Used for cell dates unless the settings ask for the US format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private Global appState;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushes);
        Helper.setBackgroundColorToView(findViewById(R.id.main_background));

        Bundle b = getIntent().getExtras();
        appState = (Global) getApplicationContext();
        if (b != null)
        {
            mIsNewsFeed = b.getBoolean(IS_NEWS_FEED, false);
        }

        mColumns = getResources().getInteger(R.integer.cols_portrait);
        ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);

        // Without extras the action bar title is empty.
        if (b != null)
            setActionBarTitle(b.getString("title", ""));
        else
            setActionBarTitle("");

        ArrayList<SentPush> tempList = appState.getPushList();
        mPushes = new ArrayList<SentPush>();
        // The newsfeed view keeps only items flagged as news and the other view only items flagged
        // as push; an item with neither flag appears in neither.
        for (SentPush push : tempList)
        {
            if (mIsNewsFeed)
            {
                if (push.isNewsFeed())
                    mPushes.add(push);
            }
            else
            {
                if (push.isPush())
                    mPushes.add(push);
            }
        }
        mReadPushes = appState.getReadPushIds();

        // Newest first
        Collections.sort(mPushes, new Comparator<SentPush>()
        {
            // Returns -1 when lhs is later, so later timestamps come first; equal timestamps give
            // 0 and keep their relative order because Collections.sort is stable.
            public int compare(SentPush lhs, SentPush rhs)
            {
                return lhs.getWhen().after(rhs.getWhen()) ? -1 :
                       (lhs.getWhen().before(rhs.getWhen()) ? 1 : 0);
            }
        });

        gridView = (StaggeredGridView) findViewById(R.id.pushes_list_grid_view);
        // Column spans are set here only when restoring; a fresh start keeps the grid's own layout
        // settings.
        if (savedInstanceState != null)
        {
            // Restore saved instance state
            mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait));
            // Apply the spans
            if (mColumns > 1)
            {
                // Example: a restored value of 2 gives two columns in portrait and three in
                // landscape; 1 or less gives one column in both.
                gridView.setColumnCountPortrait(mColumns);
                gridView.setColumnCountLandscape(mColumns + 1);
            }
            else
            {
                gridView.setColumnCountPortrait(1);
                gridView.setColumnCountLandscape(1);
            }
        }

        View.OnClickListener cellOnClick = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The message comes from the keyed tag set in getView, since the unkeyed tag holds
                // the ViewHolder.
                SentPush push = (SentPush) v.getTag(R.id.push_cell_title);
                LogHelper.debug(TAG, "Push: " + push);

                // The read set is replaced by the one returned from the global state, then the
                // grid redraws so this cell's unread marker disappears.
                mReadPushes = appState.addReadPushId(push.getId());
                mAdapter.notifyDataSetChanged();

                LogHelper.debug(TAG, "Method: " + push.getMethod());
                LogHelper.debug(TAG, "Object: " + push.getObject());
                LogHelper.debug(TAG, "SecondaryObject: " + push.getSecondaryObject());

                Pushable pushable = null;
                // Only a message with a non-empty method gets a Pushable action; otherwise null is
                // passed along with the title and message.
                if (push.getMethod() != null && push.getMethod().length() > 0)
                {
                    pushable = new Pushable(push);
                }

                appState.showPushMessage(push.getTitle(),
                        push.getMessage(),
                        pushable,
                        PushListView.this);
            }
        };

        // Created after the listener exists, because the adapter attaches that listener to every
        // cell.
        mAdapter = new PushTableAdapter(this, R.id.photo, cellOnClick);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        appState.setLatestPause(System.currentTimeMillis());

        // Every message in this list, read or not, is added to the global read set when the screen
        // pauses.
        HashSet<Integer> tempSet = new HashSet<Integer>();
        for (SentPush push : mPushes)
            tempSet.add(push.getId());

        appState.addReadPushIds(tempSet);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_empty, menu);
        ActionBarHelper.setImageFilter(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }


    /* Adapter class */
    public class PushTableAdapter extends ArrayAdapter<Push>
    {
        private LayoutInflater mInflater;
        private View.OnClickListener mCellOnClick;

        /**
         * Cells are drawn from the outer mPushes rather than from items added to this
         * ArrayAdapter; the constructor also sets the outer appState.
         */
        public PushTableAdapter(Context context, int imageId, View.OnClickListener onclick)
        {
            super(context, imageId);
            this.mCellOnClick = onclick;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appState = (Global) context.getApplicationContext();
        }

        class ViewHolder
        {
            TextView title;
            TextView message;
            TextView date;
            TextView read;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Recycled cells reuse the ViewHolder from the unkeyed tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.push_cell, parent, false);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.push_cell_title);
                holder.message = (TextView) convertView.findViewById(R.id.push_cell_message);
                holder.date = (TextView) convertView.findViewById(R.id.push_cell_date);
                holder.read = (TextView) convertView.findViewById(R.id.push_cell_read);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            SentPush push = mPushes.get(position);
            SettingsList sl = appState.getSL();

            LogHelper.debug(TAG, "getView: " + push.getTitle());
            LogHelper.debug("getView()", "title: " + push.getTitle());
            holder.title.setText(push.getTitle());
            holder.message.setText(push.getMessage());

            // The settings choose between the US date-time format and the yyyy-MM-dd HH:mm
            // pattern.
            if (sl.isUseUSTimeSettings())
                holder.date.setText(DateHelper.convertToUSDateTimeFormat(push.getWhen()));
            else
                holder.date.setText(sdf.format(push.getWhen()));

            // The unread marker is shown only for ids absent from mReadPushes.
            if (mReadPushes.contains(push.getId()))
                holder.read.setVisibility(View.GONE);
            else
                holder.read.setVisibility(View.VISIBLE);

            convertView.setOnClickListener(mCellOnClick);
            // Stores the message under a key so the unkeyed tag keeps holding the ViewHolder.
            convertView.setTag(R.id.push_cell_title, push);


            return convertView;
        }

        /**
         * The count comes from mPushes because no items are ever added to this ArrayAdapter.
         */
        @Override
        public int getCount()
        {
            return mPushes.size();
        }

    }

}
