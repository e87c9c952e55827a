package com.elnoren.mobile.note.widget;

/**
 * The body of a shown note is drawn by NoteHeaderView (title, author, content) and
 * NoteHeaderBottomView (praises, reply count and order); both report the user's actions through
 * {@link NoteBodyListener}.
 */
public class NoteBodyView {

    public interface NoteBodyListener {
        /** The header was tapped (outside its buttons). */
        void onHeaderClick();

        /** The author's name or avatar was tapped. */
        void onAuthorClick();

        void onDelete();

        /** Edit was chosen; page is the content page shown at that moment. */
        void onEdit(int page);

        void onPraise();
    }
}
