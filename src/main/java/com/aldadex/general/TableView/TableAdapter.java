/*
 * Binds abstract and schedule entries to list rows and groups them into sections for fast
 * scrolling. The constructor keeps the list and computes sections from the initial sort.
 * updateSectionList splits the list into runs of equal sort keys taken from getKeyBySort, storing
 * each run's key in sections and its first position in sectionPos. getView reads those arrays to
 * show a header on the first row of each run, and the SectionIndexer methods map between positions
 * and run indices. After the list or its order changes, updateSectionList must run again so the
 * arrays match the rows.
 */
package com.aldadex.general.TableView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TableAdapter extends ArrayAdapter<PdfObject> implements SectionIndexer {

    private LayoutInflater mInflater;

    /**
     * Parallel arrays filled by updateSectionList: sections[i] is the key of the i-th run and
     * sectionPos[i] is that run's first position, in ascending order, which the binary search in
     * getView relies on.
     */
    private String[] sections;
    /**
     * Maps each key to the start of its last run, since later runs with the same key overwrite
     * earlier ones.
     */
    private HashMap<String, Integer> azIndexer;
    private HashMap<String, Integer> sectionIndexer;
    private int[] sectionPos;

    private ArrayList<PdfObject> pdfList;
    protected HashSet<Integer> filtersSelected;
    private Sort currentSort;

    private ListType listType;
    private Global appState;
    /**
     * Counts shown next to the star, keyed by the entry id as a string and loaded once for the
     * current project in the constructor.
     */
    private HashMap<String, Integer> attenders;

    public TableAdapter(Context context, int textViewResourceId, int textViewResourceId2, List<PdfObject> pdfList, Sort sort, ListType listType) {
        super(context, textViewResourceId, textViewResourceId2, pdfList);

        this.listType = listType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast requires callers to pass an ArrayList.
        this.pdfList = (ArrayList<PdfObject>) pdfList;
        this.currentSort = sort;

        appState = ((Global) context.getApplicationContext());
        attenders = appState.getUnconferenceMap(appState.getProjectName());
        updateSectionList(sort);
    }

    /**
     * Returns the section key of one entry for the given sort: a one-character prefix for the
     * author, title and institution sorts (uppercased only for AUTHOR), the start time before the
     * first '-' for TIME ("09:00-10:30" gives "09:00"), and a short category, room or type label
     * otherwise; a sort without a case gives the empty string.
     */
    private String getKeyBySort(Sort sort, PdfObject pdf) {
        String key = "";

        switch (sort) {
            case AUTHOR_SCHEME: {
                if (pdf.getPeopleToShowInCellLastFirst().length() > 0) {
                    key = pdf.getPeopleToShowInCellLastFirst().substring(0, 1);
                }
                break;
            }
            case AUTHOR: {
                if (pdf.getAuthorLastFirst().length() > 0) {
                    key = pdf.getAuthorLastFirst().substring(0, 1).toUpperCase();
                }
                break;
            }
            case TITLE:
                String title = pdf.getTitle().substring(0, 1);
                // A leading digit puts every numeric title into one "#" section, so "3D imaging"
                // gives "#"; any other first character is kept as is, case included.
                try {
                    Integer.parseInt(title);
                    key = "#";
                } catch (NumberFormatException nfe) {
                    key = title;
                }
                break;
            case CATEGORY:
                key = pdf.getCategoriesShortText();
                break;
            case INSTITUTION:
                key = pdf.getInstitution().substring(0, 1);
                break;
            case TIME:
                key = pdf.getTime().substring(0, pdf.getTime().indexOf("-"));
                break;
            case ROOM:
                key = pdf.getRoomShort();
                break;
            case AUTHOR_TYPE:
                key = pdf.getTypeShort();
                break;
            case TYPE:
                key = pdf.getTypeShort();
        }
        return key;
    }

    /*
        Updates the section list.
        @param sort, the sort needed to update the section list in
                accordance to.
    */
    public void updateSectionList(Sort sort) {
        // Rebuilds the index in one pass and assumes pdfList is already ordered by this sort,
        // because a new section starts only where the key differs from the previous row's key.
        azIndexer = new HashMap<String, Integer>();
        this.currentSort = sort;
        ArrayList<String> sectionList = new ArrayList<String>();
        ArrayList<Integer> posList = new ArrayList<Integer>();
        String curr = "";
        for (int i = 0; i < pdfList.size(); i++) {
            PdfObject pdf = pdfList.get(i);
            String key = getKeyBySort(sort, pdf);
            // Example: keys A, A, B, A give sections [A, B, A] and sectionPos [0, 2, 3]; A appears
            // twice because runs are not merged. Since curr starts empty, leading rows with an
            // empty key start no section, so sectionPos[0] can be greater than 0.
            if (!key.equals(curr)) {
                azIndexer.put(key, i);
                sectionList.add(key);
                posList.add(i);
                curr = key;
            }
        }

        sections = new String[sectionList.size()];
        for (int i = 0; i < sectionList.size(); i++) {
            sections[i] = sectionList.get(i);
        }
        sectionPos = new int[posList.size()];
        for (int i = 0; i < posList.size(); i++) {
            sectionPos[i] = posList.get(i);
        }
    }

    public void authorViewOnClick(Object v) {

    }

    /**
     * Only abstract and schedule list types are bound; for any other type the recycled view is
     * returned untouched. A null listType is replaced by the app's current search type and kept
     * from then on.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Global appState = (Global) getContext().getApplicationContext();
        if (listType == null) {
            listType = appState.getSearchType();
        }
        if ((listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES || listType == ListType.SCHEDULE || listType == ListType.SCHEDULE_FAVORITES) ) {
            AbstractsViewHolder holder = null;

            // New rows look up their child views once and cache them in a holder stored as the
            // view's plain tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.custom_row_view, parent, false);
                holder = new AbstractsViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.author = (TextView) convertView.findViewById(R.id.author_old);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.room = (TextView) convertView.findViewById(R.id.room);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);

                holder.seeMapButton = (Button) convertView.findViewById(R.id.cell_see_map_button);
                holder.badge = (Button) convertView.findViewById(R.id.cell_badge);
                holder.starButton = (Button) convertView.findViewById(R.id.abstract_cell_star_button);
                holder.starText = (TextView) convertView.findViewById(R.id.abstract_cell_star_text);
                holder.starLayout = (RelativeLayout) convertView.findViewById(R.id.abstract_cell_star_layout);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.moderator_layout);
                holder.colorBar = (LinearLayout) convertView.findViewById(R.id.cell_left_bar_layout);
                holder.categoryAndRoom = (LinearLayout) convertView.findViewById(R.id.categoryAndRoomLinearLayout);
                holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
                int firstScreenSize = convertView.getResources().getColor(R.color.disclosure);
                // With a multiply of 0 and an add of the disclosure color, the filter paints every
                // pixel of the arrow in that color while keeping its alpha.
                LightingColorFilter filterFirstDrop = new LightingColorFilter(0, firstScreenSize);
                holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
                holder.disclosure.getDrawable().setColorFilter(filterFirstDrop);

                holder.starButton.setPadding(2, 10, 2, 2);
                holder.starText.setPadding(2, 10, 2, 2);

                convertView.setTag(holder);
            } else {
                holder = (AbstractsViewHolder) convertView.getTag();
            }

            // position indexes pdfList, so pdfList, sectionPos and the count must all describe the
            // same list.
            PdfObject pdf = pdfList.get(position);
            holder.title.setText(pdf.getTitle());

            holder.author.setText(pdf.getPeopleToShowInCell());
            // Each visibility and text below is set in both branches because recycled rows keep
            // the previous entry's state.
            holder.colorBar.setVisibility(View.GONE);
            if (holder.author.getText().length() == 0) {
                holder.author.setVisibility(View.GONE);
                holder.ll.setVisibility(View.GONE);
            } else {
                holder.author.setVisibility(View.VISIBLE);
                holder.ll.setVisibility(View.VISIBLE);
            }

            // Entries of type BLOCK get no star controls.
            if (pdf.getType().equals("BLOCK")) {
                holder.starButton.setVisibility(Button.GONE);
                holder.starText.setVisibility(TextView.GONE);
                holder.starLayout.setVisibility(RelativeLayout.GONE);
            } else {
                holder.starButton.setVisibility(Button.VISIBLE);
                holder.starText.setVisibility(TextView.VISIBLE);
                holder.starLayout.setVisibility(RelativeLayout.VISIBLE);
            }

            holder.disclosure.setVisibility(ImageView.VISIBLE);
            holder.time.setText(pdf.getDayAndTime(getContext()));
            holder.room.setText(pdf.getRoomName() + " ");

            // Click handlers read the row position from these tags.
            holder.seeMapButton.setTag(position);
            holder.starButton.setTag(position);
            holder.starText.setTag(position);
            holder.starLayout.setTag(position);
            // In highlight mode every category is listed; otherwise the text is built with the
            // app's selected categories.
            if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
                if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                    holder.category.setText(pdf.getCategoriesLongText());
                } else {
                    holder.category.setText(pdf.getCategoriesLongTextWithSelected(appState.getSelectedCategoriesLong()));
                }
            } else {
                holder.category.setText(pdf.getCategoriesLongText());
            }
            if (holder.category.getText().length() == 0) {
                holder.category.setVisibility(View.GONE);
            } else {
                holder.category.setVisibility(View.VISIBLE);
            }
            if (pdf.getRoomName().equals("#")) {
                holder.room.setVisibility(View.GONE);
            } else {
                holder.room.setVisibility(View.VISIBLE);
            }
            // The shared category and room line is hidden only when the entry has no categories
            // and its room name is "#".
            if (pdf.getCategories().size() == 0 && pdf.getRoomName().equals("#")) {
                holder.categoryAndRoom.setVisibility(View.GONE);
            } else {
                holder.categoryAndRoom.setVisibility(View.VISIBLE);
            }

            if (appState.pdfIsInFavorites(pdf)) {
                holder.starButton.setBackgroundDrawable(appState.getStarSelected());
                // A keyed tag marks the star as 1 for a favorite or 0 otherwise, separate from the
                // position stored in the plain tag.
                holder.starButton.setTag(R.string.selected, 1);
                holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterSelected));
            } else {
                holder.starButton.setBackgroundDrawable(appState.getStar());
                holder.starButton.setTag(R.string.selected, 0);
                holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterNormal));
            }
            if (appState.getMapRoomIds().contains(pdf.getRoomId())) {
                holder.seeMapButton.setVisibility(Button.VISIBLE);
            } else {
                holder.seeMapButton.setVisibility(Button.GONE);
            }

            // The badge needs both the update-notification setting and this entry's id in the
            // updated set.
            if (appState.getSL(appState.getProjectName()).isUseUpdatedNotification() && appState.getUpdatedSchemeIDs().contains(pdf.getId())) {
                holder.badge.setVisibility(Button.VISIBLE);
            } else {
                holder.badge.setVisibility(Button.GONE);
            }
            convertView.setId(position);
            // sectionPos is ascending, so a non-negative result means this row starts a section
            // and its index selects the key; with sectionPos [0, 2, 3], position 2 yields 1. Row 0
            // never shows a header.
            int nextPos = Arrays.binarySearch(sectionPos, position);
            if (position > 0 && nextPos >= 0) {

                holder.cellHeader.setVisibility(View.VISIBLE);
                // These sorts show a longer label than their short key; TIME does so only when the
                // time contains '-'.
                if (currentSort == Sort.TIME && pdf.getTime().contains("-")) {
                    holder.cellHeader.setText(" " + pdf.getTime().substring(0, pdf.getTime().indexOf("-")));
                } else if (currentSort == Sort.CATEGORY) {
                    holder.cellHeader.setText(" " + pdf.getCategoriesLongText());
                } else if (currentSort == Sort.TYPE) {
                    holder.cellHeader.setText(" " + pdf.getAbstractType());
                } else if (currentSort == Sort.ROOM) {
                    holder.cellHeader.setText(" " + pdf.getRoomName().replace(":", ""));
                } else {
                    holder.cellHeader.setText(" " + sections[nextPos]);
                }
            } else {
                holder.cellHeader.setVisibility(View.GONE);
            }
            if (pdf.getUseCount()) {
                // Counts appear only for entries flagged to use them whose id is in the attendance
                // map; otherwise the text is cleared so a recycled row shows no stale count.
                if (attenders.get(pdf.getId() + "") != null) {
                    holder.starText.setText(attenders.get(pdf.getId() + "") + "");
                } else {
                    holder.starText.setText("");
                }
            } else {
                holder.starText.setText("");
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one custom_row_view row so getView avoids repeated findViewById
     * calls.
     */
    static class AbstractsViewHolder {
        TextView title;
        TextView author;
        TextView type;
        TextView time;
        TextView category;
        TextView room;
        TextView cellHeader;

        Button seeMapButton;
        Button badge;
        Button starButton;
        TextView starText;
        RelativeLayout starLayout;
        Button authorViewButton;
        LinearLayout ll;
        LinearLayout colorBar;
        LinearLayout categoryAndRoom;
        ImageView disclosure;
    }

    static class AuhtorsViewHolder {
        TextView author;
        TextView category;
        TextView cellHeader;
        TextView institution;
        ImageView disclosure;
        Button starButton;
    }

    static class ExhibitorsViewHolder {
        TextView title;
        TextView category;
        TextView room;
        TextView cellHeader;

        ImageView exhibitorLogo;

        Button seeMapButton;
        Button badge;
        Button starButton;
        ImageView disclosure;
    }

    public int getCount() {
        return pdfList.size();
    }

    /**
     * Section indices past the end return 1. For a key that occurs in several runs, this gives the
     * start of that section's own run.
     */
    public int getPositionForSection(int section) {
        if (section >= sections.length) {
            return 1;
        }
        return sectionPos[section];
    }

    /**
     * Finds the run i with sectionPos[i] <= position < sectionPos[i + 1]; with sectionPos [0, 2,
     * 3], position 1 gives 0. A position before the first start also falls through to the last
     * section, and an empty index gives 0.
     */
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionPos.length - 1; i++) {
            if (position < sectionPos[i] || position >= sectionPos[i + 1])
                continue;
            else
                return i;
        }
        // Positions past the last section start belong to the last section
        return sectionPos.length > 0 ? sectionPos.length - 1 : 0;
    }

    /**
     * Returns the live array; updateSectionList replaces it with a new one, so a reference held
     * from an earlier call goes stale after a rebuild.
     */
    public Object[] getSections() {
        return sections;
    }

    public int[] getSectionPos() {
        return sectionPos;
    }

    public void setSelectedCategories(HashSet<Integer> filtersSelected) {
        this.filtersSelected = filtersSelected;
    }

    /**
     * Replaces the list read by getCount and getView without rebuilding sections or notifying
     * observers, so updateSectionList and notifyDataSetChanged have to follow. ArrayAdapter's own
     * methods, such as getItem, keep using the list given to the constructor.
     */
    public void setData(ArrayList<PdfObject> pdfList) {
        this.pdfList = pdfList;
    }
}
