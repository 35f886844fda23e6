/*
 * Connects the eight view fields of TrainingCalendarActivity to the views with matching ids, and
 * clears them again on unbind. Each lookup requires the view to exist with the stated type, and
 * uses the quoted field name in the error raised when it does not.
 */
package com.aldadex.general.operation.trainingCalendar;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldadex.general.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class TrainingCalendarActivity_ViewBinding implements Unbinder {
  private TrainingCalendarActivity target;

  /**
   * For an activity the root is the window's decor view, so every id in the content layout can be
   * found from it.
   */
  public TrainingCalendarActivity_ViewBinding(TrainingCalendarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrainingCalendarActivity_ViewBinding(TrainingCalendarActivity target, View source) {
    this.target = target;

    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.operation_calendar_view, "field 'mCalendar'", MaterialCalendarView.class);
    target.mActivityInput = Utils.findRequiredViewAsType(source, R.id.operation_activity_input, "field 'mActivityInput'", EditText.class);
    target.mCommentInput = Utils.findRequiredViewAsType(source, R.id.operation_comment_input, "field 'mCommentInput'", EditText.class);
    target.mDateText = Utils.findRequiredViewAsType(source, R.id.operation_input_date_text_value, "field 'mDateText'", TextView.class);
    target.mInputHolder = Utils.findRequiredViewAsType(source, R.id.operation_input_holder, "field 'mInputHolder'", RelativeLayout.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.operation_save, "field 'mSaveButton'", TextView.class);
    target.mSaveDivider = Utils.findRequiredViewAsType(source, R.id.operation_activity_save_divider, "field 'mSaveDivider'", RelativeLayout.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.operation_delete, "field 'mDeleteButton'", TextView.class);
  }

  /**
   * A second call throws IllegalStateException because the first one set target to null; nulling
   * the fields drops the activity's references to its views.
   */
  @Override
  public void unbind() {
    TrainingCalendarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCalendar = null;
    target.mActivityInput = null;
    target.mCommentInput = null;
    target.mDateText = null;
    target.mInputHolder = null;
    target.mSaveButton = null;
    target.mSaveDivider = null;
    target.mDeleteButton = null;
  }
}
