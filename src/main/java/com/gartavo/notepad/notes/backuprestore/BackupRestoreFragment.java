/*
 * Shows one backup/restore tab as a list of BackupFile entries through BackupFileAdapter.
 * newInstance puts the tab index into the arguments and onCreate reads it. onCreateView inflates
 * the root view, and onActivityCreated finds the child views in that root and builds the adapter
 * with the tab index, so it needs both earlier steps to have run. The public backupFiles list is
 * handed to the adapter as its data. The progress dialog created here is dismissed when the
 * fragment is destroyed.
 */
package com.gartavo.notepad.notes.backuprestore;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.gartavo.notepad.notes.R;

import java.util.ArrayList;

public class BackupRestoreFragment extends Fragment {

    public ArrayList<BackupFile> backupFiles = new ArrayList<>();
    private ViewGroup notConnectedView;
    private ListView listView;
    private BackupFileAdapter adapter;

    private int tabId;
    private ViewGroup noBackupView;
    private View rootView;
    private ProgressDialog progressDialog;

    /**
     * Any exception thrown while dismissing is caught and ignored, so onDestroy always reaches
     * super.onDestroy.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The tab index goes into the arguments Bundle because the framework keeps it when it
     * recreates the fragment.
     */
    public static BackupRestoreFragment newInstance(int tabid) {
        BackupRestoreFragment backupRestoreFragment = new BackupRestoreFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", tabid);
        backupRestoreFragment.setArguments(args);
        return backupRestoreFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noBackupView = rootView.findViewById(R.id.no_backup_files_found);
        progressDialog = new ProgressDialog(getActivity());
        notConnectedView = rootView.findViewById(R.id.not_connected_with_dropbox);
        rootView.findViewById(R.id.connect_with_dropbox_link).setOnClickListener(view -> { });
        listView = rootView.findViewById(R.id.backup_files_list);
        // The adapter receives the same list object as backupFiles, so anything put into that list
        // is what the adapter shows.
        adapter = new BackupFileAdapter(getActivity(), tabId, backupFiles);
        listView.setAdapter(adapter);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments only holds "tab_id" when the fragment was built through newInstance.
        tabId = getArguments().getInt("tab_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.backup_restore_tab_fragment, container, false);
        return rootView;
    }


    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

}
