/*
 * Shows one operation's plan as a sectioned list: a header block with the operation date, an
 * optional reminder switch and a link to the training calendar, then the chosen operations, then
 * an "add activity" row. The `OperationConfig` arrives in the intent extras, and nearly every
 * method reads its id to build per-operation shared-preference keys for the date, the reminder
 * flag and a JSON copy of the config. Picking a date, toggling reminders, removing an activity and
 * resuming the screen all go through `putUseReminders`, which rewrites the stored flag and
 * reschedules reminders on a background thread. The inner adapter maps list positions to rows
 * using `headerCells`, whose size is the offset of the first operation row.
 */
package com.aldadex.general.operation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.operation.addActivity.OperationAddActivity;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarActivity;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OperationListView extends SlidingMenuActivity {
    /**
     * Preference keys ending in an underscore are prefixes; the operation config id is appended so
     * each operation keeps its own date, reminder flag and stored config. The same string is also
     * the extras key this activity reads its config from.
     */
    public static final String OPERATION_CONFIG = "OPERATION_CONFIG_";
    public static final String OPERATION_INFO_LIST = "OPERATION_INFO_LIST";

    public static final String OPERATION_DATE = "OPERATION_DATE_";
    public static final String OPERATION_USE_REMINDERS_ = "OPERATION_USE_REMINDERS_";

    private final static String TAG = "OperationListView";
    /**
     * Values that mark which kind of header row sits at each position in `headerCells`; they are
     * compared against list positions in both the click handler and the adapter.
     */
    private final int HEADER_DATE = 1;
    private final int HEADER_TRAINING_CALENDAR = 2;
    private final int HEADER_REMINDER = 3;
    /**
     * Ordered kinds of header rows at the top of the list. Its size is the offset of the first
     * operation row, so operation index = position - headerCells.size().
     */
    private ArrayList<Integer> headerCells;
    private AlertDialog dialog;

    /**
     * Gson uses the same yyyy-MM-dd pattern as `sdf`, so dates in the stored JSON config match the
     * stored date string.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
    /**
     * Storage format: a formatted date is always exactly 10 characters, which `getOperationDate`
     * relies on before it parses.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display format: day without padding, abbreviated month name and the full year (a run of
     * three y letters still prints the whole year).
     */
    private SimpleDateFormat sdfRead = new SimpleDateFormat("d MMM yyy");

    //Edit mode
    private boolean mEditModeIsActive;

    //List Data
    private StickyListHeadersListView mListView;
    private OperationTableAdapter mAdapter;
    /**
     * Info objects handed in through the extras; operation rows are matched to them by comparing
     * the object's string id with the operation's numeric info id.
     */
    private ArrayList<ExhibitorObject> mInfoList;

    //Data
    private OperationConfig oc;

    private Global appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `oc` must be present in the extras: the header setup below already calls
        // `getOperationDate`, which reads `oc.getId()`, and the menu and adapter dereference it
        // too.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.operation_list_view);
        appState = Global.getAppState();
        final ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);

        setActionBarTitle("");

        // One listener serves all rows. It reads the list position stored under R.string.position
        // by `getView` and decides by position which row kind was tapped.
        final View.OnClickListener cellOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag(R.string.position);
                if (mEditModeIsActive) {
                    // In edit mode, header rows give a negative operation index and are ignored,
                    // so only operation rows can be deleted by tapping.
                    int operationIndex = index - headerCells.size();
                    if (operationIndex < 0) return;
                    Operation operation = oc.getChoosedOperations().get(operationIndex);

                    appState.addEvent(Global.GAClickName.PATIENT, "Training activity", "Delete - " + operation.getId());
                    LogHelper.debug(TAG, "onClick, index: " + operationIndex);
                    removeActivity(operationIndex);
                } else {
                    LogHelper.debug(TAG, "Cell on click: " + index);

                    // The date header opens a date picker preset to the stored operation date, or
                    // to today when none is stored.
                    if(index < headerCells.size() && headerCells.get(index) == HEADER_DATE) {
                        Calendar c = Calendar.getInstance();
                        Date date = getOperationDate();
                        if (date != null) {
                            c.setTime(date);
                        }
                        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                appState.addEvent(Global.GAClickName.PATIENT, "Operation", "Date selected");

                                // The previous date has to be read before the new one is saved:
                                // with no earlier date this is the first pick, so the user is
                                // asked about reminders. Otherwise the stored reminder setting is
                                // reapplied so reminders move to the new date.
                                final Date date = getOperationDate();
                                Calendar c = Calendar.getInstance();
                                c.set(year, monthOfYear, dayOfMonth);
                                putOperationDate(c.getTime());

                                if (date == null) {
                                    showReminderDialog();
                                } else {
                                    putUseReminders(getUseReminders());
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        };

                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);

                        DatePickerDialog dialog = new DatePickerDialog(OperationListView.this, listener, year, month, day);
                        dialog.show();
                    } else if(index < headerCells.size() && headerCells.get(index) == HEADER_TRAINING_CALENDAR) {
                        appState.addEvent(Global.GAClickName.PATIENT, "Activity calendar", "Show");
                        Intent i = new Intent(OperationListView.this, TrainingCalendarActivity.class);
                        startActivity(i);
                    } else if (index >= headerCells.size()){
                        // Operation rows open their matching info object. Operations whose info id
                        // is not found in `mInfoList` ignore the tap.
                        final Operation operation = oc.getChoosedOperations().get(index - headerCells.size());

                        ExhibitorObject eo = getInfoObjectInfoList(operation.getInfoId());
                        LogHelper.debug(TAG, "eo: " + eo);
                        if (eo != null) {
                            appState.addEvent(Global.GAClickName.PATIENT, "Training activity", "Show - " + eo.getId());
                            appState.pushInfoObject(eo, OperationListView.this, false);
                        }
                    }
                }
            }
        };

        final View.OnClickListener addActivityOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "addActivityOnClick()");

                appState.addEvent(Global.GAClickName.PATIENT, "Training activity", "Show library");
                Intent i = new Intent(OperationListView.this, OperationAddActivity.class);
                i.putExtra("OPERATION_CONFIG", oc);
                startActivity(i);
            }
        };

        // The trash icon's tag holds the operation index, not the list position, so it goes
        // straight to `removeActivity` without subtracting the header count.
        final View.OnClickListener trashOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag(R.string.position);
                LogHelper.debug(TAG, "trashOnClick(), remove index: " + index);
                removeActivity(index);

                String text = "Aktiviteten raderades";
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(OperationListView.this, text, duration);
                toast.show();
            }
        };

        Bundle bundle = this.getIntent().getExtras();

        if(bundle != null && bundle.containsKey(OPERATION_CONFIG)) {
            oc = (OperationConfig) bundle.get(OPERATION_CONFIG);
        }

        if(bundle != null && bundle.containsKey("title")) {
            String title = bundle.getString("title");
            setActionBarTitle(title);
        }

        if(bundle != null && bundle.containsKey(OPERATION_INFO_LIST)) {
            mInfoList = (ArrayList<ExhibitorObject>) bundle.get(OPERATION_INFO_LIST);
        }

        // The reminder row is listed only when a date already exists. Otherwise
        // `showReminderDialog` inserts it after the first date pick. Order: date, reminder,
        // calendar.
        headerCells = new ArrayList<>();
        headerCells.add(HEADER_DATE);
        if(getOperationDate() != null) {
            headerCells.add(HEADER_REMINDER);
        }
        headerCells.add(HEADER_TRAINING_CALENDAR);

        //List Data Settings
        mListView = (StickyListHeadersListView) findViewById(R.id.operation_list_view_list);


        // The resource id only feeds the ArrayAdapter superclass; rows are inflated in `getView`
        // and the row count comes from `getCount`, so no items are ever added to the ArrayAdapter.
        mAdapter = new OperationTableAdapter(OperationListView.this,R.layout.operation_cell, cellOnClick, addActivityOnClick, trashOnClick);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Removes the operation at an index into the chosen-operations list (not a list position) and
     * persists the shortened list. When reminders are on, passing true again clears and rebuilds
     * every reminder, so the removed activity's reminders go away. An emptied list leaves edit
     * mode, and the menu is rebuilt because the edit item is hidden with no operations.
     */
    private void removeActivity(int index) {
        ArrayList<Operation> choosedOperations = oc.getChoosedOperations();

        choosedOperations.remove(index);
        oc.storeChoosedOperations(choosedOperations);

        if(getUseReminders()) {
            putUseReminders(true);
        }

        if (choosedOperations.isEmpty()) {
            mEditModeIsActive = false;
        }

        mAdapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    /**
     * Asked only after the first date is picked. Both answers insert the reminder row at index 1,
     * right after the date header, so the switch appears whatever the choice; the contains check
     * stops a second insert.
     */
    private void showReminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("Påminnelser")
                .setMessage("Vill du använda påminnelser?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogHelper.debug(TAG, "User reminders: Yes");
                        if (!headerCells.contains(HEADER_REMINDER)) {
                            headerCells.add(1, HEADER_REMINDER);
                        }
                        putUseReminders(true);
                        appState.addEvent(Global.GAClickName.PATIENT, "Operation reminder", "YES");
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogHelper.debug(TAG, "User reminders: No");
                        if (!headerCells.contains(HEADER_REMINDER)) {
                            headerCells.add(1, HEADER_REMINDER);
                        }
                        putUseReminders(false);
                        appState.addEvent(Global.GAClickName.PATIENT, "Operation reminder", "NO");
                        mAdapter.notifyDataSetChanged();
                    }
                });
        builder.create().show();

    }

    /**
     * Stores the date as yyyy-MM-dd under the per-operation key. `commit` writes synchronously, so
     * an immediate `getOperationDate` sees the new value.
     */
    private void putOperationDate(Date operationDateParam) {
        SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
        // The same SimpleDateFormat is also used from the background reminder task, and that class
        // is not thread-safe, so every use of `sdf` locks on it.
        synchronized (sdf) {
            editor.putString(OPERATION_DATE + oc.getId(), sdf.format(operationDateParam));
        }
        editor.commit();
    }

    /**
     * Returns null when no date is stored: the empty default fails the 10-character check and
     * nothing is parsed. A string that fails to parse is logged and also gives null.
     */
    private Date getOperationDate() {
        Date operationDate = null;
        SharedPreferences pref = appState.getSharedPreferences();
        String operationDateString = pref.getString(OPERATION_DATE + oc.getId(), "");

        if (operationDateString.length() == 10) {
            try {
                synchronized (sdf) {
                    operationDate = sdf.parse(pref.getString(OPERATION_DATE + oc.getId(), ""));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return operationDate;
    }

    /**
     * Persists the reminder flag, then rebuilds reminders off the UI thread. When enabled, the
     * config is first updated with the current date and saved as JSON under the config key; the
     * editor is reused, so the second commit writes only that string. The background task always
     * removes this operation's reminders first, then re-adds them for each chosen operation from
     * the stored date only when enabled, so calling this with the current value acts as a full
     * reschedule.
     */
    private void putUseReminders(boolean useReminders) {
        final SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
        editor.putBoolean(OPERATION_USE_REMINDERS_ + oc.getId(), useReminders);
        editor.commit();

        if (useReminders) {
            oc.setOperationDate(getOperationDate());
            editor.putString(OPERATION_CONFIG + oc.getId(), gson.toJson(oc));
            editor.commit();
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Date operationDate = getOperationDate();
                DateTime operationDateTime = new DateTime(operationDate);

                //Remove all reminders
                PatientHelper.removeReminders(appState, oc);

                if (useReminders) {
                    for (Operation o : oc.getChoosedOperations()) {
                        o.addRemindersFromOperationDate(operationDateTime, oc, appState);
                    }
                }
            }
        });
    }

    /**
     * Defaults to false when no choice has been stored for this operation.
     */
    private boolean getUseReminders() {
        SharedPreferences pref = appState.getSharedPreferences();
        return pref.getBoolean(OPERATION_USE_REMINDERS_ + oc.getId(), false);
    }

    /**
     * Linear scan comparing each object's string id with the decimal form of the number; a null
     * list gives false.
     */
    private boolean idIsInInfoList(int idParam) {

        if(mInfoList != null) {
            for(ExhibitorObject eo : mInfoList) {
                if(eo.getId().equals("" + idParam)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same match as `idIsInInfoList`, but returns the first matching object, or null when the list
     * is null or has no match.
     */
    private ExhibitorObject getInfoObjectInfoList(int idParam) {

        if(mInfoList != null) {
            for(ExhibitorObject eo : mInfoList) {
                if(eo.getId().equals("" + idParam)) {
                    return eo;
                }
            }
        }

        return null;
    }

    /**
     * Coming back from another screen redraws the rows and reapplies the stored reminder setting,
     * which rewrites the saved config and rebuilds the reminders.
     */
    @Override
    public void onResume() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();

            putUseReminders(getUseReminders());
            supportInvalidateOptionsMenu();
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_operations_list, menu);

        ActionBarHelper.setImageFilter(menu, this);

        MenuItem itemCalendar = menu.findItem(R.id.action_open_training_calendar);
        // The calendar menu item is always hidden; the list's own calendar row is the way into the
        // calendar.
        itemCalendar.setVisible(false);

        MenuItem editActivity = menu.findItem(R.id.action_edit_activities);

        // The edit item shows only when there is something to edit; its title flips between the
        // done and edit labels to match `mEditModeIsActive`.
        if(oc.getChoosedOperations().size() > 0) {
            editActivity.setVisible(true);
            if (mEditModeIsActive) {
                editActivity.setTitle("Klar");
            } else {
                editActivity.setTitle("Ändra");
            }
        }else {
            editActivity.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_open_training_calendar) {
            Intent i = new Intent(this, TrainingCalendarActivity.class);
            startActivity(i);

            return true;
        } else if(item.getItemId() == R.id.action_edit_activities) {
            // Toggling edit mode rebuilds the menu for the new title and redraws rows so trash
            // icons appear or disappear. The result then falls through to the superclass instead
            // of returning true.
            mEditModeIsActive = !mEditModeIsActive;
            supportInvalidateOptionsMenu();
            mAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds every row from `headerCells` and `oc` directly instead of from ArrayAdapter items.
     * With the date set and two operations, `headerCells` is date, reminder, calendar, so
     * `getCount` is 3 + 2 + 1 = 6: positions 0–2 are headers, 3–4 operations and 5 the add row.
     */
    public class OperationTableAdapter extends ArrayAdapter<Operation> implements StickyListHeadersAdapter {
        private LayoutInflater mInflater;
        private View.OnClickListener mCellOnClick;
        private View.OnClickListener mAddActivityOnClick;
        private View.OnClickListener mTrashOnClick;

        /**
         * View type ids returned by `getItemViewType`; the reminder row uses the literal 1 between
         * them.
         */
        private static final int CELL_DEFAULT = 0;
        private static final int CELL_TRAINING_CALENDAR = 2;

        public OperationTableAdapter(Context context, int textViewResourceId, View.OnClickListener cellOnClick, View.OnClickListener addActivityOnClick, View.OnClickListener trashOnClick) {
            super(context, textViewResourceId);
            this.mCellOnClick = cellOnClick;
            this.mAddActivityOnClick = addActivityOnClick;
            this.mTrashOnClick = trashOnClick;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Also assigns the enclosing activity's `appState` field, replacing the value set in
            // `onCreate`.
            appState = (Global) context.getApplicationContext();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            LogHelper.debug(TAG, "getView(), pos: " + position);

            // Header kinds are checked first, then the last position for the add row; every other
            // position is an operation row.
            if (position < headerCells.size() && headerCells.get(position) == HEADER_DATE) {
                ViewHolder holder;

                if (convertView == null) {
                    view = mInflater.inflate(R.layout.operation_cell, parent, false);

                    holder = new ViewHolder();

                    holder.title = (TextView) view.findViewById(R.id.operation_cell_title);
                    holder.subTitle = (TextView) view.findViewById(R.id.operation_cell_sub_title);
                    holder.disclosure = (ImageView) view.findViewById(R.id.operation_cell_disclosure_arrow);
                    holder.date = (TextView) view.findViewById(R.id.operation_cell_date);
                    holder.trash = (ImageView) view.findViewById(R.id.operation_cell_trash);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                String title = oc.getTitle();
                Date operationDate = getOperationDate();

                if (operationDate != null) {
                    holder.date.setText(sdfRead.format(operationDate));
                } else {
                    holder.date.setText("Ange datum");
                }

                holder.title.setText(title);
                holder.title.setTextColor(getResources().getColor(R.color.cellLabelMain));
                holder.title.setPadding(0, 0, 0, appState.getDip(10));
                holder.subTitle.setVisibility(View.GONE);
                holder.date.setTextColor(getResources().getColor(R.color.black));
                holder.date.setVisibility(View.VISIBLE);
                holder.disclosure.setVisibility(View.INVISIBLE);
                holder.trash.setVisibility(View.GONE);

                view.setOnClickListener(mCellOnClick);

            } else if (position < headerCells.size() && headerCells.get(position) == HEADER_TRAINING_CALENDAR) {
                TrainingCalendarHolder holder;

                if (convertView == null) {
                    view = mInflater.inflate(R.layout.operation_training_calendar_cell, parent, false);

                    holder = new TrainingCalendarHolder();

                    holder.title = (TextView) view.findViewById(R.id.operation_training_calendar_cell_title);
                    holder.image = (ImageView) view.findViewById(R.id.operation_training_calendar_cell_image);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (TrainingCalendarHolder) view.getTag();
                }

                // The value is read but not used in this branch; the row shows only a title and a
                // tinted icon.
                boolean useReminders = getUseReminders();

                holder.title.setText("Öppna träningskalender");

                int color = getContext().getResources().getColor(R.color.defaultIcon);
                // A multiply of 0 and an add of the icon color turn every pixel into that color,
                // so the icon shows as a single flat tint.
                LightingColorFilter filter = new LightingColorFilter(0, color);

                holder.image.setImageBitmap(ImageHelper.loadImage("icon_agenda.png", "", R.drawable.icon_agenda, appState.getDip(25), appState.getDip(25), appState));
                holder.image.setColorFilter(filter);

                view.setOnClickListener(mCellOnClick);
            } else if (position < headerCells.size() && headerCells.get(position) == HEADER_REMINDER) {
                ReminderHolder holder;

                if (convertView == null) {
                    view = mInflater.inflate(R.layout.operation_reminder_cell, parent, false);

                    holder = new ReminderHolder();

                    holder.title = (TextView) view.findViewById(R.id.operation_reminder_cell_title);
                    holder.toggle = (Switch) view.findViewById(R.id.operation_reminder_cell_toggle);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ReminderHolder) view.getTag();
                }

                boolean useReminders = getUseReminders();

                holder.title.setText("Påminnelser");
                // The checked state is set from storage on each bind. The listener is attached
                // afterwards, and each user toggle saves the flag and reschedules all reminders.
                holder.toggle.setChecked(useReminders);

                holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        appState.addEvent(Global.GAClickName.PATIENT, "Operation reminder switched", "YES");
                        putUseReminders(b);
                        mAdapter.notifyDataSetChanged();
                    }
                });

                view.setOnClickListener(mCellOnClick);
            } else if (position == getCount() - 1){
                ViewHolder holder;

                if (convertView == null) {
                    view = mInflater.inflate(R.layout.operation_cell, parent, false);

                    holder = new ViewHolder();

                    holder.title = (TextView) view.findViewById(R.id.operation_cell_title);
                    holder.subTitle = (TextView) view.findViewById(R.id.operation_cell_sub_title);
                    holder.disclosure = (ImageView) view.findViewById(R.id.operation_cell_disclosure_arrow);
                    holder.date = (TextView) view.findViewById(R.id.operation_cell_date);
                    holder.trash = (ImageView) view.findViewById(R.id.operation_cell_trash);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                holder.title.setText("+ Lägg till aktivitet");
                holder.title.setTextColor(getResources().getColor(R.color.navigationBarFront));
                holder.date.setText("");
                holder.title.setPadding(0, 0, 0, appState.getDip(10));
                holder.subTitle.setVisibility(View.GONE);
                holder.disclosure.setVisibility(View.INVISIBLE);
                holder.trash.setVisibility(View.GONE);

                view.setOnClickListener(mAddActivityOnClick);

            }else {
                ViewHolder holder;

                if (convertView == null) {
                    view = mInflater.inflate(R.layout.operation_cell, parent, false);

                    holder = new ViewHolder();

                    holder.title = (TextView) view.findViewById(R.id.operation_cell_title);
                    holder.subTitle = (TextView) view.findViewById(R.id.operation_cell_sub_title);
                    holder.disclosure = (ImageView) view.findViewById(R.id.operation_cell_disclosure_arrow);
                    holder.date = (TextView) view.findViewById(R.id.operation_cell_date);
                    holder.trash = (ImageView) view.findViewById(R.id.operation_cell_trash);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                Date operationDate = getOperationDate();
                // Index into the chosen operations; it is also stored on the trash icon so
                // deletion does not repeat the subtraction.
                int index = position - headerCells.size();
                Operation operation = oc.getChoosedOperations().get(index);

                String title = operation.getTitle();

                LogHelper.debug(TAG, "getView, title: " + operation.getTitle());
                holder.date.setText("");
                // With a date, the row shows the offset date in parentheses, adding years, then
                // months, then days. For example, a month offset of 1 and a day offset of 3 shows
                // the operation date plus one month and three days. With all offsets at zero the
                // date text stays empty.
                if (operationDate != null) {
                    DateTime dt = new DateTime(operationDate.getTime());

                    boolean hasPlus = false;

                    if (operation.getYearPlus() > 0) {
                        dt = dt.plusYears(operation.getYearPlus());
                        hasPlus = true;
                    }

                    if (operation.getMonthPlus() > 0) {
                        dt = dt.plusMonths(operation.getMonthPlus());
                        hasPlus = true;
                    }

                    if (operation.getDayPlus() > 0) {
                        dt = dt.plusDays(operation.getDayPlus());
                        hasPlus = true;
                    }

                    if (hasPlus) {
                        Date d = new Date(dt.getMillis());
                        holder.date.setText("(" + sdfRead.format(d) + ")");
                    }

                } else {
                    if (operation.getYearPlus() > 0) {
                        holder.date.setText("+" + operation.getYearPlus() + " år");
                    }

                    if (operation.getMonthPlus() > 0) {
                        holder.date.setText("+" + operation.getMonthPlus() + " månader");
                    }

                    if (operation.getDayPlus() > 0) {
                        holder.date.setText("+" + operation.getDayPlus() + (operation.getDayPlus() == 1 ? " dag" : " dagar"));
                    }
                }

                holder.title.setText(title);
                holder.title.setTextColor(getResources().getColor(R.color.cellLabelMain));
                holder.title.setPadding(0, 0, 0, appState.getDip(10));
                holder.date.setTextColor(getResources().getColor(R.color.cellLabelDefault));

                holder.subTitle.setVisibility(View.GONE);

                // The arrow is shown only for operations that have a positive info id with a
                // matching object in `mInfoList`, the same condition the click handler needs to
                // open something.
                if (operation.getInfoId() > 0 && idIsInInfoList(operation.getInfoId())) {
                    holder.disclosure.setVisibility(View.VISIBLE);
                } else {
                    holder.disclosure.setVisibility(View.INVISIBLE);
                }

                // Edit mode swaps the date and arrow for the trash icon; leaving edit mode
                // restores the date, while the arrow keeps the visibility chosen just above.
                if (mEditModeIsActive) {
                    holder.trash.setVisibility(View.VISIBLE);
                    holder.disclosure.setVisibility(View.GONE);
                    holder.date.setVisibility(View.GONE);
                } else {
                    holder.trash.setVisibility(View.GONE);
                    holder.date.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(mCellOnClick);

                holder.trash.setOnClickListener(mTrashOnClick);
                holder.trash.setTag(R.string.position, index);
            }

            // The list position is tagged on every row so `cellOnClick` can tell which row was
            // tapped.
            view.setTag(R.string.position, position);
            return view;
        }

        @Override
        public int getItemViewType(int position) {

            if(position < headerCells.size() && headerCells.get(position) == HEADER_DATE) {
                return CELL_DEFAULT;
            } else if(position < headerCells.size() && headerCells.get(position) == HEADER_REMINDER) {
                return 1;
            } if(position < headerCells.size() && headerCells.get(position) == HEADER_TRAINING_CALENDAR) {
                return CELL_TRAINING_CALENDAR;
            }

            return CELL_DEFAULT;
        }

        @Override
        public int getCount() {
            // Headers, then one row per chosen operation, plus one for the add row. With no
            // operations and no date this is 2 + 0 + 1 = 3.
            return headerCells.size() + oc.getChoosedOperations().size() + 1;
        }

        @Override
        public View getHeaderView(int position, View convertview, ViewGroup parent) {
            HeaderViewHolder holder;
            View view;
            if (convertview == null) {
                holder = new HeaderViewHolder();
                view = mInflater.inflate(R.layout.operation_header, parent, false);

                holder.text = (TextView) view.findViewById(R.id.operation_header_title);

                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertview.getTag();
                view = convertview;
            }

            if(position < headerCells.size() && headerCells.get(position) == HEADER_DATE) {
                holder.text.setText("Din operation");
            } else if (position < headerCells.size() && headerCells.get(position) == HEADER_TRAINING_CALENDAR){
                holder.text.setText("Träningskalender");
            } else {
                holder.text.setText("Aktiviteter");
            }

            return view;
        }

        @Override
        public long getHeaderId(int position) {
            if(position < headerCells.size() && (headerCells.get(position) == HEADER_DATE || headerCells.get(position) == HEADER_REMINDER)) {
                return 0;
            } else if(position < headerCells.size() && headerCells.get(position) == HEADER_TRAINING_CALENDAR) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Caches the views of the training calendar row so rebinding does not repeat
         * `findViewById`.
         */
        class TrainingCalendarHolder {
            TextView title;
            ImageView image;
        }

        /**
         * Caches the title and switch of the reminder row.
         */
        class ReminderHolder {
            TextView title;
            Switch toggle;
        }

        /**
         * Shared by the date, operation and add rows, which all use the `operation_cell` layout.
         */
        class ViewHolder{
            TextView title;
            TextView subTitle;
            TextView date;
            ImageView disclosure;
            ImageView trash;
        }

        /**
         * Caches the label of a sticky section header.
         */
        class HeaderViewHolder{
            TextView text;
        }

        @Override
        public int getViewTypeCount(){
            return 3;
        }
    }
}
