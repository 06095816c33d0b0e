/*
 * Lets the user browse the folders under external storage and return one as the result. listData
 * is a stack of list adapters, one for each folder level, and its last entry is the list on
 * screen. Tapping an entry makes it the selection, tapping the selected entry again opens it by
 * pushing its contents, and back pops one level. The choose button returns the selected path in
 * the result intent and also saves it through SharedVariable.setSavePath.
 */
package com.obrorix.loadpic.util;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrorix.loadpic.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * 실제 폴더를 선택하는 UI 를 제공
 */
public class DirectoryPicker extends ListActivity {
    /**
     * Flags handed to filter; onCreate sets them so that only non-hidden folders are listed.
     */
    private boolean onlyDirs;
    private boolean showHidden;
    /**
     * The folder the choose button returns. It starts at the external storage root and changes on
     * each first tap, but opening a folder does not change it.
     */
    private File selectFile;
    private Button btnChoose;
    private TextView txtDownload;
    private LinkedList<ArrayAdapter<FileInfo>> listData;

    public static final int PICK_DIRECTORY = 43522432;
    /**
     * Extra key under which returnDir puts the chosen absolute path.
     */
    public static final String CHOSEN_DIRECTORY = "chosenDir";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listData = new LinkedList<ArrayAdapter<FileInfo>>();
        selectFile = Environment.getExternalStorageDirectory();
        showHidden = false;
        onlyDirs = true;

        setContentView(R.layout.chooser_list);

        txtDownload = (TextView) findViewById(R.id.txtDownloadPath);
        // The path label starts from the stored save path, not from selectFile, until the first
        // tap updates it.
        txtDownload.setText(SharedVariable.getSavePath());

        btnChoose = (Button) findViewById(R.id.btnChoose);
        String fName = selectFile.getName();
        // getName() of a root path such as "/" is empty, so the button shows "/" instead.
        if (fName.length() == 0)
            fName = "/";
        btnChoose.setText("Choose '" + fName + "'");
        btnChoose.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnDir(selectFile.getAbsolutePath());
            }
        });

        final ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        // For an unreadable root only a toast appears; listData stays empty, so the list is blank
        // and back leaves at once.
        if (!selectFile.canRead()) {
            Context context = getApplicationContext();
            CharSequence msg = "Could not read folder contents.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, msg, duration);
            toast.show();
        } else {
            listData.addLast(new ArrayAdapter<FileInfo>(this, R.layout.list_item, filter(selectFile.listFiles(), onlyDirs, showHidden)));
            setListAdapter(listData.getLast());

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    FileInfo data = (FileInfo) (getListAdapter()).getItem(position);


                    // A tap on the entry that is already selected opens it: tap "DCIM" once to
                    // select it, then again to list its subfolders. selectFile stays on that
                    // folder, so Choose still returns it until another entry is tapped.
                    if (data.getFile().equals(selectFile)) { // 다음 폴더로…
                        listData.addLast(new ArrayAdapter<FileInfo>(DirectoryPicker.this, R.layout.list_item, filter(data.getFile().listFiles(), onlyDirs, showHidden)));
                        setListAdapter(listData.getLast());
                    } else { // 폴더 선택
                        selectFile = data.getFile();
                        txtDownload.setText(selectFile.getAbsolutePath());

                        String fName = selectFile.getName();
                        if (fName.length() == 0)
                            fName = "/";
                        btnChoose.setText("Choose '" + fName + "'");
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // 뒤로 가려면 현재 어댑터 clear 후 pop-up
        if (!listData.isEmpty()) {
            // The popped adapter is cleared before the previous level is shown; if it was the last
            // level, the activity closes in the usual way.
            ArrayAdapter tmpOld = listData.pollLast();
            tmpOld.clear();

            if (!listData.isEmpty())
                setListAdapter(listData.getLast());
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets RESULT_OK with the path, saves the path as the save path, then finishes.
     */
    private void returnDir(String path) {
        Intent result = new Intent();
        result.putExtra(CHOSEN_DIRECTORY, path);
        setResult(RESULT_OK, result);
        SharedVariable.setSavePath(getApplicationContext(), path);
        finish();
    }

    /**
     * 폴더만 또는 숨김파일 포함 여부를 조건으로 해서 해당하는 조건에 맞는 파일들만 ArrayList 로 반환
     */
    public ArrayList<FileInfo> filter(File[] file_list, boolean onlyDirs, boolean showHidden) {
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        // 읽을 수 없는 폴더는 listFiles() 가 null 을 반환
        if (file_list == null)
            return files;
        for (File file : file_list) {
            if (onlyDirs && !file.isDirectory())
                continue;
            if (!showHidden && file.isHidden())
                continue;
            files.add(new FileInfo(file));
        }
        Collections.sort(files);
        return files;
    }

    /**
     * 폴더 리스트에서 사용되는 FileInfo Wrapping 클래스. 단순 File 을 wrapping 하고 있음
     */
    private final class FileInfo implements Serializable, Comparable {
        private File file;

        public FileInfo(File f) {
            file = f;
        }

        public File getFile() {
            return file;
        }

        @Override
        public String toString() {
            return file.getName();
        }

        /**
         * Orders by the path of the wrapped File; anything that is neither a FileInfo nor a File
         * compares equal, returning 0.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof FileInfo)
                return file.compareTo(((FileInfo) o).getFile());
            else if (o instanceof File)
                return file.compareTo(((File) o));
            else
                return 0;
        }
    }
}
