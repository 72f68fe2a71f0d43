/*
 * Lets the user write feedback text, choose one of four feedback types and attach up to three
 * photos, then posts them through FeedBackManager. Each photo slot opens a camera-or-gallery
 * dialog; onActivityResult takes the result through cropping into photoPath, uploads that file,
 * and setImage stores the returned server URL in the slot chosen by currentImage. photoPath and
 * currentImage are shared state that every slot tap overwrites before the dialog opens.
 * submitClick sends the trimmed text, the type id and only the non-empty slot URLs.
 */
package cn.com.torreren.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.bean.FeedbackType;
import cn.com.torreren.main.BaseMetroFragment;
import cn.com.torreren.manager.FeedBackManager;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;
import cn.com.torreren.util.Share;
import cn.com.torreren.util.StringUtils;
import cn.com.torreren.youxianghui.OkHttpClientManager;

import co.rentenor.base.netFactory.NetworkErrorDesc;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseUserFragment {

    private View rootView;

    /**
     * Shown as the right half of the counter, e.g. 37 typed characters read 37/200; this code does
     * not cut input at it.
     */
    private int totalCount = 200;

    /**
     * Character count of the feedback text, updated after each edit.
     */
    private int currentCount = 0;

    @BindView(R.id.tv_wordcount)
    TextView tvWordcount;

    @BindView(R.id.iv_one)
    ImageView ivFirst;

    @BindView(R.id.iv_del_one)
    ImageView ivDelFirst;

    @BindView(R.id.iv_two)
    ImageView ivTwo;

    @BindView(R.id.iv_del_two)
    ImageView ivDelTwo;

    @BindView(R.id.iv_three)
    ImageView ivThree;

    @BindView(R.id.iv_del_three)
    ImageView ivDelThree;

    @BindView(R.id.tv_feedtype)
    TextView tvFeedType;

    @BindView(R.id.et_feedback)
    EditText etFeedback;

    @BindView(R.id.toolbar_common)
    Toolbar toolbar;

    @BindView(R.id.toolbar_common_title)
    TextView toolbarTitle;

    private OptionsPickerView optionsPickerView;

    private List<FeedbackType> feedbackTypes;

    private FeedBackManager feedBackManager;

    /**
     * File the camera writes to, the cropper is handed, and the upload reads back; a fresh
     * timestamped name is made in onViewCreated and on each slot tap.
     */
    private String photoPath;

    /**
     * Slot (1 to 3) the next uploaded image fills; set when a slot is tapped and read by setImage.
     */
    private int currentImage = 1;

    /**
     * Server URLs of the uploaded images per slot; empty means the slot is unused and it is left
     * out of the submit.
     */
    private String oneUrl = "";

    private String twoUrl = "";

    private String threeUrl = "";

    /**
     * Id of the chosen FeedbackType; initData sets it to 0 and the picker updates it.
     */
    private int feedbackType = -1;

    public static FeedbackFragment newInstance(){
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feedback_fragment, container, false);
        // Views must be bound before initToolbar touches toolbar and toolbarTitle.
        ButterKnife.bind(this,rootView);
        initToolbar();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here and cancelled in onDestroy, which null-checks it in case this never ran.
        feedBackManager = new FeedBackManager(getActivity().getApplicationContext());
        photoPath = Share.getImageSavePath() + System.currentTimeMillis() + ".jpg";
        // initData must run first: it fills feedbackTypes, which initView hands to the picker, and
        // sets the default type label.
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedBackManager != null){
            feedBackManager.cancelRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cases 0 and 1 both pass photoPath to clipImage, and case 3 reads the file at that same
        // path, so photoPath must not change between them.
        switch (requestCode) {
            // photo taken with the camera
            case 0:
                File file = new File(photoPath);
                // If the camera wrote no file, nothing is cropped.
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".updateFileProvider", file);
                    }
                    BaseMetroFragment.MetroAvatar.clipImage(this, uri, photoPath);
                }
                break;
            // image picked from the gallery
            case 1:
                if (data != null) {
                    Uri uri = data.getData();
                    if(uri != null){
                        BaseMetroFragment.MetroAvatar.clipImage(this, uri, photoPath);
                    }
                }
                break;
            // cropped image, upload it
            case 3:
                if (data != null) {
                    final File imageFile = new File(photoPath);
                    // Upload happens only when the crop left a file at photoPath.
                    if(imageFile.exists()){
                        OkHttpClientManager.uploadAsyn(HttpHelper.NewUrl.updateFeedBackFile(), imageFile, new OkHttpClientManager.ResultCallback() {
                            @Override
                            public void onError(Request request, Exception e) {
                                toastMessage(e.getMessage());
                            }

                            @Override
                            public void onResponse(String result) {
                                // The upload is not cancelled when the screen closes: a late
                                // answer finds no activity to show the image with.
                                if (!isAdded()) return;
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // Either success code is accepted; the URL is read from the
                                    // object field and an empty one is ignored. A missing field
                                    // throws JSONException, which is only printed.
                                    if(object.getInt("code") == HttpHelper.CODE_OK_200 || object.getInt("code") == HttpHelper.CODE_OK_1){
                                        String url = object.getString("object");
                                        if(!StringUtils.isEmpty(url)){
                                            setImage(imageFile,url);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void progress(long total, long current) {

                            }

                            @Override
                            public void downloadSuccess(File file) {

                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the local file rather than the server URL, which goes into the slot's URL field; the
     * matching delete icon is made visible. E.g. currentImage 2 sets twoUrl and ivTwo. Any other
     * slot value does nothing, and a failed load shows the add icon again.
     */
    private void setImage(File imageFile,String url){
        if(currentImage == 1){
            ivDelFirst.setVisibility(View.VISIBLE);
            oneUrl = url;
            Picasso.with(getActivity()).load(imageFile)
                    .error(R.drawable.btn_add)
                    .into(ivFirst);
        }else if(currentImage == 2){
            ivDelTwo.setVisibility(View.VISIBLE);
            twoUrl = url;
            Picasso.with(getActivity()).load(imageFile)
                    .error(R.drawable.btn_add)
                    .into(ivTwo);
        }else if(currentImage == 3){
            ivDelThree.setVisibility(View.VISIBLE);
            threeUrl = url;
            Picasso.with(getActivity()).load(imageFile)
                    .error(R.drawable.btn_add)
                    .into(ivThree);
        }
    }

    private void initToolbar() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Uses the toolbar as the action bar but hides its built-in title, since toolbarTitle
        // shows the text; the fragment assumes its host is an AppCompatActivity.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole host activity.
                getActivity().finish();
            }
        });
        toolbarTitle.setText(getString(R.string.setting_feedback));
    }

    private void initView() {
        // Shows 0/200 before any typing.
        refreshWordCount();
        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.length() counts characters, including spaces, not words.
                currentCount = s.length();
                refreshWordCount();
            }
        });

        initFeedbackPicker();
    }

    /**
     * Builds the four types with ids 0 to 3 in list order, so a picker index equals the id; the
     * default (first entry, id 0) matches the picker's initial selection of 0.
     */
    private void initData(){
        feedbackTypes = new ArrayList<>();
        FeedbackType feedbackType1 = new FeedbackType(0,getString(R.string.app_bug));
        feedbackTypes.add(feedbackType1);
        FeedbackType feedbackType2 = new FeedbackType(1,getString(R.string.experience_matters));
        feedbackTypes.add(feedbackType2);
        FeedbackType feedbackType3 = new FeedbackType(2,getString(R.string.app_suggestion));
        feedbackTypes.add(feedbackType3);
        FeedbackType feedbackType4 = new FeedbackType(3,getString(R.string.app_feedback_type_other));
        feedbackTypes.add(feedbackType4);
        tvFeedType.setText(getString(R.string.app_bug));
        feedbackType = 0;
    }

    private void refreshWordCount(){
        tvWordcount.setText(currentCount + "/" + totalCount);
    }

    @OnClick({R.id.iv_one, R.id.iv_del_one, R.id.iv_two, R.id.iv_del_two,
    R.id.iv_three,R.id.iv_del_three})
    void imageViewClick(View view){
        // On API 23 and up a camera permission request is issued on each tap, for delete icons
        // too; the switch below runs without waiting for the user's answer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, 1);
        }
        switch (view.getId()){
            case R.id.iv_one:
                currentImage = 1;
                // A new timestamped path per pick keeps each slot's photo in its own file.
                photoPath = Share.getImageSavePath() + System.currentTimeMillis() + ".jpg";
                BaseMetroFragment.MetroAvatar.avatarDialog(this, getActivity(), photoPath);
                break;
            case R.id.iv_del_one:
                // Deleting clears the URL so submitClick leaves this image out, and restores the
                // add icon.
                oneUrl = "";
                ivFirst.setImageResource(R.drawable.btn_add);
                ivDelFirst.setVisibility(View.GONE);
                break;
            case R.id.iv_two:
                currentImage = 2;
                photoPath = Share.getImageSavePath() + System.currentTimeMillis() + ".jpg";
                BaseMetroFragment.MetroAvatar.avatarDialog(this, getActivity(), photoPath);
                break;
            case R.id.iv_del_two:
                twoUrl = "";
                ivTwo.setImageResource(R.drawable.btn_add);
                ivDelTwo.setVisibility(View.GONE);
                break;
            case R.id.iv_three:
                currentImage = 3;
                photoPath = Share.getImageSavePath() + System.currentTimeMillis() + ".jpg";
                BaseMetroFragment.MetroAvatar.avatarDialog(this, getActivity(), photoPath);
                break;
            case R.id.iv_del_three:
                threeUrl = "";
                ivThree.setImageResource(R.drawable.btn_add);
                ivDelThree.setVisibility(View.GONE);
                break;
            default:break;
        }
    }

    @OnClick({R.id.tv_feedtype,R.id.iv_arrow_right})
    void selectFeedTypeClick(){
        // The picker exists only after onViewCreated has run initView.
        if(optionsPickerView != null){
            optionsPickerView.show();
        }
    }

    @OnClick(R.id.tv_submit)
    void submitClick(){
        String content = etFeedback.getText().toString().trim();
        // Content is trimmed first, so input of only spaces counts as empty and sends nothing.
        if(StringUtils.isEmpty(content)){
            toastMessage(getString(R.string.please_input_your_suggestion));
        }else{
            Map<String,String> params = new HashMap<>();
            params.put("userId","");
            params.put("type","" + feedbackType);
            params.put("content",content);
            // Only filled slots are sent: with slots 1 and 3 filled the request carries image1 and
            // image3 but no image2.
            if(!StringUtils.isEmpty(oneUrl)){
                params.put("image1",oneUrl);
            }
            if(!StringUtils.isEmpty(twoUrl)){
                params.put("image2",twoUrl);
            }
            if(!StringUtils.isEmpty(threeUrl)){
                params.put("image3",threeUrl);
            }
            feedBackManager.feedBack(params, new OnPostListener<String>() {
                @Override
                public void onSuccess(String data) {
                    toastMessage(getString(R.string.submit_success));
                    // A successful submit closes the screen; on error it stays open so the user
                    // can retry.
                    getActivity().finish();
                }

                @Override
                public void onError(NetworkErrorDesc networkErrorDesc) {
                    toastMessage(getString(R.string.submit_failed_try_later));
                }
            });
        }
    }

    private void initFeedbackPicker(){
        optionsPickerView = new OptionsPickerBuilder(this.getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the row index in feedbackTypes; with a single list the other two
                // indices are not used.
                String content = feedbackTypes.get(options1).getName();
                feedbackType = feedbackTypes.get(options1).getId();
                tvFeedType.setText(content);
            }
        })
                .setContentTextSize(20)
                .setSelectOptions(0)
                .setTitleText(getString(R.string.please_select_feedback_type))
                .setCancelText("")
                .build();

        // Fills the single-level picker from feedbackTypes, which initData must have built
        // already.
        optionsPickerView.setPicker(feedbackTypes);
    }
}
