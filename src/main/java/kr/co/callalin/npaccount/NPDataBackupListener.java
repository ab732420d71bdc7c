package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The data backup screen's result; backupInfo holds the transfer code when there is one. */
public interface NPDataBackupListener {
    void onDataBackup(NXToyResult result, BackupInfo backupInfo);
}
