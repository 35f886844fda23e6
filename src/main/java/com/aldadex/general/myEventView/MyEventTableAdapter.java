/*
 * Binds rows for a list or grid from one of two lists, chosen by listType. MY_EVENT rows come from
 * myEventList and INFO rows from aboutInfoList, and INFO rows use a waterfall tile layout when
 * colCount is above 1 or a cell layout otherwise. getCount reports the size of the active list,
 * and getView inflates or recycles a view, caching its child lookups in an eventHolder tag before
 * filling in title, icon and badge. For MY_EVENT images whose path starts with "/", the inner
 * DrawableManager decodes the drawable on a worker thread. A token tag on the ImageView makes a
 * recycled row drop results meant for an earlier row.
 */
package com.aldadex.general.myEventView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyEventTableAdapter extends ArrayAdapter<Object>
{
    private LayoutInflater mInflater;
    /**
     * Read by getView through the raw position, so index i here is row i when listType is
     * MY_EVENT.
     */
    private ArrayList<MyEventObject> myEventList;
    /**
     * Rows for INFO, and also the list getCount falls back to when listType is MY_EVENT but
     * myEventList is null.
     */
    private                             ArrayList<ExhibitorObject>                          aboutInfoList;
    private ListType listType;
    private Global appState;
    private SettingsList sl;
    /**
     * Above 1 selects the waterfall layout for INFO rows and view type 1; it is read on every
     * getView and getItemViewType call.
     */
    private int colCount;
    private DrawableManager             dm;
    private Context                     context;

    private String TAG                  = "MyEventTableAdapter";

    public MyEventTableAdapter(Context context, int resource, ListType listType, ArrayList<ExhibitorObject> aboutInfoList, ArrayList<MyEventObject> myEventList, int columnCount)
    {
        // No items are given to ArrayAdapter itself, so its own storage stays empty and getCount
        // and getView work only from the two lists kept here.
        super(context, resource);
        this.listType = listType;
        // The application object must be a Global, or this cast throws ClassCastException.
        this.appState = (Global) context.getApplicationContext();
        sl = appState.getSL();

        this.aboutInfoList = aboutInfoList;
        this.myEventList = myEventList;
        this.colCount   = columnCount;
        LogHelper.debug(TAG, "MyEventTableAdapter, init(): " + aboutInfoList);

        dm = new DrawableManager();
        this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inPurgeable lets older Android versions reclaim the decoded pixels under memory
        // pressure.
        options.inPurgeable = true;
        int tintColor   = sl.colorDefaultIcon;
        // A zero multiply with the tint as add turns every RGB channel into the tint while alpha
        // is kept, so an opaque pixel of any colour becomes exactly tintColor, e.g. 0xFF3366.
        ColorFilter tintFilter = new LightingColorFilter(0x00000000, tintColor);
        // The icon is decoded and tinted once per adapter instead of once per row.
        infoIcon    = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(appState.decodeRawResource(R.drawable.icon_152_aim, options), (float)0.25, 0.1F));
        infoIcon.setColorFilter(tintFilter);
        // getCount reads listType and both lists, so this log only works after they are assigned
        // above.
        LogHelper.debug(TAG, "MyEventTableAdapter, getCount(): " + getCount());
    }

    public void setColumnCount(int count)
    {
        // Takes effect the next time rows are bound, because getView and getItemViewType read
        // colCount on each call.
        this.colCount   = count;
    }

    private Drawable infoIcon;

    @Override
    public int getViewTypeCount() {
        // Two view types keep separate recycle pools, so a view inflated from the cell layout is
        // never handed back as convertView for a waterfall row or the other way round.
        return 2; // 0 for cell, 1 for waterfall
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on colCount: 1, 0 or a negative count gives 0, while 3 gives 1.
        return colCount <= 1? 0: 1;
    }

    @Override
    public View getView(int posStart, View convertView, ViewGroup parent)
    {
        LogHelper.debug("", "getView, posStart: " + posStart);
        View vi = convertView;
        new BitmapFactory.Options().inPurgeable    = true;

        if (listType == ListType.MY_EVENT)
        {
            // posStart is used directly as an index, so the list must hold at least getCount()
            // items.
            MyEventObject currentEvent  = myEventList.get(posStart);
            eventHolder holder;

            // Inflation, child lookups and the disclosure arrow tint happen only for a new view
            // and are stored in its holder tag for later reuse.
            if (convertView == null)
            {
                vi              = mInflater.inflate(R.layout.my_event_cell, parent, false);
                holder              = new eventHolder();
                holder.t            = (TextView) vi.findViewById(R.id.text);
                holder.imgView      = (ImageView) vi.findViewById(R.id.my_event_cell_picture);

                holder.disclosure   = (ImageView) vi.findViewById(R.id.disclosure_arrow);
                holder.badge        = (TextView) vi.findViewById(R.id.my_event_cell_badge);

                int filter          = appState.getSL().colorDisclosure;
                ColorFilter disclosureColorFilter = new LightingColorFilter(0x00000000, filter);
                holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.icon_arrow_right_trim, 30, 30));
                // The filter goes onto the drawable that setImageBitmap just created inside the
                // ImageView.
                holder.disclosure.getDrawable().setColorFilter(disclosureColorFilter);

                vi.setTag(holder);
            }
            else
            {
                // The plain tag still holds the holder, because the position is stored under a
                // separate key at the end of getView.
                holder = (eventHolder) convertView.getTag();
            }

            // An empty title gets a localized default picked from the controller string. setTitle
            // writes it back into the event, so later binds skip this step, and an unlisted
            // controller keeps the empty title.
            if (currentEvent.getTitle().length() == 0)
            {
                if (currentEvent.getController().equals("myschedule"))
                    currentEvent.setTitle(appState.getString(R.string.my_program));
                else if (currentEvent.getController().equals("favorized_exhibitors"))
                    currentEvent.setTitle(appState.getString(R.string.my_exhibitors));
                else if (currentEvent.getController().equals("favorized_abstracts"))
                    currentEvent.setTitle(appState.getString(R.string.my_abstracts));
                else if (currentEvent.getController().equals("favorized_authors"))
                    currentEvent.setTitle(appState.getString(R.string.my_authors));
                else if (currentEvent.getController().equals("mynotes"))
                    currentEvent.setTitle(appState.getString(R.string.my_notes));
                else if (currentEvent.getController().equals("myscanned"))
                    currentEvent.setTitle(appState.getString(R.string.my_notes));
            }

            holder.t.setText(currentEvent.getTitle());
            final String imagePath   = currentEvent.getImage();

            // Only the last path segment goes to the DrawableManager, so "/icons/star.png" becomes
            // "star.png", which fetchDrawable resolves as a resource name and replaces with
            // icon_144 when no id is found.
            if (imagePath.startsWith("/"))
            {
                holder.imgView.setVisibility(View.VISIBLE);
                dm.fetchDrawableOnThread(null, -1, imagePath.substring(imagePath.lastIndexOf("/") + 1), holder.imgView, false, false);
            }
            else
            {
                holder.imgView.setVisibility(View.VISIBLE);
                String fileURI  = imagePath;
                LogHelper.debug(TAG, "my_event, getView, icon: " + fileURI);
                // Clearing the token makes any fetch still running for an earlier row of this
                // recycled view drop its result, so it cannot overwrite the image loaded below.
                holder.imgView.setTag(R.id.my_event_cell_picture, null);
                // Loaded on the UI thread at 35 dip square, with info_icon as the fallback
                // resource, then tinted with the default icon colour.
                Drawable imgDrawable    = new BitmapDrawable(appState.getResources(), ImageHelper.loadImage(fileURI, "", R.drawable.info_icon,  appState.getDip(35),  appState.getDip(35),  appState));

                int filter              = appState.getSL().colorDefaultIcon;
                ColorFilter defaultIconColorFilter = new LightingColorFilter(0x00000000, filter);
                imgDrawable.setColorFilter(defaultIconColorFilter);

                holder.imgView.setImageDrawable(imgDrawable);
            }

            // A badge shows only when the project settings enable update notifications. It shows
            // the updated scheme count for "myschedule" or the updated exhibitor count for
            // "favorized_exhibitors", so 3 updated scheme ids show "3". Otherwise the badge is
            // INVISIBLE, which keeps its layout space.
            if (((appState.getSL(appState.getProjectName())).isUseUpdatedNotification() && currentEvent.getController().equals("myschedule") && appState.getUpdatedSchemeIDs().size() > 0))
            {
                holder.badge.setText("" + appState.getUpdatedSchemeIDs().size());
                holder.badge.setVisibility(View.VISIBLE);
            }
            else
            {
                if (((appState.getSL(appState.getProjectName())).isUseUpdatedNotification() &&currentEvent.getController().equals("favorized_exhibitors") && appState.getUpdatedExhibitorIDs().size() > 0))
                {
                    holder.badge.setText("" + appState.getUpdatedExhibitorIDs().size());
                    holder.badge.setVisibility(View.VISIBLE);
                }
                else
                    holder.badge.setVisibility(View.INVISIBLE);
            }
        }
        else
            if (listType == ListType.INFO)
            {
                // Waterfall tiles have no disclosure arrow, badge or bottom line, so only the text
                // and picture are looked up.
                if (colCount > 1)
                {
                    eventHolder holder;
                    if (convertView == null)
                    {
                        vi              = mInflater.inflate(R.layout.my_event_waterfall, parent, false);
                        holder              = new eventHolder();

                        holder.t            = (TextView) vi.findViewById(R.id.my_event_waterfall_text);
                        holder.imgView      = (ImageView) vi.findViewById(R.id.my_event_waterfall_cell_picture);
                        // Set once at inflation because the colour does not change from row to
                        // row.
                        holder.t.setTextColor(sl.colorCellLabelMain);
                        vi.setTag(holder);
                    }
                    else
                    {
                        holder = (eventHolder) convertView.getTag();
                    }

                    ExhibitorObject infoObject = aboutInfoList.get(posStart);
                    holder.t.setText(infoObject.getTitle());

                    if (sl.isUseCenteredInfo())
                    {
                        // setTextAlignment exists only from API 17, so older devices get the
                        // gravity alone.
                        holder.t.setGravity(Gravity.CENTER);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            holder.t.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }

                    // This local shadows the appState field for the rest of the block.
                    Global appState  = (Global) vi.getContext().getApplicationContext();
                    // The mini logo is preferred when it is non-empty, so a mini logo of "" with a
                    // logo of "a.png" gives "a.png".
                    String fileToShow   = (!infoObject.getMiniLogo().equals("")) ?  infoObject.getMiniLogo() : infoObject.getLogo();

                    // SETTINGS rows get an image loaded with empty names at 40 dip, tinted with
                    // the default icon colour.
                    if  (infoObject.getType().equals("SETTINGS"))
                    {
                        int filter              = sl.colorDefaultIcon;
                        ColorFilter defaultIconColorFilter = new LightingColorFilter(0x00000000, filter);
                        Drawable imgDrawable    = new BitmapDrawable(getContext().getResources(), ImageHelper.loadImage("", "", appState.getDip(40),  appState.getDip(40),  appState));
                        imgDrawable.setColorFilter(defaultIconColorFilter);
                        holder.imgView.setImageDrawable(imgDrawable);
                    }
                    else
                        if  (fileToShow.equals("empty.png"))
                        {
                            holder.imgView.setImageDrawable(null);
                            holder.imgView.setVisibility(View.GONE);
                        }
                        else
                           ImageHelper.setImageToView(infoObject.getMiniLogo(), infoObject.getLogo(), "icon_152.png", holder.imgView, appState.getDip(40), appState.getDip(40), R.drawable.icon_152, true, appState);

                    LogHelper.debug(TAG, "Info logo: " + infoObject.getLogo());
                    // Applied after every branch above, so this setting alone decides whether the
                    // picture is visible.
                    if (sl.isHideInfoLogos())
                    {
                        holder.imgView.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.imgView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    LogHelper.debug("", "getView: " + posStart);
                    eventHolder holder;

                    if (convertView == null)
                    {
                        vi              = mInflater.inflate(R.layout.my_event_cell, parent, false);

                        holder              = new eventHolder();
                        holder.t            = (TextView) vi.findViewById(R.id.text);
                        holder.imgView      = (ImageView) vi.findViewById(R.id.my_event_cell_picture);
                        holder.imgHolder    = (RelativeLayout) vi.findViewById(R.id.my_event_cell_picture_holder);
                        holder.disclosure   = (ImageView) vi.findViewById(R.id.disclosure_arrow);
                        holder.bottomLine   = (LinearLayout) vi.findViewById(R.id.bottom_line);

                        // Titles are cut to two lines with a trailing ellipsis, set once per
                        // inflated view.
                        holder.t.setEllipsize(TextUtils.TruncateAt.END);
                        holder.t.setMaxLines(2);

                        // Unlike the MY_EVENT arrow, this tint comes from a colour resource and
                        // not from the settings, and it targets the drawable already defined in
                        // the layout.
                        int color               = vi.getResources().getColor(R.color.disclosure);
                        ColorFilter cf          = new LightingColorFilter(0x00000000, color);
                        holder.disclosure.getDrawable().setColorFilter(cf);

                        holder.holder       = (LinearLayout) vi.findViewById(R.id.my_event_cell_holder);

                        LogHelper.debug("", "getView, convertView: " + vi.getHeight());

                        vi.setTag(holder);
                    }
                    else
                    {
                        holder = (eventHolder) convertView.getTag();
                    }

                    // The bottom line is only ever switched on here, and only for the RK design
                    // setting.
                    if (sl.isUseRKDesign())
                    {
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    }

                    // Margins are removed, the label gets a left inset of 15 via getDip, and the
                    // row a minimum height of 60. The casts require both views to sit inside a
                    // RelativeLayout, or they throw ClassCastException.
                    if (sl.isUseRKDesign() || this.appState.getRootProjectName().equals("ngf"))
                    {
                        RelativeLayout.LayoutParams holderParams            = (RelativeLayout.LayoutParams) holder.holder.getLayoutParams();
                        holderParams.bottomMargin   = 0;
                        holderParams.leftMargin     = 0;
                        holderParams.rightMargin    = 0;
                        holderParams.topMargin      = 0;
                        holder.holder.setLayoutParams(holderParams);

                        RelativeLayout.LayoutParams labelParams            = (RelativeLayout.LayoutParams) holder.t.getLayoutParams();
                        labelParams.bottomMargin   = appState.getDip(0);
                        labelParams.leftMargin     = appState.getDip(15);
                        labelParams.rightMargin    = 0;
                        labelParams.topMargin      = appState.getDip(0);
                        holder.t.setLayoutParams(labelParams);

                        holder.holder.setMinimumHeight(appState.getDip(60));
                    }

                    ExhibitorObject infoObject = aboutInfoList.get(posStart);
                    holder.t.setText(infoObject.getTitle());

                    Global appState  = (Global) vi.getContext().getApplicationContext();
                    String fileToShow   = (!infoObject.getMiniLogo().equals("")) ?  infoObject.getMiniLogo() : infoObject.getLogo();
                    LogHelper.debug(TAG, "fileToShow: " + fileToShow);
                    // Reset on every bind, because a recycled view may still be hidden from an
                    // earlier "empty.png" row.
                    holder.imgView.setVisibility(View.VISIBLE);

                    // The order matters: the SETTINGS type wins over the file name, then
                    // "empty.png" hides the picture, then absolute paths and empty names go
                    // through setImageToView, and any other name is decoded here.
                    if  (infoObject.getType().equals("SETTINGS"))
                    {
                        int filter              = sl.colorDefaultIcon;
                        ColorFilter defaultIconColorFilter = new LightingColorFilter(0x00000000, filter);
                        Drawable imgDrawable    = new BitmapDrawable(getContext().getResources(), ImageHelper.loadImage("", "", appState.getDip(40),  appState.getDip(40),  appState));
                        imgDrawable.setColorFilter(defaultIconColorFilter);
                        holder.imgView.setImageDrawable(imgDrawable);
                    }
                    else
                    if (fileToShow.equals("empty.png"))
                    {
                        holder.imgView.setVisibility(View.GONE);
                    }
                    else
                    if (fileToShow.startsWith("/"))
                    {
                        ImageHelper.setImageToView(infoObject.getMiniLogo(), infoObject.getLogo(), "icon_152.png", holder.imgView, appState.getDip(40), appState.getDip(40), R.drawable.icon_152, true, appState);
                    }
                    else
                    {
                        if (fileToShow.length() == 0)
                        {
                            // An empty name on both sides makes setImageToView fall back to
                            // icon_152.
                            ImageHelper.setImageToView("", "", "icon_152.png", holder.imgView, appState.getDip(40), appState.getDip(40), R.drawable.icon_152, true, appState);
                        }
                        else
                        {
                            // A bare name is decoded on the UI thread at 40 dip and tinted with
                            // the home button foreground colour.
                            holder.imgView.setImageBitmap(ImageHelper.loadImage(fileToShow, "icon_152.png", R.drawable.icon_152, appState.getDip(40), appState.getDip(40), appState));
                            ColorFilter tintFilter = new LightingColorFilter(0x00000000, appState.getResources().getColor(R.color.homeButtonFront));
                            holder.imgView.getDrawable().setColorFilter(tintFilter);
                        }
                    }

                    if (sl.isHideInfoLogos())
                    {
                        // Hiding the holder hides the whole picture container, not just the
                        // ImageView inside it.
                        holder.imgHolder.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.imgHolder.setVisibility(View.VISIBLE);
                    }
                }
            }

        // A keyed tag stores the position without replacing the plain tag that holds the
        // eventHolder.
        vi.setTag(R.string.cancel, posStart);
        vi.setId(posStart);
        return vi;
    }

    @Override
    public int getCount()
    {
        // For example, MY_EVENT with a null event list and four info objects returns 4, INFO with
        // a null list returns 0, and any other list type returns 0.
        switch (listType)
        {
            case MY_EVENT:
                if (myEventList != null)
                {
                    return myEventList.size();
                }
                // falls through to the info list when there is no event list

            case INFO:
                if (aboutInfoList != null)
                    return aboutInfoList.size();
                break;

            default:
                break;
        }

        return 0;
    }

    /**
     * Caches child views per inflated row, and each layout fills only its own fields: badge only
     * for MY_EVENT, the holder, imgHolder and bottomLine only for INFO cells, and disclosure for
     * both cell layouts.
     */
    static class eventHolder
    {
        ImageView       imgView;
        TextView        t;
        LinearLayout    holder;
        RelativeLayout  imgHolder;
        ImageView       disclosure;
        TextView        badge;
        LinearLayout    bottomLine;
    }

    /**
     * An inner class, so it uses the adapter's appState, sl and getContext(). Its two maps are
     * caches keyed by logo string and by resource id.
     */
    public class DrawableManager
    {
        private final Map<String, Drawable>         drawableMap         = new HashMap<>();
        private final Map<Integer, Drawable>        drawableIntMap      = new HashMap<>();

        /**
         * With an exhibitor, the key is its logo when centered or its mini logo otherwise, and a
         * cached drawable is returned before any decoding. Without one, imageName is resolved to a
         * resource id, icon_144 is used when the lookup gives 0, and the result is scaled the same
         * way as the constructor's icon.
         */
        public Drawable fetchDrawable(ExhibitorObject eo, boolean centered, String imageName)
        {
            if (eo != null)
            {
                String exhUrlString;
                if (centered)
                {
                    exhUrlString   = eo.getLogo();
                }
                else
                {
                    exhUrlString  = eo.getMiniLogo();
                }

                if (drawableMap.containsKey(exhUrlString))
                {
                    return drawableMap.get(exhUrlString);
                }
                else
                {
                    return new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(appState.getExhibitorOuterBitmapFromExhibitor(eo, true, appState.getProjectName()), (float)0.25, 0.1F));
                }
            }
            else
            {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                int drawableInt     = appState.getResourceIDFromFile(imageName);
                if (drawableInt == 0)
                    drawableInt     = R.drawable.icon_144;
                return new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(appState.decodeRawResource(drawableInt, options), (float)0.25, 0.1F));
            }
        }

        /**
         * A cached drawable, if any, is shown at once, and then a fresh decode always runs on a
         * new thread and is delivered back through a Handler.
         */
        public void fetchDrawableOnThread(final ExhibitorObject eo, int drawableInt, final String imageName, final ImageView imageView, final boolean colorMatrix, final boolean centered)
        {
            if (eo != null)
            {
                String exhUrlString;
                if (centered)
                {
                    exhUrlString   = eo.getLogo();
                }
                else
                {
                    exhUrlString  = eo.getMiniLogo();
                }

                if (drawableMap.containsKey(exhUrlString))
                {
                    imageView.setImageDrawable(drawableMap.get(exhUrlString));
                }

            }
            else
            {
                if (drawableIntMap.containsKey(drawableInt))
                {
                    imageView.setImageDrawable(drawableIntMap.get(drawableInt));
                }
            }

            // A new object per call, compared by identity in handleMessage, so only the latest
            // request for this ImageView may set its drawable.
            final Object token      = new Object();
            imageView.setTag(R.id.my_event_cell_picture, token);
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from the UI thread, as getView does, and handleMessage then runs there too.
            final Handler handler   = new Handler()
            {
                @Override
                public void handleMessage(Message message)
                {
                    if (imageView.getTag(R.id.my_event_cell_picture) == token)
                        imageView.setImageDrawable((Drawable) message.obj);
                }
            };

            new Thread()
            {
                @Override
                public void run()
                {
                    // Decoding runs here, off the UI thread, and only the finished drawable
                    // crosses back in the message.
                    Drawable drawable   = fetchDrawable(eo, centered, imageName);
                    // getView passes false, so its rows are not tinted here.
                    if (colorMatrix)
                    {
                        int filter          = sl.colorDefaultIcon;
                        ColorFilter tintFilter = new LightingColorFilter(0x00000000, filter);
                        drawable.setColorFilter(tintFilter);
                    }
                    // The message carries the drawable as obj, and handleMessage reads only obj,
                    // ignoring the what code.
                    Message message     = handler.obtainMessage(1, drawable);
                    handler.sendMessage(message);
                }
            }.start();
        }
    }
}
