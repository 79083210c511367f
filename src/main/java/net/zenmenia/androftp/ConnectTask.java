/*
 * Re-runs the connect operation on whichever of the application's primary and secondary file
 * managers exist; each is checked for null on its own, so a missing one is simply skipped.
 */
package net.zenmenia.androftp;

import android.util.Log;

import net.zenmenia.androftp.browser.task.FileOperation;

class ConnectTask implements Runnable {
        final MainApplication application;

        /**
         * Re-connect.
         */
        @Override
        public void run() {
            Log.v("MainApplication", "Go refreshing");

            if (this.application.primaryManager != null) {
                application.primaryManager.executeOperation(FileOperation.connectOp);
            }
            if (this.application.secondaryManager != null) {
                application.secondaryManager.executeOperation(FileOperation.connectOp);
            }
        }

        ConnectTask(MainApplication application) {
            this.application = application;
        }
    }
