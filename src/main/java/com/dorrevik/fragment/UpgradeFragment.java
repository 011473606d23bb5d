package com.dorrevik.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.UpgradeTO;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StorageUtil;

import java.io.File;

/**
 * The upgrade download (SdkActivity position 11): downloads the UpgradeTO's file with its progress,
 * then hands it to the installer. It can be cancelled unless the upgrade is forced.
 */
public class UpgradeFragment extends BaseFragment {
    private final FileDownloader downloader = new FileDownloader();
    private boolean cancelable;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout.upgradeDownload, container, false);
        Intent intent = getActivity().getIntent();
        cancelable = intent.getBooleanExtra(SdkActivity.KEY_CANCELABLE, true);
        final UpgradeTO upgrade = (UpgradeTO) intent.getSerializableExtra(SdkActivity.KEY_DATA);
        progressBar = (ProgressBar) view.findViewById(ResourceIds.Id.upgradeProgress);
        progressText = (TextView) view.findViewById(ResourceIds.Id.upgradeProgressText);
        View cancel = view.findViewById(ResourceIds.Id.upgradeCancel);
        cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.cancel();
                finishFragment();
            }
        });
        final File file = new File(StorageUtil.getStorageDir(),
                "dorrevik/downloads/" + Uri.parse(upgrade.getUrl()).getLastPathSegment());
        new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return downloader.download(upgrade.getUrl(), file.getPath(), new FileDownloader.ProgressListener() {
                    @Override
                    public void onProgress(long done, long total) {
                        long size = total > 0 ? total : upgrade.getFileSize();
                        publishProgress(size > 0 ? (int) (done * 100 / size) : 0);
                    }
                });
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressBar.setProgress(values[0]);
                progressText.setText(progressText.getResources().getString(ResourceIds.StringRes.downloadProgress,
                        values[0]));
            }

            @Override
            protected void onPostExecute(Boolean done) {
                if (getActivity() == null) {
                    return;
                }
                if (done) {
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Toast.makeText(getActivity(), ResourceIds.StringRes.downloadFailed, Toast.LENGTH_SHORT).show();
                }
                finishFragment();
            }
        }.execute();
        return view;
    }

    /** Back cancels the download, unless the upgrade is forced. */
    @Override
    public boolean tryGoBack() {
        if (cancelable) {
            downloader.cancel();
        }
        return !cancelable;
    }
}
