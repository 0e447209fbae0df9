/*
 * Shows an update prompt whose title, text and button labels come from the UpdateInfo held by the
 * UpdateAppUtils singleton, which must be filled before launch. The cancel button closes the
 * prompt and, for a forced update, also exits the app. The confirm button opens the Play Store
 * listing for this app's package with the update's referrer, and the prompt stays open.
 */
package com.melsalia.cscframework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melsalia.cscframework.model.UpdateInfo;
import com.melsalia.cscframework.utils.Helpers;
import com.melsalia.cscframework.utils.UpdateAppUtils;

public class UpdateAppActivity extends AppCompatActivity {

  public static final String TAG = "UpdateAppActivity";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_update_dialog_simple);
    Log.i(TAG, "onCreate");
    this.tvTitle = findViewById(R.id.tv_update_title);
    this.tvContent = findViewById(R.id.tv_update_content);
    this.cancelBtn = findViewById(R.id.btn_update_cancel);
    this.sureBtn = findViewById(R.id.btn_update_sure);
    this.contentView = findViewById(R.id.content_view);
    // The views are looked up before updateView, which dereferences all of them.
    this.updateView();
  }

  private void updateView() {
    Log.i(TAG, "updateView");
    this.updateInfo = UpdateAppUtils.getInstance().updateInfo;
    tvTitle.setText(this.updateInfo.updateTitle);
    this.tvContent.setText(this.updateInfo.updateContent);
    // The scrolling content area is hidden first and shown only when the content text is
    // non-empty, so an empty or null text leaves just the title.
    this.contentView.setVisibility(View.GONE);
    if (!TextUtils.isEmpty(this.updateInfo.updateContent)) {
      this.contentView.setVisibility(View.VISIBLE);
    }

    Log.i(TAG, "updateTitle:" + this.updateInfo.updateTitle);
    Log.i(TAG, "updateContent:" + this.updateInfo.updateContent);
    Log.i(TAG, "cancelBtnText:" + this.updateInfo.cancelBtnText);
    Log.i(TAG, "confirmBtnText:" + this.updateInfo.confirmBtnText);

    cancelBtn.setText(this.updateInfo.cancelBtnText);
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // For a forced update, declining closes the whole app instead of returning to it.
        if (updateInfo.force) {
          finish();
          Helpers.exitApp();
        } else {
          finish();
        }
      }
    });
    sureBtn.setText(this.updateInfo.confirmBtnText);
    sureBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
       Helpers.gotoGplay(UpdateAppActivity.this, BaseApp.mInstance.getPackageName(), updateInfo.referrer);
      }
    });
  }

  public static void launch(Context context) {
    Intent intent = new Intent(context, UpdateAppActivity.class);
    // NEW_TASK lets the prompt start from a non-activity context such as the application.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private TextView tvTitle = null;
  private TextView tvContent = null;
  private TextView sureBtn = null;
  private TextView cancelBtn = null;
  private ScrollView contentView = null;
  public UpdateInfo updateInfo = null;
}
