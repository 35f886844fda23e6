/*
 * Holds note text together with a string key that ties it to one record, a kind prefix followed by
 * the record's id: AUTHOR_PREFIX with id 42 gives "author_42". The typed constructors build that
 * key and a display name from the record. The noteEquals methods rebuild the same key to test
 * whether the note belongs to a record, and equals and hashCode compare keys only.
 */
package com.aldadex.general.objects;

import com.aldadex.general.exhibitorView.ExhibitorObject;

import java.io.Serializable;

public class Note implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String EXHIBITOR_PREFIX = "exhibitor_";
    public static final String SCHEME_PREFIX = "scheme_";
    public static final String AUTHOR_PREFIX = "author_";

    int schemeDetail;
    String room;
    String noteText;
    String typeName;
    String noteId;
    String url;
    String type;
    String fileName;
    String time;

    public Note(PdfObject pdf, String noteText) {
        this.noteText = noteText;
        this.typeName = pdf.getTitle();
        this.noteId = SCHEME_PREFIX + pdf.getId();
    }

    public Note(NameObject nameObject, String noteText) {
        this.noteText = noteText;
        this.typeName = nameObject.getFirstLastName();
        this.noteId = AUTHOR_PREFIX + nameObject.getId();
    }

    public Note(ExhibitorObject exhibitorObject, String noteText) {
        this.noteText = noteText;
        this.typeName = exhibitorObject.getTitle();
        this.noteId = EXHIBITOR_PREFIX + exhibitorObject.getId();
    }

    /**
     * Takes a prebuilt key, which must follow the prefix-plus-id form for the noteEquals methods
     * to match it.
     */
    public Note(String noteId, String noteText, String typeName) {
        this.noteText = noteText;
        this.typeName = typeName;
        this.noteId = noteId;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Note)) return false;
        Note other = (Note) o;

        // Only noteId counts, so two notes on one record are equal even with different text. The
        // prefixes keep a pdf and an exhibitor that share id 7 apart, as "scheme_7" and
        // "exhibitor_7".
        return this.noteId.equals(other.noteId);
    }

    @Override
    public int hashCode() {
        return noteId != null ? noteId.hashCode() : 0;
    }

    public boolean noteEqualsPdf(PdfObject pdf) {
        return noteId.equals(SCHEME_PREFIX + pdf.getId());
    }

    public boolean noteEqualsNameObhect(NameObject nameObject) {
        return noteId.equals(AUTHOR_PREFIX + nameObject.getId());
    }

    public boolean noteEqualsExhibitor(ExhibitorObject exhibitorObject) {
        return noteId.equals(EXHIBITOR_PREFIX + exhibitorObject.getId());
    }

}
