package com.lanneren.docomics;

import Views.FileManger;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * Removes the editor's temporary files (the preview frames and the exported comic) once the
 * editor closes.
 */
public class DeleteService extends IntentService {

    public DeleteService() {
        super("DeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File[] files = FileManger.getInstance(this).getTempDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
