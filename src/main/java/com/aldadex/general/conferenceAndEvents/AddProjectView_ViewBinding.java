/*
 * Connects AddProjectView's four view fields to views in its layout by id, and clears them again
 * on unbind. The one-argument constructor looks the views up under the window's decor view.
 * Utils.findRequiredViewAsType throws if a view is missing or of another type, and names the field
 * in the message.
 */
package com.aldadex.general.conferenceAndEvents;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldadex.general.R;

public class AddProjectView_ViewBinding implements Unbinder {
    private AddProjectView target;

    public AddProjectView_ViewBinding(AddProjectView target) {
        this(target, target.getWindow().getDecorView());
    }

    public AddProjectView_ViewBinding(AddProjectView target, View source) {
        this.target = target;

        target.downloadHolder = Utils.findRequiredViewAsType(source, R.id.cae_fetch_project_holder, "field 'downloadHolder'", RelativeLayout.class);
        target.codeInput = Utils.findRequiredViewAsType(source, R.id.cae_project_code, "field 'codeInput'", EditText.class);
        target.loginProgress = Utils.findRequiredViewAsType(source, R.id.cae_progress, "field 'loginProgress'", ProgressBar.class);
        target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.cae_background_image, "field 'backgroundImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        AddProjectView target = this.target;
        // A second unbind throws, because target is set to null below after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting the fields to null drops the activity's references to the views.
        target.downloadHolder = null;
        target.codeInput = null;
        target.loginProgress = null;
        target.backgroundImage = null;
    }
}
