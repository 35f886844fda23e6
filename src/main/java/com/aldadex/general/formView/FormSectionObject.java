/*
 * Holds a titled group of form objects and turns it into a plist dictionary, with the title under
 * header_title and each form's dictionary, in list order, under form_fields.
 */
package com.aldadex.general.formView;

import com.aldadex.general.formView.formObjects.FormObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

public class FormSectionObject implements Serializable{
    private static final long serialVersionUID = 1L;

    private String title;
    private ArrayList<FormObject> forms;

    public FormSectionObject() {
        forms = new ArrayList<FormObject>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list, so callers that change it change this section.
     */
    public ArrayList<FormObject> getForms() {
        return forms;
    }

    public void setForms(ArrayList<FormObject> forms) {
        this.forms = forms;
    }

    public void addFormObject(FormObject fo) {
        this.forms.add(fo);
    }

    /**
     * Counts form objects, treating each one as one question.
     */
    public int getNbrOfQuestions() {
        return forms.size();
    }

    public NSDictionary toDictionary()
    {
        NSDictionary node = new NSDictionary();

        node.put("header_title", title);

        NSArray formFieldsArray = new NSArray(forms.size());

        // Index j in the array matches index j in forms, so three forms give a three-element
        // array.
        for (int j = 0; j < forms.size(); j++)
            formFieldsArray.setValue(j, forms.get(j).toDictionary());

        node.put("form_fields", formFieldsArray);

        return node;
    }
}
