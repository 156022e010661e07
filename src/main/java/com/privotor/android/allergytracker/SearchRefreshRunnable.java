/*
 * Posted to the fragment's view by DeleteThread so that search() reruns on the UI thread after a
 * delete.
 */
package com.privotor.android.allergytracker;

class SearchRefreshRunnable implements Runnable {
        final DeleteThread thread;

        SearchRefreshRunnable(DeleteThread deleteThread) {
            thread = deleteThread;
        }

        @Override
        public void run() {
            thread.fragment.search();
        }
    }
