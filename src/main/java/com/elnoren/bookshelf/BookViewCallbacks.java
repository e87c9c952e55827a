package com.elnoren.bookshelf;

import com.elnoren.document.Book;

/**
 * Callbacks between a BookView and the shelf that shows it.
 */
public final class BookViewCallbacks {

    private BookViewCallbacks() {
    }

    /**
     * What the shelf does when its book views are used; every callback does nothing unless
     * overridden. A click is reported by the book's download state: completed, paused or still
     * downloading.
     */
    public static abstract class BookEventAdapter {

        public void onCompletedBookClick(String ssid, BookView view) {
        }

        public void onPausedBookClick(String ssid, BookView view) {
        }

        public void onDownloadingBookClick(String ssid, BookView view) {
        }

        public void onBookLongClick() {
        }

        /**
         * The "add book" cell was tapped.
         */
        public void onAddBookClick(BookView view) {
        }

        public void onBookSelected(Book book, boolean selected) {
        }

        /**
         * The view has no cover for the book yet and shows a default one.
         */
        public void requestCover(Book book) {
        }

        public void onViewAttached(BookView view) {
        }

        public void onViewDetached(BookView view) {
        }
    }

    /**
     * Start and end of the shelf's edit mode.
     */
    public interface EditListener {

        void onEditStart();

        void onEditCancel();
    }
}
