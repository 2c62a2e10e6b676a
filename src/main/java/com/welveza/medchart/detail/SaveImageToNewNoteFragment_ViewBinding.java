/*
 * Binds and releases the saveToNewNote view of SaveImageToNewNoteFragment. The constructor finds
 * R.id.save_to_new_note in the inflated layout as a TextView and fails if it is absent. unbind
 * clears that field and refuses a second call.
 */
package com.welveza.medchart.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class SaveImageToNewNoteFragment_ViewBinding implements Unbinder {

    private SaveImageToNewNoteFragment target;

    public SaveImageToNewNoteFragment_ViewBinding(SaveImageToNewNoteFragment target, View source) {
        this.target = target;

        target.saveToNewNote = Utils.findRequiredViewAsType(source, R.id.save_to_new_note, "field 'saveToNewNote'", TextView.class);
    }

    @Override
    public void unbind() {
        SaveImageToNewNoteFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.saveToNewNote = null;
    }

}
