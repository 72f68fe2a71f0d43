package cn.com.torreren.home;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.dialog.CustomForceInstallConfirmDialog;
import cn.com.torreren.dialog.CustomInstallDialog;
import cn.com.torreren.manager.UpdateAppManager;
import cn.com.torreren.model.UpdateInfo;
import cn.com.torreren.update.FileDownloadManager;
import cn.com.torreren.update.InstallUtils;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.NetworkTool;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.util.SystemUtils;
import cn.com.torreren.util.view.MetroSwitchView;

import co.rentenor.base.net.NetworkHelper;
import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnResultGotListener;
import co.rentenor.base.utils.Utils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends BaseUserFragment {

    private static String TAG = SettingsFragment.class.getCanonicalName();

    private String downloadPath = "Metro";

    /**
     * Set only by a checkUpdate response whose URL is non-empty and contains "http"; downloadApp
     * fetches from it.
     */
    private String downloadUrl = "";

    /**
     * Created in onViewCreated and cancelled in onStop; checkUpdate needs it to be non-null.
     */
    private UpdateAppManager updateAppManager;

    /**
     * Optional update dialog, built lazily and set back to null when cancelled or when a download
     * starts, so the next check builds a fresh one.
     */
    private CustomInstallDialog customInstallDialog;

    /**
     * Forced update dialog, built once and reused by every later forced check.
     */
    private CustomForceInstallConfirmDialog forcedProgressDialog;

    @BindView(R.id.toolbar_common)
    Toolbar toolbar;
    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;

    @BindView(R.id.ib_setting_pushmsg_switch)
    MetroSwitchView metroSwitchView;

    @BindView(R.id.tv_setting_copyright)
    TextView textViewCopyRight;

    /**
     * Becomes true when a download completes; from then on the dialogs' confirm buttons install
     * apkPath instead of downloading again.
     */
    private boolean isDownload = false;

    private boolean isForceUpdate = false;

    /**
     * Absolute path of the downloaded file, set together with isDownload.
     */
    private String apkPath = "";

    /**
     * Version from the last update response, formatted into both dialog messages.
     */
    private String updateVersion = "";

    @OnClick(R.id.rl_setting_language)
    void languageClick() {
        changeLanguage();
    }

    @OnClick(R.id.rl_setting_version)
    void copyRightClick() {
        navigator.navigateAboutMetroActivity(context);
    }

    @OnClick(R.id.rl_setting_update)
    void updateClick() {
        tryToUpdateApp();
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Binding has to run before initToolbar, which uses the toolbar and title fields that the
        // binding fills.
        ButterKnife.bind(this, rootView);

        initToolbar();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built from the application context rather than the activity, and created before any
        // update click can reach checkUpdate.
        updateAppManager = new UpdateAppManager(getActivity().getApplicationContext());

        initView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen cancels a pending update request and closes whichever update dialog
        // is open.
        if (updateAppManager != null) {
            updateAppManager.cancelRequest();
        }
        if (customInstallDialog != null && customInstallDialog.isShowing()) {
            customInstallDialog.dismiss();
        }

        if (forcedProgressDialog != null && forcedProgressDialog.isShowing()) {
            forcedProgressDialog.dismiss();
        }
    }

    private void initToolbar() {
        // Assumes the host is an AppCompatActivity; the action bar title is hidden so the custom
        // title TextView is the only one shown.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        toolbarTitle.setText(getString(R.string.setting));
    }

    /**
     * Granted permission installs at once; denial shows the explanation dialog, whose settings
     * path can come back here after the grant.
     */
    private void checkInstallPremission(final String path) {
        InstallUtils.checkInstallPermission(getActivity(), new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                installApk(path);
            }

            @Override
            public void onDenied() {
                showInstallAuthDialog(path);
            }
        });
    }

    /**
     * Success only asks the user to finish the install; a failure shows a retry-later toast.
     */
    private void installApk(String path) {
        InstallUtils.installAPK(getActivity(), path, new InstallUtils.InstallCallBack() {

            @Override
            public void onSuccess() {
                toastMessage(getString(R.string.please_install_app));
            }

            @Override
            public void onFail(Exception e) {
                toastMessage(getString(R.string.install_failed_try_later));
            }
        });
    }

    /**
     * Sends the running app's version name under "version". No update gives a toast; an empty URL
     * or one without "http" gives a toast and stops; otherwise the URL is stored and the forced
     * flag picks the dialog. Errors and empty responses show the same toast, and only the log text
     * differs.
     */
    private void checkUpdate() {
        String versionName = SystemUtils.versionName(getActivity().getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("version", versionName);
        updateAppManager.getUpdateInfo(params, new OnResultGotListener<UpdateInfo>() {
            @Override
            public void onResultGot(boolean allSuccess, final UpdateInfo updateInfo) {
                // Stored before branching so that either dialog can format it into its message.
                updateVersion = updateInfo.getVersion();
                if (updateInfo.isNeedUpdate()) {
                    if (StringUtils.isEmpty(updateInfo.getAndriodFileUrl())) {
                        toastMessage(getString(R.string.download_url_is_emplty));
                    } else if (!updateInfo.getAndriodFileUrl().contains("http")) {
                        toastMessage(getString(R.string.download_url_format_incorrect));
                    } else {
                        downloadUrl = updateInfo.getAndriodFileUrl();
                        if (updateInfo.isForcedUpdate()) {
                            showFocedUpdateDialog();
                        } else {
                            showUpdateDialog();
                        }
                    }
                } else {
                    toastMessage(getString(R.string.no_new_version));
                }
            }

            @Override
            public void onErrorOccur(NetworkErrorDesc networkErrorDesc) {
                Log.i(TAG, networkErrorDesc.getDesc());
                toastMessage(getString(R.string.get_app_update_error));
            }

            @Override
            public void onNoDataGot() {
                Log.i(TAG, "no data");
                toastMessage(getString(R.string.get_app_update_error));
            }
        });
    }

    /**
     * Reuses the single forced dialog and sets its texts and listener again on each call. Its
     * listener has only a confirm action, unlike the optional dialog.
     */
    private void showFocedUpdateDialog() {
        if (forcedProgressDialog == null) {
            forcedProgressDialog = new CustomForceInstallConfirmDialog(getActivity(), R.style.update_dialog);

        }

        forcedProgressDialog.setTitle(getString(R.string.dialog_title));
        forcedProgressDialog.setTvMessage(getString(R.string.select_forced_update, updateVersion));
        forcedProgressDialog.setTvConfirm(getString(R.string.update));

        forcedProgressDialog.setClickListener(new CustomForceInstallConfirmDialog.ConfirmClickListener() {
            @Override
            public void confirmClick() {
                // The first confirm downloads; a confirm after the download has completed installs
                // the saved file.
                if (!isDownload) {
                    checkNetworkWifi();
                } else {
                    checkInstallPremission(apkPath);
                }
            }
        });

        forcedProgressDialog.show();
    }

    private void downloadApp() {
        // Gets the shared download manager and registers this screen's callback before starting,
        // so the callback is in place when the download begins.
        FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance(getActivity().getApplicationContext());

        fileDownloadManager.registDownload(new FileDownloadManager.DownloadCallBack() {

            @Override
            public void onStart() {
                Log.i(TAG, "onStart");
            }

            @Override
            public void onProgress(int progress) {
                // Progress is only logged and not shown to the user.
                Log.i(TAG, "onProgress: " + progress);
            }

            @Override
            public void onComplete(File file) {
                // Nothing is installed here; a later confirm that sees isDownload installs
                // apkPath.
                isDownload = true;
                apkPath = file.getAbsolutePath();
                Log.i(TAG, "onComplete: " + file.getAbsolutePath());

            }

            @Override
            public void onFail(String msg) {
                // The manager's message is shown as-is; isDownload stays false, so the next
                // confirm tries the download again.
                toastMessage(msg);
            }
        });

        fileDownloadManager.startDownload(downloadUrl, R.drawable.metro_icon);

        // Unless isForceUpdate is set, the optional dialog is closed and dropped as soon as the
        // download starts. A forced dialog stays on screen.
        if (!isForceUpdate && customInstallDialog != null) {
            customInstallDialog.dismiss();
            customInstallDialog = null;
        }
    }

    private void checkNetworkWifi() {
        // On Wi-Fi the download starts at once; on any other connection the user is asked first.
        if (NetworkTool.isWifiConnected(NetworkTool.getActiveNetworkInfo(getActivity()))) {
            downloadApp();
        } else {
            networkStatusDialog();
        }
    }

    /**
     * Outside touches don't close this warning. Confirm needs any network, not only Wi-Fi; with
     * none it shows a toast and keeps the dialog open.
     */
    private void networkStatusDialog    () {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog networkDialog = new AlertDialog.Builder(getActivity()).create();
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.setView(layout);

        TextView textViewTitle = layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));

        TextView textViewConfirm = layout.findViewById(R.id.textview_confirm);
        TextView textViewCancel = layout.findViewById(R.id.textview_cancel);
        TextView textMessage = layout.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.not_wifi_network));

        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkHelper.isNetworkConnected(getActivity().getApplicationContext())) {
                    downloadApp();
                    networkDialog.dismiss();
                } else {
                    toastMessage(getString(R.string.no_network_connect));
                }
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
            }
        });

        networkDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void showInstallAuthDialog(final String path) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog authInstallDialog = new AlertDialog.Builder(getActivity()).create();
        authInstallDialog.setCanceledOnTouchOutside(false);
        authInstallDialog.setView(layout);

        TextView textViewTitle = layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));

        TextView textViewConfirm = layout.findViewById(R.id.textview_confirm);
        TextView textViewCancel = layout.findViewById(R.id.textview_cancel);
        TextView textMessage = layout.findViewById(R.id.textview_message);
        textMessage.setText(R.string.auth_install_apk);
        textViewConfirm.setText(R.string.dialog_setting);

        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authInstallDialog.dismiss();
                InstallUtils.openInstallPermissionSetting(getActivity(), new InstallUtils.InstallPermissionCallBack() {
                    @Override
                    public void onGranted() {
                        // The retained result fragment may answer after the screen was recreated,
                        // when this fragment has no activity left to install from.
                        if (getActivity() != null) {
                            checkInstallPremission(path);
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authInstallDialog.dismiss();
            }
        });

        authInstallDialog.show();
    }


    /**
     * Builds the optional dialog once per cycle. Cancel dismisses it and clears the field, so the
     * next showUpdateDialog creates a new one.
     */
    private void showUpdateDialog() {
        if (customInstallDialog == null) {
            customInstallDialog = new CustomInstallDialog(getActivity(), R.style.update_dialog);
        }

        customInstallDialog.setTitle(getString(R.string.dialog_title));
        customInstallDialog.setTvMessage(getString(R.string.select_update, updateVersion));
        customInstallDialog.setTvConfirm(getString(R.string.update));

        customInstallDialog.setClickListener(new CustomInstallDialog.DialogClickListener() {
            @Override
            public void confirmClick() {
                // The same download-then-install rule as the forced dialog, based on isDownload.
                if (!isDownload) {
                    checkNetworkWifi();
                } else {
                    checkInstallPremission(apkPath);
                }
            }

            @Override
            public void cancelClick() {
                if (customInstallDialog != null) {
                    customInstallDialog.dismiss();
                    customInstallDialog = null;
                }
            }
        });

        customInstallDialog.show();
    }

    /**
     * Asks before stopping a download. Confirm unbinds the shared download manager and drops the
     * optional dialog; cancel only closes this prompt.
     */
    private void confirmCancelDownloadDialog() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        final AlertDialog cancelDownloadDialog = new AlertDialog.Builder(getActivity()).create();
        cancelDownloadDialog.setCanceledOnTouchOutside(false);
        cancelDownloadDialog.setView(layout);

        TextView textViewTitle = layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.dialog_title));

        TextView textViewConfirm = layout.findViewById(R.id.textview_confirm);
        TextView textViewCancel = layout.findViewById(R.id.textview_cancel);
        TextView textMessage = layout.findViewById(R.id.textview_message);
        textMessage.setText(getString(R.string.confirm_cancel_download));

        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownloadManager.getInstance(getActivity().getApplicationContext()).unbind();
                if (customInstallDialog != null) {
                    customInstallDialog.dismiss();
                    customInstallDialog = null;
                }
                cancelDownloadDialog.dismiss();
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownloadDialog.dismiss();
            }
        });

        cancelDownloadDialog.show();
    }

    private void initView() {
        if (userManager.isGuest()) {
            metroSwitchView.setSwithOnBg(R.drawable.switch_disable_bg);
            metroSwitchView.setChecked(true);
            metroSwitchView.setEnabled(false);
            textViewCopyRight.setTextColor(Color.parseColor("#cccccc"));
        } else {
            metroSwitchView.setSwithOnBg(R.drawable.switch_on_bg);
            if (activatedUser != null) {
                metroSwitchView.setChecked(activatedUser.getAllowPush());
            }
            metroSwitchView.setEnabled(true);
            textViewCopyRight.setTextColor(getResources().getColor(R.color.black));
        }

        // Applied after the user-based state, so a true global flag turns the switch on even when
        // the stored user has push off.
        if (Share.pushEnable) {
            metroSwitchView.setChecked(true);
        }

        metroSwitchView.setOnChangedListener(new MetroSwitchView.OnChangedListener() {

            @Override
            public void OnChanged(MetroSwitchView wiperSwitch, boolean checkState) {
                // The global flag changes first, even when activatedUser is null and nothing is
                // saved.
                Share.pushEnable = checkState;
                if (activatedUser != null) {
                    if (checkState) {
                        activatedUser.setAllowPush(true);
                    } else {
                        activatedUser.setAllowPush(false);
                    }

                    try {
                        // A failed save is only printed; the switch and the global flag keep the
                        // new value anyway.
                        userManager.saveUser(activatedUser);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void tryToUpdateApp() {
        getString(R.string.app_name);
        // API levels below 11 get a toast instead of a network check.
        if (Build.VERSION.SDK_INT < 11) {
            toastMessage(getString(R.string.setting_update_app));
        } else {
            checkUpdate();
        }
    }

    /**
     * The picker shows the current language checked: "zh-CN" checks Chinese, and any other value,
     * including "en", checks English. Picking saves the choice as a global setting, updates
     * LanguageUtil.currentLanguage, closes the dialog and shows a toast. This method does not
     * re-localise the current screen.
     */
    private void changeLanguage() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_language, null);
        final AlertDialog selectLangueDialog = new AlertDialog.Builder(getContext()).create();
        selectLangueDialog.setView(layout);

        TextView textViewTitle = layout.findViewById(R.id.textview_title);
        textViewTitle.setText(getString(R.string.setting_lan_title));

        RadioGroup radioGroup = layout.findViewById(R.id.radiogroup_language);
        RadioButton radioButtonZh = layout.findViewById(R.id.radiobutton_zh);
        RadioButton radioButtonEn = layout.findViewById(R.id.radiobutton_en);

        // currentLanguage must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (LanguageUtil.currentLanguage) {
            case "zh-CN":
                radioButtonZh.setChecked(true);
                break;

            default:
                radioButtonEn.setChecked(true);
                break;
        }

        // The listener is attached after the preselection, so the initial setChecked does not
        // save, dismiss or show a toast.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobutton_zh:
                        Utils.saveGlobalSetting(getActivity(), LanguageUtil.SETTING_LANGUAGE,
                                "zh-CN");
                        LanguageUtil.currentLanguage = "zh-CN";
                        break;

                    case R.id.radiobutton_en:
                        Utils.saveGlobalSetting(getActivity(), LanguageUtil.SETTING_LANGUAGE,
                                "en");
                        LanguageUtil.currentLanguage = "en";
                        break;

                    default:
                        break;
                }

                selectLangueDialog.dismiss();

                toastMessage(getString(R.string.setting_language_toast));
            }
        });

        selectLangueDialog.show();

        // Records an enter event and then, with the id that saveEnter returns, an exit event, both
        // stamped with the current time for userId.
        String id = statisticsManager.saveEnter(System.currentTimeMillis(),
                "A24FC320-3521-4C8F-9363-D9711D7C9A2E", userId);
        statisticsManager.saveExit(id, System.currentTimeMillis(),
                "1C7540DF-154E-4FA4-B3FF-C2AF92CB65FB", userId);
    }

}
