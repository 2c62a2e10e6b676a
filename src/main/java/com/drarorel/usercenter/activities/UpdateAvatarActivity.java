/*
 * Shows the current avatar and lets the user pick one image from the gallery or the camera,
 * cropped to a square, then uploads it. The picker reports back through onActivityResult with
 * request code 188. The chosen file is previewed at once and sent as a multipart part named
 * "avatar"; after the upload succeeds, NewUserSystem.getAuthStatus is fetched before the loading
 * dialog closes. It extends AppCompatActivity directly, so it uses neither the shared title bar
 * nor the subscription list of the base activities.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 更改头像
 */
public class UpdateAvatarActivity extends AppCompatActivity {

  private ImageView avatar;
  private View back;
  private TextView changeAvatar;
  private XLoading xLoading;

  public static void go(Context context) {
    context.startActivity(new Intent(context, UpdateAvatarActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_avatar);
    avatar = findViewById(R.id.avatar);
    back = findViewById(R.id.back);
    changeAvatar = findViewById(R.id.change_avatar);

    // The initial image comes from UserSystem.getAvatar, not from NewUserSystem.
    Glide.with(this).load(UserSystem.getAvatar(this)).into(avatar);

    back.setOnClickListener(v -> {
      finish();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    changeAvatar.setOnClickListener(v -> {
      selectAvatar();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
  }

  private void selectAvatar() {
    // Picker settings: four columns per row, selection mode 1, cropping fixed at a 1:1 aspect
    // ratio, and a camera entry. The 188 passed to forResult is the code that onActivityResult
    // matches.
    MediaX.create(this).openGallery(MediaXMimeType.ofImage())
        .imageSpanCount(4)
        .selectionMode(1)
        .previewImage(false)
        .isZoomAnim(true)
        .enableCrop(true)
        .synOrAsy(true)
        .glideOverride(160, 160)
        .withAspectRatio(1, 1)
        .freeStyleCropEnabled(false)
        .showCropFrame(true)
        .showCropGrid(true)
        .minimumCompressSize(100)
        .isCamera(true)
        .forResult(188);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other request codes and cancelled picks fall through and do nothing.
    if ((requestCode == 188) && (RESULT_OK == resultCode)) {
      List<LocalMedia> localMedia = MediaX.obtainMultipleResult(data);
      // The first entry of the list is taken as the chosen image.
      LocalMedia result = localMedia.get(0);
      String selectPath;

      // The cropped file is preferred; the original path is used only when no crop path was
      // produced.
      if (TextUtils.isEmpty(result.getCutPath())) {
        selectPath = result.getPath();
      } else {
        selectPath = result.getCutPath();
      }
      // The preview is updated before the upload starts, so the new image shows while it is sent.
      Glide.with(this)
          .load(selectPath)
          .into(avatar);
      if (xLoading == null) {
        // Created once with its label and reused on later picks.
        xLoading = new XLoading(this).setLabel("上传中...");
      }
      xLoading.show();
      File file = new File(selectPath);
      // The whole file is sent under form field "avatar", with the file's own name.
      RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
      MultipartBody.Part multipart = MultipartBody.Part.createFormData("avatar", file.getName(), requestBody);
      UserCenterHttpClient.getUserAccountServiceInstance(this)
          .uploadAvatar(multipart)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(result1 -> {
            // The dialog stays up until updateLocalInfo's fetch completes.
            updateLocalInfo();
          }, error -> {
            if (xLoading != null && xLoading.isShowing()) {
              xLoading.dismiss();
            }
            XToast.makeText(this, error == null || error.getMessage() == null ? "上传失败" : error.getMessage()).show();
          });
    }

  }

  /**
   * The fetched status is not read here; both outcomes only close the dialog.
   */
  private void updateLocalInfo() {
    NewUserSystem.getAuthStatus(this)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
          if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
          }
        }, e -> {
          if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
          }
        });
  }
}
