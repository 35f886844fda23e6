/*
 * Builds one scrollable list of schedule entries (PdfObject) for a single day, a text search or
 * the favorites, taking its options from the fragment arguments and its data from the shared
 * Global application object. onCreateView picks a sort and collects the matching entries into
 * mList. It may narrow them with filterProgram, then calls sortProgram, which orders mList and
 * records in sectionsPos the positions where a new time or room header begins. The inner
 * ProgramTableAdapter draws each row from that list and reads the enclosing fragment's
 * sectionsPos, mSearchString and mFiltersSelected, so sorting must happen before rows are drawn.
 * Tapping a row opens the slide detail view, and tapping its star toggles the favorite and
 * redraws.
 */
package com.aldadex.general.scheduleView.program;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.DayTimeComparator;
import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.joda.time.DateTime;

public class ProgramListFragment extends Fragment {

    private final String TAG = "ProgramListFragment";
    /**
     * Argument keys: DAY holds an Integer day index, SEARCH_STRING a String, SORT a Sort and
     * SCROLL_TO a DateTime.
     */
    public static final String DAY = "DAY";
    public static final String SEARCH_STRING = "SEARCH_STRING";
    public static final String SORT = "CURRENT_SORT";
    public static final String SCROLL_TO = "SCROLL_TO";

    private DateTime mScrollToTime;
    private View mView;
    private ProgramTableAdapter mAdapter;
    /**
     * Rows shown by the adapter. filterProgram replaces this reference, so the adapter must be
     * handed the new list through setData.
     */
    private ArrayList<PdfObject> mList;
    private Sort mCurrSort;
    private Global appState;
    private ListType listType;
    private ListView mListView;
    /**
     * Maps a row position to the header text of the section starting at that row; it is rebuilt
     * from scratch on every sortProgram call.
     */
    private HashMap<Integer, String> sectionsPos;
    /**
     * mDay is compared with getSchemeDetail(); the start/end pair is an inclusive day range, and
     * -1 means no range.
     */
    private int mDay, mFilterDayStart, mFilterDayEnd;
    /**
     * -1 means no pending scroll; scrollToCurrentTime sets it and the layout listener consumes it
     * once.
     */
    private int mScrollToPosition = -1;
    /**
     * -1 when absent; the category filter is only applied when the id is greater than 0.
     */
    private int mFilterCategoryId;
    private String mFilterRoomId;
    private HashSet<Integer> mFiltersSelected;
    /**
     * Non-null means search mode, which changes the selection, the sort, the row subtitle and
     * header display.
     */
    private String mSearchString;

    /**
     * Order matters here: arguments are read, the list is built and filtered, sortProgram fills
     * sectionsPos, then the adapter is attached and a one-time scroll is scheduled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = inflater.inflate(R.layout.program_list_view, container, false);

        appState = (Global) this.getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        
        if (bundle != null) {
            if (bundle.containsKey(DAY)) {
                // If DAY is absent, mDay keeps its default 0.
                mDay = (Integer) bundle.get(DAY);
            }
            if (bundle.containsKey("filter_room_id")) {
                mFilterRoomId = bundle.getString("filter_room_id", "");
            }
            if (bundle.containsKey("filter_category_id")) {

                // The category id arrives as text; Integer.parseInt throws NumberFormatException
                // if it is not numeric.
                mFilterCategoryId = Integer.parseInt(bundle.getString("filter_category_id", "-1"));
            } else {
                mFilterCategoryId = -1;
            }
            mFilterDayStart = bundle.getInt("filter_day_start", -1);
            mFilterDayEnd = bundle.getInt("filter_day_end", -1);

            LogHelper.debug(TAG, "FilterCategory, mFilterCategoryId: " + mFilterCategoryId);
            if (bundle.containsKey(SEARCH_STRING)) {
                mSearchString = (String) bundle.get(SEARCH_STRING);
            }
            if (bundle.containsKey("listType")) {
                listType = (ListType) bundle.get("listType");
            }
            
        }

        LogHelper.debug(TAG, "onCreateView() day: " + mDay + " ,sort: " + (bundle != null ? bundle.get(SORT) : null) + ", mCurrSort: " + mCurrSort + ", mSearchString: " + mSearchString);
        // A sort already set on this instance, for example by sortProgram, survives a recreated
        // view. Search results span several days, so search mode uses DAY_TIME, and TIME is the
        // fallback.
        if (mCurrSort == null) {
            if (mSearchString != null) {
                mCurrSort = Sort.DAY_TIME;
            } else {
                if (bundle != null && bundle.containsKey(SORT)) {
                    mCurrSort = (Sort) bundle.get(SORT);
                } else {
                    mCurrSort = Sort.TIME;
                }
            }
        }

        // Loaded before the adapter exists because getView uses these ids to pick category
        // colours.
        mFiltersSelected = appState.getSelectedCategoriesIdNew(appState
                .getProjectName());

        View.OnClickListener cellOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getView stores the row's PdfObject under this tag key on both the row and its
                // star.
                PdfObject pdfObj = (PdfObject) view.getTag(R.id.program_cell_title);

                appState.removeUpdatedFromSchedule(pdfObj.getId());

                Intent intent = new Intent(ProgramListFragment.this
                        .getActivity(), AbstractSlideView.class);
                intent.putExtra("pdf", pdfObj);

                startActivity(intent);
                appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdfObj.getTitle());
            }
        };

        View.OnClickListener starOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PdfObject pdfObj = (PdfObject) view.getTag(R.id.program_cell_title);

                appState.addOrDeletePdfToFavorites(pdfObj, appState.getProjectName());

                // Redraws so the star icon reflects the new favorite state.
                mAdapter.notifyDataSetChanged();
            }
        };

        mList = new ArrayList<PdfObject>();
        
        if (listType == ListType.SCHEDULE_FAVORITES) {
        	
        	ArrayList<PdfObject> favoritesList = appState.getFavoritesList();
        	// Only favorites on the current day are considered before the approval and block
        	// checks.
        	for (PdfObject pdf : favoritesList) {
        		
        		// Add approved abstracts and block events whose block is not itself a favorite
        		if (pdf.getSchemeDetail() == mDay && (pdf.isSchemeApproved() || (pdf.getBlockId() != -1 && !blockEventisInFavorites(pdf.getBlockId())))) {                
        			mList.add(pdf);
        		}
        		
        	}
        	
        }
        else {
        	
        	// Outside the favorites list, entries come from the full scheme list of the current
        	// project.
        	ArrayList<PdfObject> pdfList = appState.getSchemeList(appState.getProjectName());
            for (PdfObject pdf : pdfList) {
                if (mSearchString != null) {
                    LogHelper.debug(TAG, "FilterCategory, searching, mFilterCategoryId : " + mFilterCategoryId);
                    // In search mode an entry is kept unless it fails any of three tests. The
                    // category test only applies when the id is above 0. The day-range test only
                    // applies when both bounds are 0 or more, and it is inclusive. The
                    // case-insensitive text test checks the title, the
                    // authors/co-authors/moderators and eInfo. Example: with range 1..2, an entry
                    // on day 3 is dropped even if its title matches.
                    if (!((mFilterCategoryId > 0 && !pdf.hasCategory(mFilterCategoryId))
                            || (mFilterDayStart >= 0 && mFilterDayEnd >= 0
                                    && (pdf.getSchemeDetail() < mFilterDayStart || pdf.getSchemeDetail() > mFilterDayEnd))
                            || (!pdf.getTitle().toLowerCase().contains(mSearchString.toLowerCase())
                                    && !pdf.getAuthorsAndCoAuthorsAndModerators().toLowerCase()
                                            .contains(mSearchString.toLowerCase()) && !pdf.geteInfo()
                                    .toLowerCase().contains(mSearchString.toLowerCase())))) {
                        mList.add(pdf);
                    }
                } else {
                    // Only add approved abstracts
                    if ((pdf.getSchemeDetail() == mDay) && pdf.isSchemeApproved()) {
                        // A non-empty room filter takes precedence, so the category filter is
                        // ignored when a room id is given.
                        if (mFilterRoomId != null && mFilterRoomId.length() > 0) {
                            if (pdf.getRoomId().equals(mFilterRoomId)) {
                                mList.add(pdf);
                            }
                        } else if (mFilterCategoryId > 0) {
                            if (pdf.hasCategory(mFilterCategoryId)) {
                                LogHelper.debug(TAG, "FilterCategory, matched category, pdf.getTitle(): "
                                        + pdf.getTitle());
                                mList.add(pdf);
                            }
                        } else {
                            mList.add(pdf);
                        }
                    }
                }
            }
        	
        }

        LogHelper.debug(TAG, "FilterCategory, mList.size(): " + mList.size());
        // Category filtering applies only to the day list: not during search, not for favorites,
        // and only when the project settings enable it.
        if (mSearchString == null && appState.getSL(appState.getProjectName()).isUseFilter() && listType != ListType.SCHEDULE_FAVORITES) {
            filterProgram(mList);
        }
        // Also builds sectionsPos, which getView reads, so this must run before any row is drawn.
        sortProgram(mCurrSort);

        if (mSearchString != null && mList.size() == 0) {
        	Toast.makeText(getContext(), R.string.no_hits, Toast.LENGTH_LONG).show();
        }

        mListView = (ListView) mView.findViewById(R.id.program_list_view_list);
        mAdapter = new ProgramTableAdapter(getActivity(), R.layout.program_cell, mList, cellOnClick,
                starOnClick);
        mListView.setAdapter(mAdapter);

        // Runs after sorting because the scroll target is a position in the sorted list.
        if (bundle != null && bundle.containsKey(SCROLL_TO)) {
            mScrollToTime = (DateTime) bundle.get(SCROLL_TO);
            scrollToCurrentTime(mScrollToTime);
        }
        
        ViewTreeObserver vto = mListView.getViewTreeObserver();
        // Deferred until layout so the list has rows to scroll to. The listener removes itself
        // after its first call, so the scroll happens once. Below API 11 the pending position is
        // cleared without scrolling.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mScrollToPosition >= 0) {
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        mListView.smoothScrollToPositionFromTop(mScrollToPosition, 0, 500); // 500ms animation duration
                    }
                    mScrollToPosition = -1;
                }

                mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return mView;

    }

    

    /**
     * Linear scan of the favorites for an entry whose id equals the given block id.
     */
    private boolean blockEventisInFavorites(int blockId) {
		ArrayList<PdfObject> favoritesList = appState.getFavoritesList();
    	for (PdfObject pdf : favoritesList) {
    		if (pdf.getId() == blockId) {
    			return true;
    		}
    	}
		return false;
	}



	/**
	 * Keeps only approved entries on mDay that pass pdfToFilter, then re-sorts and hands the
	 * result to the adapter. The selected categories are re-read so that changes made since
	 * creation take effect.
	 */
	public void filterProgram(ArrayList<PdfObject> list) {
        ArrayList<PdfObject> filteredList = new ArrayList<PdfObject>();
        mFiltersSelected = appState.getSelectedCategoriesIdNew(appState
                .getProjectName());
        for (PdfObject pdf : list) {
            if ((pdf.getSchemeDetail() == mDay) && pdf.isSchemeApproved()) {
                if (pdfToFilter(mFiltersSelected, pdf)) {
                    filteredList.add(pdf);
                }
            }
        }
        // The adapter still holds the old list until setData below is called.
        mList = filteredList;
        sortProgram(mCurrSort);
        
        if (mAdapter != null) {
        	mAdapter.setData(mList);
        	mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the first row whose start hour is at or after the given time's hour; minutes are
     * ignored. Example: at 10:45, rows starting at 9, 10 and 11 give index 1. If no row matches,
     * mScrollToPosition is left unchanged.
     */
    public void scrollToCurrentTime(DateTime time) {
        for (int i = 0; i < mList.size(); i++) {
            PdfObject obj = mList.get(i);
            if (time.getHourOfDay() <= obj.getStartHour()) {
                LogHelper.debug(TAG, "----- scrollToPos: " + i);
                mScrollToPosition = i;
                break;
            }
        }
    }

    /**
     * True when the entry has no categories, has any category with a negative id, or has any
     * category id in filters. Example: categories 3 and 7 with filters {7} gives true, and with an
     * empty filter set gives false.
     */
    private boolean pdfToFilter(HashSet<Integer> filters, PdfObject pdf) {
        boolean find = false;
        ArrayList<Category> categories = pdf.getCategories();
        if (categories.size() == 0) {
            find = true;
        } else {
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (category.getId() >= 0) {
                    if (filters.contains(category.getId())) {
                        find = true;
                        break;
                    }
                } else {
                    find = true;
                    break;
                }
            }
        
        }
        return find;
    }

    /**
     * Tells the hosting ProgramListView the chosen sort, orders mList with the matching comparator
     * and recomputes the section headers.
     */
    public void sortProgram(final Sort sort) {

        SettingsList sl = appState.getSL();
        final ProgramListView plv = (ProgramListView) getActivity();
        LogHelper.debug(TAG, "sortProgram, plv: " + plv + ", sort: " + sort);
        if (plv != null) {
            plv.setCurrentSort(sort);
        }
        mCurrSort = sort;

        // A fresh map on each call, so headers from a previous sort cannot remain.
        sectionsPos = new HashMap<Integer, String>();

        switch (sort) {

            case TIME:
                Collections.sort(mList, new TimeComparator());
                break;
            case DAY_TIME:
                Collections.sort(mList, new DayTimeComparator());
                break;
            case ROOM:
                Collections.sort(mList, new RoomComparator());
                break;
        }

        String prevStr = "98gkmn23ndpodsnwert234dsf23nsdfm,nioulj"; // Sentinel so the first item always starts a section
        for (int i = 0; i < mList.size(); i++) {
            PdfObject obj = mList.get(i);

            String currentStr;

            switch (sort) {

                case TIME:
                    if (sl.isUseUSTimeSettings())
                        currentStr = DateHelper.convertToUSTimeFormat(obj.getStartHour(),
                                obj.getStartMinute());
                    else {
                        // Builds a zero-padded 24-hour label: hour 9 minute 5 gives "09.05", and
                        // hour 14 minute 30 gives "14.30".
                        String val = (obj.getStartHour() <= 9) ? "0" + obj.getStartHour() + "." : obj
                                .getStartHour() + ".";
                        val = (obj.getStartMinute() <= 9) ? val + "0" + obj.getStartMinute() : val
                                + obj.getStartMinute();
                        currentStr = val;
                    }
                    break;
                case ROOM:
                    currentStr = obj.getRoomName();
                    break;
                // DAY_TIME lands here, so every label is "" and only position 0 gets a header,
                // which has empty text.
                default:
                    currentStr = "";
                    break;
            }

            // A header is recorded only where the label changes: times 09.00, 09.00, 10.30 give
            // headers at positions 0 and 2.
            if (!currentStr.equals(prevStr)) {
                sectionsPos.put(i, currentStr);
            }

            prevStr = currentStr;
        }

        // Null on the first call from onCreateView, before the adapter is created.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row adapter that keeps its own reference to the entry list. Its count comes from that list
     * rather than from ArrayAdapter's storage, because no items are passed to super.
     */
    public class ProgramTableAdapter extends ArrayAdapter<HomeButton> {

        private LayoutInflater mInflater;
        private ArrayList<PdfObject> mList;
        private ArrayList<String> mDays;
        private View.OnClickListener mCellOnClick;
        private View.OnClickListener mStarOnClick;

        public ProgramTableAdapter(Context context, int textViewResourceId, ArrayList<PdfObject> items,
                View.OnClickListener cellOnClick, View.OnClickListener starOnClick) {
            super(context, textViewResourceId);
            mList = items;
            mCellOnClick = cellOnClick;
            mStarOnClick = starOnClick;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Assigns the enclosing fragment's appState field, not a field of the adapter.
            appState = (Global) context.getApplicationContext();
            mDays = DateHelper.getDayStringsToSchedule();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            int sdk_nbr = android.os.Build.VERSION.SDK_INT;
            ViewHolder holder;
            SettingsList sl = appState.getSL();
            
            // A new cell is inflated and its header colours are set once. A recycled cell reuses
            // the ViewHolder stored in its tag, so every per-row value below must be set again on
            // each call.
            if (v == null) {
                v = mInflater.inflate(R.layout.program_cell, parent, false);
                holder = new ViewHolder();

                holder.title = (TextView) v.findViewById(R.id.program_cell_title);
                holder.subTitle = (TextView) v.findViewById(R.id.program_cell_sub_title);
                holder.header = (TextView) v.findViewById(R.id.program_cell_header_text);
                holder.headerHolder = (RelativeLayout) v.findViewById(R.id.program_cell_header_holder);
                holder.star = (ImageView) v.findViewById(R.id.program_cell_star);
                holder.disclosure = (ImageView) v.findViewById(R.id.program_cell_disclosure_arrow);
                holder.colorLayout = (RelativeLayout) v.findViewById(R.id.program_cell_category_color);

                holder.headerHolder.setBackgroundColor(sl.colorTableHeaderBack);
                holder.header.setBackgroundColor(sl.colorTableHeaderBack);
                holder.header.setTextColor(sl.colorTableHeaderFront);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            PdfObject object = mList.get(position);

            holder.title.setText(object.getTitle());

            // The subtitle starts from getTime(), or a US-format range when that setting is on.
            // The room name is appended in upper case unless it is "#". In search mode the
            // subtitle is prefixed with the day name from mDays, indexed by the scheme day.
            String timeText = object.getTime();

            if (sl.isUseUSTimeSettings()) {
                timeText = DateHelper.convertToUSTimeFormat(object.getStartHour(),
                        object.getStartMinute(), object.getEndHour(), object.getEndMinute());
            }
            
            if (!object.getRoomName().equals("#")) {
            	timeText += ", " + object.getRoomName().toUpperCase();
            }

            if (mSearchString != null && object.getSchemeDetail() >= 0) {
            	timeText = mDays.get(object.getSchemeDetail()) + ", " + timeText; 
            }
            
            holder.subTitle.setText(timeText);

            // Favorites always show the selected star. Other rows get the plain star and are
            // hidden when the personal import star setting is on.
            if (appState.pdfIsInFavorites(object)) {
                holder.star.setImageDrawable(appState.getStarSelected());
                holder.star.setVisibility(View.VISIBLE);
            } else {
                holder.star.setImageDrawable(appState.getStar());
                if(sl.isUsePersonalImportStar()) {
                    holder.star.setVisibility(View.INVISIBLE);
                }
            }
            if (sl.isUseCategoryColors()) {
                LogHelper.debug(TAG, "CategoryColor()" + object.getCategoryFirstIdWithSelected(mFiltersSelected));
                holder.colorLayout.setVisibility(View.VISIBLE);
                LogHelper.debug(TAG, "isUseCategoryColors: true");
                // Highlight mode: the colour of the first selected category is drawn at full
                // opacity. Without one, the first category's colour, or colour 0 if that has none,
                // is drawn at 0.2 alpha. The non-highlight branch uses the selected category's
                // colour at 0.8. Alpha is only set on API 11 and above.
                if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                    int color = appState.getSL(appState.getProjectName()).getCategoryColor(object.getCategoryFirstIdWithSelected(mFiltersSelected));
                    if (color == 0) {
                        color = appState.getSL(appState.getProjectName()).getCategoryColor(object.getCategoryFirstId());
                        if (color != 0) {
                            holder.colorLayout.setBackgroundColor(color);
                            if (sdk_nbr >= 11) {
                                holder.colorLayout.setAlpha((float) 0.2);
                            }
                        } else {
                            holder.colorLayout.setBackgroundColor(0);
                            if (sdk_nbr >= 11) {
                                holder.colorLayout.setAlpha((float) 0.2);
                            }
                        }
                    } else {
                        holder.colorLayout.setBackgroundColor(color);
                        if (sdk_nbr >= 11) {
                            holder.colorLayout.setAlpha((float) 1.0);
                        }
                    }
                } else {
                    int color = appState.getSL(appState.getProjectName()).getCategoryColor(object.getCategoryFirstIdWithSelected(mFiltersSelected));
                    LogHelper.debug(TAG, "Color: " + color);
                    holder.colorLayout.setBackgroundColor(color);
                    if (sdk_nbr >= 11) {
                        holder.colorLayout.setAlpha((float) 0.8);
                    }
                }
            } else {
                holder.colorLayout.setVisibility(View.GONE);
            }

            // Only show section header when not in search mode of program
            // view
            if (mSearchString == null && sectionsPos.keySet().contains(position)) {
                holder.headerHolder.setVisibility(View.VISIBLE);
                holder.header.setText(sectionsPos.get(position));
            } else {
                holder.headerHolder.setVisibility(View.GONE);
            }

            // Star taps toggle favorites only when the personal import star setting is off.
            if (!sl.isUsePersonalImportStar()) {
                holder.star.setOnClickListener(mStarOnClick);
            }

            // Tags are reset on every bind so the click handlers receive this row's entry, not the
            // one a recycled view showed earlier.
            holder.star.setTag(R.id.program_cell_title, object);
            v.setOnClickListener(mCellOnClick);
            v.setTag(R.id.program_cell_title, object);

            return v;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        class ViewHolder {
            RelativeLayout headerHolder;
            TextView title;
            TextView subTitle;
            TextView header;
            ImageView star;
            ImageView disclosure;
            RelativeLayout colorLayout;
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
         */
        public void setData(ArrayList<PdfObject> mList) {
            this.mList = mList;
        }
    }

    @Override
    public void onResume() {
        // Redraws on return so favorite stars changed elsewhere, such as in the detail view, are
        // shown.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
