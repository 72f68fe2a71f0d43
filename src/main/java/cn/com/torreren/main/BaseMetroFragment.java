/*
 * Abstract base for fragments that need the shared database helper and the activity's support
 * fragment manager. Every subclass redraws its title bar and bottom bar on each resume. It also
 * offers an EditText reader and avatar helpers that start camera, gallery or crop activities,
 * whose results come back to the given fragment's onActivityResult with request codes 0, 1 and 3.
 */
package cn.com.torreren.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.model.MetroDatabaseHelper;
import cn.com.torreren.util.MetroImageUtils;
import cn.com.torreren.util.statistics.Statistics;

import co.rentenor.base.Basev4Fragment;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseMetroFragment extends Basev4Fragment implements
		Statistics.PageId {
	protected ContentActivity contentActivity;
	protected MetroDatabaseHelper dbHelper;
	protected FragmentManager fragmentManager;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			contentActivity = (ContentActivity) activity;
		} catch (ClassCastException e) {
			// host is not a ContentActivity
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the context field inherited from Basev4Fragment, so it depends on the parent having
		// set that field by this point.
		dbHelper = MetroDatabaseHelper.getInstance(context);
		fragmentManager = getActivity().getSupportFragmentManager();
	}

	public abstract void setTitleBar();

	public abstract void setBottomBar();

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from another activity, with the title bar
		// always set before the bottom bar.
		setTitleBar();
		setBottomBar();
	}
	
	/**
	 * Returns null when the field is null, has no editable text or is empty, and then shows the
	 * string resource id as a toast only if id is positive. Otherwise it lowercases, then trims,
	 * so " Foo " gives "foo", while "   " is not empty and gives "".
	 */
	public String getEditTextContent(Context mContext, EditText et, int id) {
		String etContent = null;
		if (et != null) {
			if (et.getEditableText() == null
					|| StringUtils.isEmpty(et.getEditableText().toString())) {
				if (id > 0)
					Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
			} else {
				etContent = et.getEditableText().toString().toLowerCase()
						.trim();
			}
		}
		return etContent;
	}
	
	public static class MetroAvatar {

		public static void clipImage(Fragment fragment, Uri uri, String photoPath) {
			// 裁剪图片意图
			Intent intent = MetroImageUtils.createClipImageIntent(uri,
					photoPath, 100, 100);
			// Request code 3 lets onActivityResult tell the crop result apart from the camera (0)
			// and gallery (1) requests below.
			fragment.startActivityForResult(intent, 3);
		}

		public static void avatarDialog(final Fragment fragment, final Context mContext, final String photoPath) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.avatar_title);
			builder.setItems(R.array.avatar_choice,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the chosen index in the avatar_choice array: 0 takes a
							// photo, 1 picks from the gallery, and any other index does nothing.
							switch (which) {
							case 0:
								boolean OpenCamera = true;
								// From API 23 the camera permission is granted at runtime; it is
								// only checked here, so without it the dialog just closes and no
								// activity starts.
								if (Build.VERSION.SDK_INT >= 23) {
									// 检查权限
									int permissionResult = ContextCompat
											.checkSelfPermission(
													mContext,
													Manifest.permission.CAMERA);
									if (permissionResult != PackageManager.PERMISSION_GRANTED) {
										// 没有权限
										OpenCamera = false;
									}
								}
								if (OpenCamera) {
									Intent intentCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									Log.d("Register", String.format("拍摄照片至: %s",
											photoPath));
									File file = new File(photoPath);
									Uri outputFileUri = Uri.fromFile(file);
									if (Build.VERSION.SDK_INT >= 24) {
										outputFileUri = FileProvider
												.getUriForFile(
														mContext,
														mContext.getPackageName()
																+ ".updateFileProvider",
														file);
										intentCapture
												.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									}
									// With EXTRA_OUTPUT the camera writes the full image to
									// photoPath instead of returning a thumbnail in the result.
									intentCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											outputFileUri);
									fragment.startActivityForResult(
											intentCapture,
											0);
								}
								break;
							case 1:
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								fragment.startActivityForResult(intent,
										1);
								break;
							}
						}
					}).show();
		}
	}

}
