/*
 * Downloads a PDF from the "url" extra to external storage and shows it in a PDFView, with the
 * "title" extra as its heading. The layout is chosen by whether the URL contains "invoicePDF". The
 * download callbacks record the file path and a success flag, which the download and share buttons
 * then read. The file is deleted on destroy unless the user tapped download. The destroyed flag
 * lets callbacks that arrive late delete the file instead of touching views.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.widget.ProgressBarWebView;
import cn.com.torreren.youxianghui.OkHttpClientManager;

import co.rentenor.base.utils.FileUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.squareup.okhttp.Request;

import java.io.File;

/**
 * 发票详情
 */
public class OrderInvoiceDetailActivity extends BaseUserActivity {


    @BindView(R.id.imageview_back)
    ImageView imageViewBack;
    @BindView(R.id.textview_title)
    TextView textViewTitle;
    @BindView(R.id.imageview_download)
    ImageView imageViewDownload;
    @BindView(R.id.progressbarwebview)
    ProgressBarWebView progressBarWebView;
    @BindView(R.id.pdfview)
    PDFView pdfView;

    /**
     * Never null after onCreate; a missing extra becomes "".
     */
    private String invoiceUrl = "";
    /**
     * Set by either success callback and left false on error; downloadClick relies on it.
     */
    private boolean doanloadSuccess = false;
    /**
     * Stays empty until a download finishes; sharing and deletion both treat empty as "no file".
     */
    private String filePath = "";
    /**
     * Once set, deletePdfFile keeps the file on destroy.
     */
    private boolean clickDownload = false;
    /**
     * Set in onDestroy; a callback that runs later deletes the file at once instead of loading it
     * into the view.
     */
    private boolean destroyed = false;


    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, OrderInvoiceDetailActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invoiceUrl = getIntent().getStringExtra("url") == null ? "" : getIntent().getStringExtra("url");
        // Both branches must set a content view before ButterKnife.bind, since binding reads the
        // views from it.
        if (invoiceUrl.contains("invoicePDF")) {
            setContentView(R.layout.activity_acccountsalespdf);
        } else {
            setContentView(R.layout.order_invoicedetail_activity);
        }
        ButterKnife.bind(this);
        pageId = "49";
        String title = getIntent().getStringExtra("title");
        // With an empty URL, only a toast is shown: the title stays unset and no download starts.
        if (StringUtils.isEmpty(invoiceUrl)) {
            toastMessage(getString(R.string.invoiceurl_empty));
        } else {
            textViewTitle.setText(title);
            downloadPdfJob(invoiceUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the download is still running, filePath is empty and nothing is deleted here; the
        // callback deletes the file later, because destroyed is already true.
        destroyed = true;
        deletePdfFile();
    }

    @OnClick(R.id.imageview_back)
    void baclClick() {
        finish();
    }

    // 点击下载后保留已下载的PDF文件，退出时不再删除
    @OnClick(R.id.imageview_download)
    void downloadClick() {
        // Nothing new is written here; the tap only marks the already downloaded file to be kept.
        if (doanloadSuccess) {
            clickDownload = true;
            toastMessage(getString(R.string.download_file_success_in_file));
        } else {
            toastMessage(getString(R.string.download_file_failed_try_later));
        }
    }

    @OnClick(R.id.imageview_share)
    void shareClick() {
        if (StringUtils.isEmpty(filePath)) {
            toastMessage(getString(R.string.download_file_failed_try_later));
        } else {
            // Shares the downloaded file as a file Uri with a wildcard type, through a chooser.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("*/*");
            Uri uri = Uri.fromFile(new File(filePath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getString(R.string.btn_share)));
        }
    }

    private void downloadPdfJob(String url) {
        // The destination directory lies under the external storage root.
        String destFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Metro/pdf";
        OkHttpClientManager.downloadAsyn(url, destFilePath, new OkHttpClientManager.ResultCallback() {
            @Override
            public void progress(long total, long current) {

            }

            // Both success paths store the path and check destroyed before using pdfView.
            @Override
            public void onResponse(String response) {
                doanloadSuccess = true;
                Log.i("path", response);
                filePath = response;
                if (destroyed) {
                    deletePdfFile();
                    return;
                }
                File file = new File(filePath);
                pdfView.fromFile(file).autoSpacing(true).enableAntialiasing(true)
                        .pageFitPolicy(FitPolicy.WIDTH).autoSpacing(true).load();
                // The media-scanner broadcast registers the new file so that other apps can find
                // it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
            }

            @Override
            public void downloadSuccess(File file) {
                doanloadSuccess = true;
                filePath = file.getAbsolutePath();
                if (destroyed) {
                    deletePdfFile();
                    return;
                }
                pdfView.useBestQuality(true);
                //fit-width
                pdfView.fromFile(file).pageFitPolicy(FitPolicy.WIDTH).autoSpacing(true).load();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
            }

            // On error only a toast is shown; filePath stays empty, so later share or download
            // taps report failure.
            @Override
            public void onError(Request request, Exception e) {
                toastMessage(getString(R.string.download_file_failed_try_later));
            }
        });
    }

    /**
     * Runs only when a path exists and the user has not tapped download; any exception from
     * deleteDir is printed and ignored.
     */
    private void deletePdfFile() {
        if (!StringUtils.isEmpty(filePath)) {
            if (!clickDownload) {
                // 如果没有点击下载时，需要删除文件
                try {
                    FileUtils.deleteDir(new File(filePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
