/*
 * Runnable that, when run, calls refresh on the bookmarks tab it was constructed with.
 */
package com.obdator.security.browser;

class BookmarksRefreshTask implements Runnable {
    final TabBookmarks bookmarks;

    BookmarksRefreshTask(TabBookmarks bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public void run() {
        bookmarks.refresh();
    }
}
