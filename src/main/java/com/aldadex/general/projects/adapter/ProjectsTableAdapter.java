/*
 * Feeds a sticky-header list of projects, one project_cell row per entry, reusing rows through a
 * view holder. Each row shows title, location and dates, plus an icon: the trash icon in edit
 * mode, otherwise the logo from a local file or a server URL. A status view is chosen per project:
 * a disclosure arrow when the app's downloaded list holds it, a progress bar when mActiveDownloads
 * has its name, otherwise a download arrow. getCount, getView and getHeaderView all read mList;
 * setData and removeProject replace it, and only removeProject refreshes the list.
 */
package com.aldadex.general.projects.adapter;

import com.aldadex.general.constant.Constant;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.projects.Project;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter that holds the projects table cells of the list.
 */
public class ProjectsTableAdapter extends ArrayAdapter<Project>
        implements UndoAdapter, StickyListHeadersAdapter {

    private static final String TAG = "ProjectsTableAdapter";
    /**
     * Rows actually shown; getCount reads this instead of the list given to the superclass, so
     * after setData or removeProject the two can differ.
     */
    private ArrayList<Project> mList;
    /**
     * Progress per project name for downloads in flight; getView reads it, but changing it does
     * not redraw the list, so callers must trigger that.
     */
    private HashMap<String, Integer> mActiveDownloads;
    private static final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * In-row header text uses this day and short-month form, while the dates line and the sticky
     * header use mFormat.
     */
    private static final SimpleDateFormat mFormatLong = new SimpleDateFormat("d MMM yyyy");
    private final Context mContext;
    private LayoutInflater mInflater;
    private Global appState;
    private boolean mIsInEditMode;
    private boolean mIsDownloaded;

    /** For displaying the project and deleting icons */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;


    public ProjectsTableAdapter(Context context, int resource, int textViewResourceId,
                                List<Project> list, boolean isDownloaded)
    {
        super(context, resource, textViewResourceId, list);
        LogHelper.debug(TAG, "ProjectsTableAdapter() - mList: " + mList);

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appState = (Global) context.getApplicationContext();
        // The caller must pass an ArrayList, or this cast throws ClassCastException.
        mList = (ArrayList<Project>) list;
        mActiveDownloads = new HashMap<String, Integer>();
        mIsDownloaded = isDownloaded;

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);

        // Turns off memory and disk caching, so each displayImage call loads its source again;
        // EXIF orientation is honoured.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

    }

    static class ProjectViewHolder {
        TextView header;
        RelativeLayout headerLayout;
        RelativeLayout mainLayout;
        TextView title;
        TextView location;
        TextView dates;
        ImageView icon;
        ImageView downloadArrow;
        ImageView disclosureArrow;
        ProgressBar progressBar;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ProjectViewHolder holder;
        final Project proj = mList.get(position);

        // Fetched fresh on every call, so the status views follow the app's current downloaded
        // state.
        ArrayList<Project> downloadedProjects =
                appState.getDownloadedProjectsList(appState.getRootProjectName());

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.project_cell, parent, false);
            holder = new ProjectViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.project_header_title);
            holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.project_header_layout);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.project_main_layout);
            holder.title = (TextView) convertView.findViewById(R.id.project_title);
            holder.location = (TextView) convertView.findViewById(R.id.project_location);
            holder.dates = (TextView) convertView.findViewById(R.id.project_dates);
            holder.icon = (ImageView) convertView.findViewById(R.id.project_icon);
            holder.downloadArrow = (ImageView) convertView.findViewById(R.id.project_download_arrow);
            holder.disclosureArrow = (ImageView) convertView.findViewById(R.id.project_disclosure_arrow);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.project_progress_bar);

            //Create RGB color filter
            int disclosureColor = convertView.getResources().getColor(R.color.disclosure);
            // A multiply of 0x000000 clears the arrow's own colour and the add term then sets it
            // to the disclosure colour, so the arrow is drawn solidly in that colour.
            LightingColorFilter disclosureFilter = new LightingColorFilter(0x000000,disclosureColor);
            //Inject custom arrow icon
            holder.disclosureArrow.setImageBitmap(this.appState.bitmapWithKeptRatio(
                    R.drawable.icon_arrow_right_trim, 30, 30));
            //Add the filter to the drawable
            holder.disclosureArrow.getDrawable().setColorFilter(disclosureFilter);

            // Stores the holder so that a recycled convertView is rebound in the else branch
            // without new lookups.
            convertView.setTag(holder);

        } else {

            holder = (ProjectViewHolder) convertView.getTag();

        }

        LogHelper.debug(TAG, "proj.starts(): " + proj.getStarts());
        // The start date must be non-null here, and the end date on the dates line below, because
        // formatting a null Date throws; a project whose date failed to parse cannot be shown.
        holder.header.setText(mFormatLong.format(proj.getStarts()));

        // In clinic mode the header and date range are hidden, and the main layout gets a
        // getDip(8) top margin and getDip(10) bottom padding instead.
        if (appState.getSL(appState.getProjectName()).isClinic()) {
            holder.headerLayout.setVisibility(View.GONE);
            holder.dates.setVisibility(View.GONE);

            // Set the layout's top margin
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) holder.mainLayout.getLayoutParams();
            params.topMargin = appState.getDip(8);
            holder.mainLayout.setLayoutParams(params);
            holder.mainLayout.setPadding(0, 0, 0, appState.getDip(10));

        }

        LogHelper.debug(TAG, "proj.getLocation(): " + proj.getLocation());

        // Fill project details
        holder.title.setText(proj.getTitle());
        holder.location.setText(proj.getLocation());
        holder.location.setVisibility(View.VISIBLE);
        String datesStr = mFormat.format(proj.getStarts()) + " - " + mFormat.format(proj.getEnds());
        holder.dates.setText(datesStr);

        // Load icon image
        LogHelper.debug(TAG, "Project.logo(): " + proj.getLogo());

        if (mIsInEditMode) { // If we're in edit mode display the deleting icon
            holder.icon.setVisibility(View.VISIBLE);
            mImageLoader.displayImage("drawable://" + R.drawable.ic_trash_icon, holder.icon, mOptions);

        } else { // Load the logo image

            // An empty logo hides the icon; the logo must be non-null, since length() is called on
            // it.
            if (proj.getLogo().length() > 0) {
                holder.icon.setVisibility(View.VISIBLE);

                File file = null;
                try {
                    // A FileNotFoundException leaves file null, which falls through to loading
                    // from the server.
                    file = appState.getFile(proj.getLogo());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                if (file != null) {
                    mImageLoader.displayImage("file://" + file.getAbsolutePath(), holder.icon, mOptions);

                } else {
                    // Plain concatenation with no separator added: for name expo and logo /img.png
                    // the result is Constant.baseUrlServers followed by expo/img.png.
                    String iconUrl = Constant.baseUrlServers + proj.getName() +
                            proj.getLogo();
                    LogHelper.debug(TAG, "icon url: " + iconUrl);
                    mImageLoader.displayImage(iconUrl, holder.icon, mOptions);

                }

            } else {
                holder.icon.setVisibility(View.GONE);
            }

        }

        // Check if the project has already been downloaded - in that
        // case display the 'disclosureArrow'
        if (downloadedProjects.contains(proj)) {

            holder.progressBar.setVisibility(View.GONE);
            holder.downloadArrow.setVisibility(View.GONE);
            holder.disclosureArrow.setVisibility(View.VISIBLE);

        } else if (mActiveDownloads.containsKey(proj.getName())) {

            // Init views according to downloading project
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadArrow.setVisibility(View.GONE);
            holder.disclosureArrow.setVisibility(View.GONE);

            // Set the value in the progress bar
            holder.progressBar.setProgress(mActiveDownloads.get(proj.getName()));

        } else {

            // Not downloaded and not downloading, so show the download arrow
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadArrow.setVisibility(View.VISIBLE);
            holder.disclosureArrow.setVisibility(View.GONE);

        }

        // The row's id becomes its position, so code holding the view can tell which project it
        // shows.
        convertView.setId(position);

        return convertView;
    }


    /**
     * Adds or overwrites the progress for a name; the row changes only on the next getView, as
     * nothing is notified here.
     */
    public void setActiveDownload(String projName, int progress) {
        mActiveDownloads.put(projName, progress);
    }

    /**
     * Returns the live map, so changes made through it alter what getView draws.
     */
    public HashMap<String, Integer> getActiveDownloads() {
        return mActiveDownloads;
    }

    public void removeActiveDownload(String projName) {
        mActiveDownloads.remove(projName);
    }

    /**
     * pos must index mList. After the name is removed from the app's downloaded list, mList
     * becomes the app's current downloaded list for the root project, whatever list the adapter
     * held before.
     */
    public void removeProject(int pos) {
        // Get project and remove from the downloaded projects list
        Project p = mList.get(pos);
        appState.removeDownloadedProjectFromList(p.getName());

        // Update the data and refresh list
        mList = appState.getDownloadedProjectsList(appState.getRootProjectName());
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the row source without notifyDataSetChanged; the caller must call it for the list to
     * redraw.
     */
    public void setData(ArrayList<Project> data) {
        mList = data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }


    @Override
    public View getUndoView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.undo_row, parent, false);
        }
        return view;
    }


    @Override
    public View getUndoClickView(View view) {
        return view.findViewById(R.id.undo_row_undobutton);
    }


    /**
     * The list_header root must be a TextView, since both recycled and inflated views are cast to
     * it; it shows the row's start date as yyyy-MM-dd.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater
                    .from(mContext).inflate(R.layout.list_header, parent, false);
        }

        Project proj = mList.get(position);
        view.setText(mFormat.format(proj.getStarts()));
        return view;
    }


    /**
     * With the position as id, no two rows share a header even when their start dates match, so
     * rows are never grouped by date.
     */
    @Override
    public long getHeaderId(int position) {
        // Each row in the list gets its own header ID
        return position;
    }


    /**
     * Applies from the next getView on, since the list is not notified here.
     */
    public void setIsInEditMode(boolean isEditMode) {
        mIsInEditMode = isEditMode;
    }

}
