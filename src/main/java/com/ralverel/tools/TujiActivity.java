/*
 * Shows an image set passed in by the launching Intent: a text from the "text" extra with a copy
 * button, and image URLs from the "imgs" extra. initView turns each URL into a one-key row in
 * listmap, which WallpaperTwoAdapter renders. Tapping a row opens a bottom sheet to preview,
 * download or copy that URL. The floating button queues every URL from the extra for download
 * through Aria into AppConfig.saved_path_image.
 */
package com.ralverel.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.arialyy.aria.core.Aria;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.gyf.immersionbar.ImmersionBar;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.ralverel.tools.adapter.WallpaperTwoAdapter;
import com.ralverel.tools.config.AppConfig;
import com.ralverel.tools.databinding.ActivityTujiBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class TujiActivity extends AppCompatActivity {

  private ActivityTujiBinding binding;
  private Uri uri;

  private HashMap<String, Object> map = new HashMap<>();
  /**
   * Rows handed to the adapter, one per image, each holding its URL under the key "img"; click
   * handlers look rows up here by adapter position.
   */
  private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
  private ArrayList<String> list = new ArrayList<>();
  private int ye = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityTujiBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    initView();
  }

  private void initView() {
    ImmersionBar.with(this)
        .fitsSystemWindows(true) // 使用该属性,必须指定状态栏颜色
        .statusBarColor(R.color.appbarColor)
        .navigationBarColor(R.color.backgroundColor)
        .autoDarkModeEnable(true)
        .init();
    binding.toolBar.setTitle("图集详情");
    setSupportActionBar(binding.toolBar);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    binding.toolBar.setNavigationOnClickListener(
        v -> {
          onBackPressed();
        });
    // Keeps up to 9999 item views cached instead of recycled, so images scrolled away and back are
    // not rebound.
    binding.recyclerView.setItemViewCacheSize(9999);
    binding.text.setText(getIntent().getStringExtra("text"));
    binding.copy.setOnClickListener(
        v -> {
          ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          // Copies whatever the text view shows at click time, which is the "text" extra set
          // above.
          ClipData clip = ClipData.newPlainText("clipboard", binding.text.getText());
          clipboard.setPrimaryClip(clip);
          FancyToast.makeText(this, "复制成功", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, true).show();
        });
    try {
      // If the "imgs" extra is absent, list becomes null and size() throws; the catch below then
      // skips the adapter, leaving the list empty.
      list = getIntent().getStringArrayListExtra("imgs");
      for (int index = 0; index < list.size(); index++) {
        map = new HashMap<>();
        map.put("img", list.get(index));
        listmap.add(map);
      }
      WallpaperTwoAdapter adapter = new WallpaperTwoAdapter(this, listmap);
      adapter.setmOnItemClickListener(
          (v, position) -> {
            BottomSheetDialog bsd = new BottomSheetDialog(this, R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_sniffing_switch, null);
            bsd.setContentView(view);
            // Clears the default background of the Material bottom-sheet container so only the
            // inflated layout's own background is visible.
            bsd.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bsd.show();
            // Binding ImmersionBar to the dialog styles the dialog window's navigation bar,
            // separately from the activity's bars set at the top of initView.
            ImmersionBar.with(this, bsd) // 传入dialog
                .autoDarkModeEnable(true)
                .navigationBarColor(R.color.backgroundColor)//导航栏颜色
                .navigationBarDarkIcon(true)//导航栏图标是深色
                .init();
            MaterialButton button1 = view.findViewById(R.id.button1);
            button1.setOnClickListener(
                v1 -> {
                  bsd.dismiss();
                  Intent intent = new Intent(this, PhotoActivity.class);
                  // Uses the row at the clicked position; listmap is not changed after this setup,
                  // so the position stays valid.
                  intent.putExtra("url", String.valueOf(listmap.get(position).get("img")));
                  startActivity(intent);
                });
            MaterialButton button2 = view.findViewById(R.id.button2);
            button2.setOnClickListener(
                v1 -> {
                  bsd.dismiss();
                  FancyToast.makeText(this, "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                  // Queues one download named by the current time in milliseconds, e.g.
                  // saved_path_image followed by "1000.png" for millis 1000.
                  Aria.download(this)
                      .load(String.valueOf(listmap.get(position).get("img")))
                      .setFilePath(AppConfig.saved_path_image + System.currentTimeMillis() + ".png")
                      .create();
                });
            MaterialButton button3 = view.findViewById(R.id.button3);
            button3.setOnClickListener(
                v1 -> {
                  bsd.dismiss();
                  ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                  ClipData clip = ClipData.newPlainText("clipboard", String.valueOf(listmap.get(position).get("img")));
                  clipboard.setPrimaryClip(clip);
                  FancyToast.makeText(this, "复制成功", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, true).show();
                });
          });
      // Animates the layout change caused by attaching the adapter.
      TransitionManager.beginDelayedTransition(binding.getRoot(), new AutoTransition());
      binding.recyclerView.setAdapter(adapter);
    } catch (Exception e) {
      e.printStackTrace();
    }
    binding.fab.setOnClickListener(
        v -> {
          // Reads the extra again rather than listmap; the contents match since listmap was built
          // from the same list.
          ArrayList<String> list = getIntent().getStringArrayListExtra("imgs");
          for (int index = 0; index < list.size(); index++) {
            Aria.download(this)
                .load(String.valueOf(list.get(index)))
                .setFilePath(AppConfig.saved_path_image + System.currentTimeMillis() + index + ".png")
                .create();
          }
          FancyToast.makeText(this, "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
        });
  }
}
