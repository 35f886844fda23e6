/*
 * Binds entries to compact program rows showing a title, a time, a favorite star and a category
 * color bar, with the section header always hidden. The constructor captures the settings, the
 * selected category filters and two click listeners supplied by the caller. getView attaches the
 * same two listeners to every row and star and hands each one the bound entry through a keyed tag.
 */
package com.aldadex.general.TableView;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TableAdapterAuthorInner extends ArrayAdapter<PdfObject> {
    private static final String TAG = "TableAdapterAuthorInner";
    private SettingsList sl;
    private LayoutInflater mInflater;

    private ArrayList<PdfObject> mList;
    /**
     * Filter ids captured at construction and used to choose the row's color; the field is not
     * reassigned afterwards.
     */
    private HashSet<Integer> mFiltersSelected;

    private View.OnClickListener mStarOnClick;
    private View.OnClickListener mCellOnClick;
    private HashSet<String> selectedCategories;
    private Global appState;
    private ListType listType;
    private HashMap<String, Integer> attenders;

    public TableAdapterAuthorInner(Context context, int textViewResourceId, int textViewResourceId2, List<PdfObject> objects, View.OnClickListener starOnClick, View.OnClickListener cellOnClick) {
        super(context, textViewResourceId, textViewResourceId2, objects);

        appState = ((Global) context.getApplicationContext());
        // These settings, fetched without a project argument, decide whether colors are shown,
        // while the highlight mode and the color lookups in getView use the current project's
        // settings.
        sl = appState.getSL();
        mFiltersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mList = (ArrayList<PdfObject>) objects;

        mStarOnClick = starOnClick;
        mCellOnClick = cellOnClick;
        attenders = appState.getUnconferenceMap(appState.getProjectName());
    }

    public void authorViewOnClick(Object v) {

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LogHelper.debug(TAG, "getView(): " + position);

        // Alpha calls are guarded because View.setAlpha exists only from API level 11.
        final int sdk = Build.VERSION.SDK_INT;

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.program_cell, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.program_cell_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.program_cell_sub_title);
            holder.headerHolder = (RelativeLayout) convertView.findViewById(R.id.program_cell_header_holder);
            holder.star = (ImageView) convertView.findViewById(R.id.program_cell_star);
            holder.colorLayout = (RelativeLayout) convertView.findViewById(R.id.program_cell_category_color);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PdfObject pdf = mList.get(position);
        holder.title.setText(pdf.getTitle());
        holder.subTitle.setText(pdf.getTime());


        if (appState.pdfIsInFavorites(pdf)) {
            holder.star.setImageDrawable(appState.getStarSelected());
        } else {
            holder.star.setImageDrawable(appState.getStar());
        }

        // Color stuff

        if (sl.isUseCategoryColors()) {
            holder.colorLayout.setVisibility(View.VISIBLE);
            LogHelper.debug(TAG, "isUseCategoryColors: true");

            // In highlight mode a color from a selected category is drawn fully opaque, while a
            // row colored only through its first category is faded to 0.2. A lookup result of 0
            // means no color, so the bar stays transparent. Alpha is set on every branch because
            // recycled rows keep their previous alpha.
            if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                int colorId = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(mFiltersSelected));
                if (colorId == 0) {
                    colorId = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());
                    if (colorId != 0) {
                        holder.colorLayout.setBackgroundColor(colorId);
                        if (sdk >= 11) {
                            holder.colorLayout.setAlpha(0.2f);
                        }
                    } else {
                        holder.colorLayout.setBackgroundColor(0);
                        if (sdk >= 11) {
                            holder.colorLayout.setAlpha(0.2f);
                        }
                    }
                } else {
                    holder.colorLayout.setBackgroundColor(colorId);
                    if (sdk >= 11) {
                        holder.colorLayout.setAlpha(1.0f);
                    }
                }
            } else {
                // Without highlight mode the selected category's color is preferred and the first
                // category's color is the fallback, drawn at 0.8 alpha either way.
                int colorId = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(mFiltersSelected));
                if (colorId == 0) {
                    colorId = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());
                }
                LogHelper.debug(TAG, "Color: " + colorId);

                holder.colorLayout.setBackgroundColor(colorId);
                if (sdk >= 11) {
                    holder.colorLayout.setAlpha(0.8f);
                }
            }
        } else {
            holder.colorLayout.setVisibility(View.GONE);
        }

        // This list shows no headers, and recycled rows are hidden again on each bind.
        holder.headerHolder.setVisibility(View.GONE);

        // Button listeners
        holder.star.setOnClickListener(mStarOnClick);
        // Keyed tags carry the bound entry to the shared listeners without overwriting the
        // ViewHolder in the plain tag; both are reset on each bind because rows are recycled.
        holder.star.setTag(R.id.program_cell_title, pdf);
        convertView.setOnClickListener(mCellOnClick);
        convertView.setTag(R.id.program_cell_title, pdf);

        return convertView;
    }

    /**
     * Caches the views of one program_cell row.
     */
    static class ViewHolder {
        TextView title;
        TextView subTitle;
        RelativeLayout headerHolder;
        RelativeLayout colorLayout;
        ImageView star;
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Swaps the list read by getCount and getView without notifying observers; ArrayAdapter's own
     * methods keep the constructor's list.
     */
    public void setData(ArrayList<PdfObject> pdfList) {
        mList = pdfList;
    }
}
