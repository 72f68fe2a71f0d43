/*
 * Main trace screen where a typed or scanned trace code goes to trace, which builds a
 * language-specific URL and pushes StarFarmTraceResult through contentActivity.toNext. The about
 * and help buttons push their fragments the same way. Statistics are kept in pairs: saveEnter when
 * the view is created or a scan returns, and saveExit when the view is destroyed or a scan starts.
 * nextPage names the page being navigated to at exit.
 */
package cn.com.torreren.starfarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.com.torreren.main.AbsMetroFragment;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.Share;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.apache.commons.lang3.StringUtils;

/**
 * 星农圃界面
 */
public class StarFarmFragment extends AbsMetroFragment implements
		View.OnClickListener {
	private EditText etNumber;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Opens a statistics record under this screen's id. Its handle in statisticsId is later
		// closed in scan, onActivityResult or onDestroyView.
		statisticsId = statisticsManager.saveEnter(System.currentTimeMillis(),
				"460AD589-6A4B-4349-BF87-F6F92B57F23D", userId);
		Share.setCurrentPageId(statisticsId);
		// Cleared so that a target from an earlier navigation is not reported at exit.
		nextPage = null;
		View view = inflater.inflate(R.layout.frag_star_farm, null);
		init(view);
		contentActivity.backMain();

		return view;
	}

	@Override
	public String getTitle() {
		return getString(R.string.traceable_system);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with hideMenuScan in onPause, so the scan menu shows only while this screen is
		// resumed.
		contentActivity.showMenuScan();
	}

	@Override
	public void onPause() {
		super.onPause();
		contentActivity.hideMenuScan();
	}

	/**
	 * 页面初始化
	 */
	private void init(View view) {
		if (view != null) {
			view.findViewById(R.id.ib_star_farm_about).setOnClickListener(this);

			view.findViewById(R.id.ib_star_farm_help).setOnClickListener(this);

			view.findViewById(R.id.btn_star_farm_trace).setOnClickListener(this);

			view.findViewById(R.id.ib_star_farm_scan_number).setOnClickListener(this);

			etNumber = (EditText) view.findViewById(R.id.et_star_farm_number);

			ImageView ivBottom = (ImageView) view
					.findViewById(R.id.iv_star_farm_bottom_pic);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBottom
					.getLayoutParams();
			params.width = Share.WIN_WIDTH;
			// Integer division runs first: with WIN_WIDTH 1080, 1080 / 32 = 33 and 33 * 13 = 429,
			// slightly under the exact 13:32 height of 438.75.
			params.height = Share.WIN_WIDTH / 32 * 13;
			ivBottom.setLayoutParams(params);
			// Only the exact value zh-CN picks the Chinese picture; any other language gets the
			// English one.
			switch (LanguageUtil.currentLanguage) {
			case "zh-CN":
				ivBottom.setBackgroundResource(R.drawable.starfarm_dphoto_c);
				break;

			default:
				ivBottom.setBackgroundResource(R.drawable.starfarm_dphoto_e);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_star_farm_about:// 关于
			contentActivity.toNext(new StarFarmAbout());
			break;
		case R.id.ib_star_farm_help:// 帮助
			// Set before navigating, so that onDestroyView records the id StarFarmHelp enters with
			// as the next page.
			nextPage = "07C710AA-E246-4294-9F6E-FB96DF997F09";
			Fragment helpFrag = new StarFarmHelp();
			Bundle bundle = new Bundle();
			bundle.putString("user_id", userId);
			helpFrag.setArguments(bundle);
			contentActivity.toNext(helpFrag);
			break;
		case R.id.ib_star_farm_scan_number:// 扫码
			scan();
			break;
		case R.id.btn_star_farm_trace:// 查询
			if (etNumber == null)
				return;
			String traceCode = String.valueOf(etNumber.getText());
			if (StringUtils.isEmpty(traceCode)) {
				Toast.makeText(mContext, R.string.star_farm_trace_code_empty,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (traceCode.length() != Share.TRACE_CODE_LENGTH) {
				Toast.makeText(mContext, R.string.star_farm_trace_code_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			trace(traceCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Scan method : This method will be called when the scanbutton is touched
	 */
	public void scan() {
		LanguageUtil.setLanguage(getActivity());
		Intent intent = new Intent(mContext, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// ONE_D_MODE limits the zxing scanner to one-dimensional barcode formats, and the result
		// comes back in onActivityResult under IntentIntegrator.REQUEST_CODE.
		intent.putExtra("SCAN_MODE", "ONE_D_MODE");
		intent.putExtra("TIPS", getString(R.string.metro_scan_msg_default_status));
		startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
		// The statistics record is switched to the scanner's id as soon as it starts, and
		// onActivityResult switches it back.
		statisticsManager.saveExit(statisticsId, System.currentTimeMillis(),
				"025C34F3-D4AC-411A-8200-3BA77AA6C0FC", userId);
		statisticsId = statisticsManager.saveEnter(System.currentTimeMillis(),
				"025C34F3-D4AC-411A-8200-3BA77AA6C0FC", userId);
	}
	
	/**
	 * 查询TS号
	 * 
	 * @param traceCode
	 */
	private void trace(String traceCode) {
		String url = "";
		switch (LanguageUtil.currentLanguage) {
		case "zh-CN":
			url = HttpHelper.StarFarm.getUrlCN(traceCode);
			break;

		default:
			url = HttpHelper.StarFarm.getUrlEN(traceCode);
			break;
		}
		Bundle bundle = new Bundle();
		bundle.putString("star_farm_trace_url", url);
		bundle.putString("user_id", userId);
		Fragment fragment = new StarFarmTraceResult();
		fragment.setArguments(bundle);
		// Matches the id StarFarmTraceResult enters with, so the exit record points at the result
		// page.
		nextPage = "AAC49AFE-76D1-4828-BC59-D62BC959D8BE";
		contentActivity.toNext(fragment);
	}

	/**
	 * 处理扫码结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LanguageUtil.setLanguage(getActivity());
		switch (IntentIntegrator.REQUEST_CODE) {
		case IntentIntegrator.REQUEST_CODE:	{
			statisticsManager.saveExit(statisticsId, System.currentTimeMillis(),
					"460AD589-6A4B-4349-BF87-F6F92B57F23D", userId);
			statisticsId = statisticsManager.saveEnter(System.currentTimeMillis(),
					"460AD589-6A4B-4349-BF87-F6F92B57F23D", userId);
			Share.setCurrentPageId(statisticsId);
			IntentResult scanResult = null;
			scanResult = IntentIntegrator.parseActivityResult(requestCode,
					resultCode, data);
			// When parseActivityResult yields null or empty contents, traceCode stays empty and no
			// result page opens.
			String traceCode = "";
			if (scanResult != null
					&& !StringUtils.isEmpty(scanResult.getContents())) {
				traceCode = scanResult.getContents();
			}
			// Unlike typed input, a scanned code is checked only for emptiness, not for length.
			if (!StringUtils.isEmpty(traceCode))
				trace(traceCode);
			break;}
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without an explicit target, the page id currently held by Share is recorded as the next
		// page.
		if (nextPage == null)
			nextPage = Share.getCurrentPage();
		statisticsManager.saveExit(statisticsId, System.currentTimeMillis(),
				nextPage, userId);
	}

}
