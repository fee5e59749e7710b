/*
 * Lists short videos handed over in the "data" extra and loads further pages as the user scrolls
 * to the bottom. initView copies the rows into listmap, which WallpaperTwoAdapter2 renders.
 * Tapping a row opens a bottom sheet showing its text, cover and video URLs, with copy, preview
 * and download actions. getList fetches the next page with the last row's "pcursor", appends the
 * parsed rows to listmap and refreshes the adapter, while isGetList keeps a second request from
 * starting. The floating button queues every row's video through Aria into
 * AppConfig.saved_path_video.
 */
package com.ralverel.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.arialyy.aria.core.Aria;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.ralverel.tools.adapter.WallpaperTwoAdapter2;
import com.ralverel.tools.config.AppConfig;
import com.ralverel.tools.databinding.ActivityZhuyeBinding;
import com.ralverel.tools.utils.RequestNetwork;
import com.ralverel.tools.utils.UrlUtil;
import com.ralverel.tools.utils.Utils;
import com.ralverel.tools.widget.OnRecyclerViewScrollListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuYeActivity extends AppCompatActivity {

  private static String TAG = ZhuYeActivity.class.getSimpleName();
  private ActivityZhuyeBinding binding;
  private Uri uri;
  /**
   * Created in initView and refreshed by getList after rows are appended.
   */
  private WallpaperTwoAdapter2 wallpaperTwoAdapter;
  /**
   * Shared with the adapter. Rows added by getList hold "imgs", "video", "cover", "text" and
   * "pcursor" as strings, and the last row's "pcursor" selects the next page.
   */
  private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
  private int ye = 1;
  /**
   * True while a page request is pending. It is set before the request and cleared in both
   * callbacks and in getList's catch, so repeated onBottom events do not start overlapping loads.
   */
  private boolean isGetList = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityZhuyeBinding.inflate(getLayoutInflater());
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
    binding.toolBar.setTitle("主页详情");
    setSupportActionBar(binding.toolBar);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    binding.toolBar.setNavigationOnClickListener(
        v -> {
          onBackPressed();
        });
    binding.recyclerView.setItemViewCacheSize(9999);
    try {
      // A missing "data" extra makes toString throw. The empty catch below then skips the adapter
      // and scroll listener, leaving an empty list, while the floating button is still wired.
      Log.d("forResult", getIntent().getSerializableExtra("data").toString());
      // The extra is a map whose own "data" key holds the list of row maps; the casts throw if the
      // extra or that value is not of these types.
      HashMap<String, Object> hashMap = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
      ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) hashMap.get("data");
      listmap.addAll(list);
      for (int i = 0; i < listmap.size(); i++) {
        String text = (String) listmap.get(i).get("text");
        Log.d(TAG, "Item：" + text);
      }
      wallpaperTwoAdapter = new WallpaperTwoAdapter2(this, listmap);
      wallpaperTwoAdapter.setmOnItemClickListener(
          (v, position) -> {
            // The row is captured once per click, so the dialog's actions keep using it even after
            // getList appends rows.
            HashMap<String, Object> map = listmap.get(position);
            BottomSheetDialog bsd = new BottomSheetDialog(this, R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_dsp, null);
            bsd.setContentView(view);
            bsd.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bsd.show();
            ImmersionBar.with(this, bsd) // 传入dialog
                .autoDarkModeEnable(true)
                .navigationBarColor(R.color.backgroundColor)//导航栏颜色
                .navigationBarDarkIcon(true)//导航栏图标是深色
                .init();
            AppCompatTextView textView = view.findViewById(R.id.text);
            // These casts require the row values to be strings or other CharSequences.
            textView.setText((CharSequence) map.get("text"));
            AppCompatTextView textView1 = view.findViewById(R.id.cover);
            textView1.setText((CharSequence) map.get("cover"));
            AppCompatTextView textView2 = view.findViewById(R.id.video);
            textView2.setText((CharSequence) map.get("video"));
            // None of the sheet's actions dismiss it; it stays open until the user closes it.
            MaterialCardView button1 = view.findViewById(R.id.copy);
            button1.setOnClickListener(
                v1 -> {
                  ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                  ClipData clip = ClipData.newPlainText("clipboard", textView.getText());
                  clipboard.setPrimaryClip(clip);
                  FancyToast.makeText(this, "复制成功", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, true).show();
                });
            MaterialCardView button2 = view.findViewById(R.id.down_img);
            button2.setOnClickListener(
                v1 -> {
                  FancyToast.makeText(this, "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                  // Saves the cover as a .png named by the current milliseconds, e.g. "1000.png"
                  // under saved_path_image for millis 1000.
                  Aria.download(this)
                      .load(String.valueOf(map.get("cover")))
                      .setFilePath(AppConfig.saved_path_image + System.currentTimeMillis() + ".png")
                      .create();
                });
            // button4 is looked up here but given its listener after the preview buttons; the
            // order has no effect because all listeners are set before any click.
            MaterialCardView button4 = view.findViewById(R.id.down_video);
            View button3 = view.findViewById(R.id.preview);
            button3.setOnClickListener(
                v1 -> {
                  Intent intent = new Intent(this, BrowerActivity.class);
                  intent.putExtra("url", String.valueOf(map.get("video")));
                  startActivity(intent);
                });
            View button5 = view.findViewById(R.id.preview_image);
            button5.setOnClickListener(
                v1 -> {
                  Intent intent = new Intent(this, PhotoActivity.class);
                  intent.putExtra("url", String.valueOf(map.get("cover")));
                  startActivity(intent);
                });
            button4.setOnClickListener(
                v1 -> {
                  FancyToast.makeText(this, "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                  // Video downloads go to saved_path_video, with an .mp4 name built the same way.
                  Aria.download(this)
                      .load(String.valueOf(map.get("video")))
                      .setFilePath(AppConfig.saved_path_video + System.currentTimeMillis() + ".mp4")
                      .create();
                });
          });
      TransitionManager.beginDelayedTransition(binding.getRoot(), new AutoTransition());
      binding.recyclerView.setAdapter(wallpaperTwoAdapter);
      // Every onBottom event from this listener calls getList; the isGetList flag turns calls made
      // while a page is loading into no-ops.
      binding.recyclerView.addOnScrollListener(
          new OnRecyclerViewScrollListener() {
            @Override
            public void onBottom() {
              super.onBottom();
              Log.d(TAG, "onBottom");
              getList();
            }
          });
    } catch (Exception e) {
    }
    binding.fab.setOnClickListener(
        v -> {
          // Reads listmap at click time, so rows appended by getList are included. Millis 1000 and
          // index 3 give "10003.mp4" through string concatenation.
          for (int index = 0; index < listmap.size(); index++) {
            Aria.download(this)
                .load(String.valueOf(listmap.get(index).get("video")))
                .setFilePath(AppConfig.saved_path_video + System.currentTimeMillis() + index + ".mp4")
                .create();
          }
          FancyToast.makeText(this, "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
        });
  }

  /**
   * 可见高度加上已滚动距离不小于内容总高度时，视为已滑到底部
   */
  protected boolean isSlideToBottom(RecyclerView recyclerView) {
    // Null means not at the bottom. Example: extent 800 plus offset 1200 reaches range 2000, so
    // the result is true; with offset 1100 the sum is 1900, which falls short, so it is false.
    if (recyclerView == null) return false;
    if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
        >= recyclerView.computeVerticalScrollRange())
      return true;
    return false;
  }

  /**
   * Loads the page after the last row. It shows a loading dialog and passes the "url" extra, run
   * through UrlUtil.getUrl, and the last row's cursor to RequestNetwork. The callbacks then append
   * rows and clear isGetList.
   */
  private void getList() {
    try {
      if (isGetList) {
        return;
      }
      isGetList = true;
      // Both callbacks below close this loading dialog through Utils.loadDialog.
      Utils.LoadingDialog(this);
      String url = getIntent().getStringExtra("url");
      // The cursor is read from listmap's last item, the page loaded last; an empty listmap throws
      // here and the catch below resets isGetList.
      String pcursor = String.valueOf(listmap.get(listmap.size() - 1).get("pcursor"));
      Log.d(TAG, "getList url:" + url);
      Log.d(TAG, "getList pcursor:" + pcursor);
      RequestNetwork requestNetwork = new RequestNetwork(this);
      requestNetwork.requestVideoMoreParse(
          UrlUtil.getUrl(url),
          pcursor,
          new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String json, HashMap<String, Object> list) {
              // Cleared before parsing, so a failed parse still lets the next bottom scroll retry.
              isGetList = false;
              Utils.loadDialog.dismiss();
              try {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                // Gson is used only to test for a "data" key, and the body is parsed again with
                // org.json below. A body that is not a JSON object throws into the catch.
                HashMap<String, Object> jsonList = gson.fromJson(json, type);
                for (int i = 0; i < listmap.size(); i++) {
                  String text = (String) listmap.get(i).get("text");
                  Log.d(TAG, "Item2：" + text);
                }
                if (jsonList.containsKey("data")) {
                  Log.d("forResult2", jsonList.toString());
                  JSONObject jobj = new JSONObject(json);
                  Log.d("forResult2", "size1:" + listmap.size());
                  // Only code 200 appends. getString throws on a missing field; rows added before
                  // that stay in listmap, and the catch shows them and the failure.
                  if (jobj.getInt("code") == 200) {
                    JSONArray jsonArray = jobj.getJSONArray("data");
                    for (int index = 0; index < jsonArray.length(); index++) {
                      JSONObject obj = jsonArray.getJSONObject(index);
                      HashMap<String, Object> listmapData = new HashMap<>();
                      // Android's getString converts non-string JSON values to text, so every
                      // stored value is a String.
                      listmapData.put("imgs", obj.getString("imgs"));
                      listmapData.put("video", obj.getString("video"));
                      listmapData.put("cover", obj.getString("cover"));
                      listmapData.put("text", obj.getString("text"));
                      // The last appended row's pcursor becomes the cursor for the following
                      // request.
                      listmapData.put("pcursor", obj.getString("pcursor"));
                      listmap.add(listmapData);
                    }
                    Log.d("forResult2", "size2:" + listmap.size());
                    // Redraws the whole list, including rows already shown.
                    wallpaperTwoAdapter.notifyDataSetChanged();
                  } else {
                    FancyToast.makeText(
                            ZhuYeActivity.this, "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true)
                        .show();
                  }
                } else {
                  FancyToast.makeText(ZhuYeActivity.this, "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                }
              } catch (Exception e) {
                wallpaperTwoAdapter.notifyDataSetChanged();
                FancyToast.makeText(ZhuYeActivity.this, "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
              }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
              // A network failure shows no message; listmap is unchanged, so the next bottom
              // scroll retries the same page.
              Utils.loadDialog.dismiss();
              isGetList = false;
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
      // Resets the flag set above so a later scroll can try again.
      isGetList = false;
      FancyToast.makeText(ZhuYeActivity.this, "加载下一页失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
    }
  }
}
