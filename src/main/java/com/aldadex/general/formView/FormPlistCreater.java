/*
 * Serializes a list of form objects into an XML property list on disk: each object supplies its
 * own dictionary, which goes into an array slot at the same index before the whole array is
 * encoded and written.
 */
package com.aldadex.general.formView;

import com.aldadex.general.formView.formObjects.FormObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FormPlistCreater {
    private File file;
    private ArrayList<FormObject> formList;

    public FormPlistCreater(File file, ArrayList<FormObject> formList) {
        this.file = file;
        this.formList = formList;
    }

    public void createAndWritePlistToDisk() {
        NSArray nsArray = new NSArray(formList.size());

        for (int i = 0; i < formList.size(); i++) {
            NSDictionary node = formList.get(i).toDictionary();
            // A null dictionary leaves that slot unset rather than stopping the loop, so the array
            // keeps the list's length.
            if (node != null)
                nsArray.setValue(i, node);
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // getBytes() with no argument encodes with the platform default charset.
            fos.write(nsArray.toXMLPropertyList().getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
