/*
 * Home screen of a tool app. It builds a set of tool tiles: most tiles open an activity, or a
 * bottom sheet that takes a link, sends it to a parsing or info service through RequestNetwork,
 * and then opens a result activity, shows a result sheet or queues Aria downloads. A music card
 * plays a fixed playlist. initMusic fills the card with the track at play_position, and musicPlay
 * loads that track's stream into the one shared MediaPlayer. When a track completes, play_position
 * advances and initMusic runs again, so playback continues and wraps to the first track. A Handler
 * runnable moves the seek bar while the track plays. A horoscope card is filled by scraping an
 * HTML page whose URL is kept in SharedPreferences. Two nested converters rebuild relative m3u8
 * segment and variant URLs for Aria.
 */
package com.ralverel.tools.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.processor.IBandWidthUrlConverter;
import com.arialyy.aria.core.processor.IVodTsUrlConverter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.ralverel.tools.AvatarOneActivity;
import com.ralverel.tools.BrowerActivity;
import com.ralverel.tools.MusicActivity;
import com.ralverel.tools.PhotoActivity;
import com.ralverel.tools.R;
import com.ralverel.tools.SniffingActivity;
import com.ralverel.tools.TujiActivity;
import com.ralverel.tools.WallpaperOneActivity;
import com.ralverel.tools.ZhuYeActivity;
import com.ralverel.tools.adapter.HoroscopeAdapter;
import com.ralverel.tools.adapter.MusicListAdapter;
import com.ralverel.tools.config.AppConfig;
import com.ralverel.tools.databinding.FragmentHome1Binding;
import com.ralverel.tools.utils.RequestNetwork;
import com.ralverel.tools.utils.UrlUtil;
import com.ralverel.tools.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Most state lives in the fields below. Nearly every handler talks to the network through a new
 * RequestNetwork and parses the reply with Gson into HashMap<String, Object>. The handlers assume
 * their callbacks run on the UI thread, because they touch views and dialogs directly.
 */
public class Home1Fragment extends Fragment {


    /**
     * Set in onCreateView before initView runs. Every click handler, network callback and the
     * progress runnable reach the views through it.
     */
    FragmentHome1Binding binding;

    /**
     * Static, so it is shared by all instances of the fragment and reassigned on each
     * onCreateView. Under the key "horoscope" it stores the page URL chosen in the horoscope
     * picker.
     */
    public static SharedPreferences sp;

    /**
     * A single player, created with the fragment and reused for every track through reset() in
     * musicPlay. It is released in onDestroy and never created again.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Index into the playlist of the track the card refers to. A tap in the playlist sheet sets
     * it, each completed track adds one, and initMusic sets it back to 0 when the index runs past
     * the end of the list.
     */
    int play_position = 0;

    /**
     * Plain factory. The fragment takes no arguments, so nothing is put in a Bundle.
     */
    public static Home1Fragment newInstance() {
        return new Home1Fragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress loop and frees the player, so no completion reaches a detached
        // fragment.
        handler.removeCallbacks(runnable);
        mediaPlayer.release();
    }

    /**
     * The order matters here. The binding must exist before initView wires listeners, and sp must
     * be opened before horoscope() reads the saved page URL. initMusic is called with start=false,
     * so on creation it only fills the music card and arms the play button without playing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHome1Binding.inflate(getLayoutInflater());
        sp = requireContext().getSharedPreferences("horoscope", Context.MODE_PRIVATE);
        initView();
        initMusic("3277034239", false);
        // Falls back to the built-in page URL until the user picks another entry in the horoscope
        // sheet, which saves it under the same key.
        horoscope(sp.getString("horoscope", "https://m.xzw.com/fortune/capricorn/"));
        return binding.getRoot();
    }

    /**
     * Gives each tile its gradient background and wires every click handler on the page. It runs
     * once per view creation.
     */
    private void initView() {
        // Shapes the corners of card1 through a helper; only the last two corner values are
        // non-zero here.
        Utils.cardViewShape(requireContext(), binding.card1, 0, 0, 28, 28);
        // Each tile background is a two-colour gradient from top-left to bottom-right. Several
        // tiles reuse the same colour pair (zyxt and tjxz, spsp and zzzy, music and musics,
        // horoscope and bzfm, lzy and qmkg), but each gets its own GradientDrawable instance.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#2B32B2"), Color.parseColor("#1488CC")});
        binding.zyxtBack.setBackground(drawable);
        GradientDrawable drawable2 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#16222A"), Color.parseColor("#3A6073")});
        binding.horoscopeBack.setBackground(drawable2);
        GradientDrawable drawable3 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#4C83FF"), Color.parseColor("#0396FF")});
        binding.gwptBack.setBackground(drawable3);
        GradientDrawable drawable4 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#1D976C"), Color.parseColor("#16A085")});
        binding.lzyBack.setBackground(drawable4);
        GradientDrawable drawable5 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#309EB5"), Color.parseColor("#74C1CB")});
        binding.musicBack.setBackground(drawable5);
        GradientDrawable drawable6 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#3B2667"), Color.parseColor("#513162")});
        binding.m3u8Back.setBackground(drawable6);
        GradientDrawable drawable7 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#F5576C"), Color.parseColor("#F97794")});
        binding.spspBack.setBackground(drawable7);
        GradientDrawable drawable8 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#309EB5"), Color.parseColor("#74C1CB")});
        binding.musicsBack.setBackground(drawable8);
        GradientDrawable drawable9 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#330867"), Color.parseColor("#002661")});
        binding.headBack.setBackground(drawable9);
        GradientDrawable drawable10 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#764BA2"), Color.parseColor("#667EEA")});
        binding.wallBack.setBackground(drawable10);
        GradientDrawable drawable11 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#2B32B2"), Color.parseColor("#1488CC")});
        binding.tjxzBack.setBackground(drawable11);
        GradientDrawable drawable12 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#F5576C"), Color.parseColor("#F97794")});
        binding.zzzyBack.setBackground(drawable12);
        GradientDrawable drawable13 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#16222A"), Color.parseColor("#3A6073")});
        binding.bzfmBack.setBackground(drawable13);
        GradientDrawable drawable14 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#1D976C"), Color.parseColor("#16A085")});
        binding.qmkgBack.setBackground(drawable14);
        // These three tiles only start an activity and pass no extras.
        binding.wall.setOnClickListener(view -> requireContext().startActivity(new Intent(requireContext(), WallpaperOneActivity.class)));
        binding.musics.setOnClickListener(view -> requireContext().startActivity(new Intent(requireContext(), MusicActivity.class)));
        binding.head.setOnClickListener(view -> requireContext().startActivity(new Intent(requireContext(), AvatarOneActivity.class)));
        // Shows a static sheet with no inputs. The public zclb() method builds the same sheet.
        binding.zclb.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_zclb, null);
            bottomSheetDialog.setContentView(view);
            // design_bottom_sheet is the Material container that wraps the inflated content.
            // Making it transparent lets the layout's own background and shape show instead of the
            // container's default fill. Every sheet in this file does this.
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            // Styles the navigation bar of the dialog's window to the app background colour, with
            // dark icons and automatic dark mode. Every sheet repeats this after show().
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
        });
        // Reuses the layout of the tjxz tile and only swaps the title text. Its request goes to
        // requestVideoMoreParse instead of requestVideoParse.
        binding.zzzy.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_tjxz_edit, null);
            ((TextView) view.findViewById(R.id.title)).setText("主页提取");
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
            view.findViewById(R.id.button1).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
            MaterialButton button2 = view.findViewById(R.id.button2);
            TextInputEditText edittext = view.findViewById(R.id.textInputEditText);
            button2.setOnClickListener(view14 -> {
                // TextUtils.isEmpty is true for both null and a zero-length Editable, so either
                // case shows the error toast and leaves the sheet open.
                if (TextUtils.isEmpty(edittext.getText())) {
                    FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                } else {
                    // The input sheet is closed before the loading dialog appears, so only the
                    // loading dialog is on screen while the request runs. Utils.loadDialog is then
                    // dismissed by whichever callback fires.
                    bottomSheetDialog.dismiss();
                    Utils.LoadingDialog(requireContext());
                    // The raw text goes through UrlUtil.getUrl before it is sent.
                    new RequestNetwork(requireActivity()).requestVideoMoreParse(UrlUtil.getUrl(String.valueOf(edittext.getText())), new RequestNetwork.RequestListener() {
                        @Override
                        public void onResponse(String tag, String resp, HashMap<String, Object> message) {
                            Utils.loadDialog.dismiss();
                            try {
                                // Gson returns null for an empty body, so containsKey then throws.
                                // That case and any malformed response end in the catch, which
                                // shows the same message as a missing "data"; the loading dialog
                                // was already dismissed above.
                                HashMap<String, Object> result = new Gson().fromJson(resp, new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                // On success, the activity receives the text as typed, not the
                                // value UrlUtil.getUrl returned, plus the whole parsed result map.
                                // The map can go in as an extra because HashMap is Serializable.
                                if (result.containsKey("data")) {
                                    Intent intent = new Intent(requireContext(), ZhuYeActivity.class);
                                    intent.putExtra("url", String.valueOf(edittext.getText()));
                                    intent.putExtra("data", result);
                                    requireContext().startActivity(intent);
                                } else {
                                    FancyToast.makeText(requireContext(), "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                                }
                            } catch (Exception e) {
                                FancyToast.makeText(requireContext(), "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                            }

                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {
                            Utils.loadDialog.dismiss();
                        }
                    });
                }
            });
            TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
            // The end icon of the text field fills the field with the text Utils.paste returns,
            // replacing anything already typed.
            textInputLayout.setEndIconOnClickListener(v1 -> edittext.setText(Utils.paste(requireContext())));
        });
        // Loads the list of available horoscope pages as a JSON array of objects. Each object must
        // have a "url" that points at a page in the layout horoscope() scrapes.
        binding.horoscope.setOnClickListener(view -> {
            Utils.LoadingDialog(requireContext());
            new RequestNetwork(requireActivity()).startRequestNetwork("GET", "https://horoscope.example/tools/Horoscope.json", "", new RequestNetwork.RequestListener() {
                @Override
                public void onResponse(String tag, String string, HashMap<String, Object> map) {
                    Utils.loadDialog.dismiss();
                    try {
                        // If the body does not parse as an array, the catch below swallows the
                        // error and no sheet is shown. The loading dialog has already been
                        // dismissed at that point.
                        ArrayList<HashMap<String, Object>> listmap = new Gson().fromJson(string, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType());
                        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
                        View view = getLayoutInflater().inflate(R.layout.dialog_horoscope_switch, null);
                        bottomSheetDialog.setContentView(view);
                        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
                        bottomSheetDialog.show();
                        ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
                        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                        // The adapter gets the whole list of maps, so any field besides "url" that
                        // it shows comes straight from the JSON.
                        HoroscopeAdapter adapter = new HoroscopeAdapter(requireContext(), listmap);
                        adapter.setmOnItemClickListener((view14, position) -> {
                            bottomSheetDialog.dismiss();
                            sp.edit().putString("horoscope", String.valueOf(listmap.get(position).get("url"))).apply();
                            horoscope(String.valueOf(listmap.get(position).get("url")));
                        });
                        recyclerView.setAdapter(adapter);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onErrorResponse(String tag, String message) {
                    Utils.loadDialog.dismiss();
                }
            });
        });
        // Uses the same playlist id that initMusic and the completion handler use. Because of
        // that, the position saved by a tap in this sheet points into the list the player later
        // walks through.
        binding.musicList.setOnClickListener(view -> musicList("3277034239"));
        // Opens the sniffing activity with a fixed start page passed under "zyxt_url".
        binding.zyxt.setOnClickListener(view -> {
            Intent intent = new Intent(requireContext(), SniffingActivity.class);
            intent.putExtra("zyxt_url", "https://www.sogou.com");
            requireContext().startActivity(intent);
        });
        // Sends the typed share link to an API. It expects a JSON object whose "data" holds a
        // direct "url" and a "name", and queues that file for download under the folder
        // AppConfig.saved_path_lanzou.
        binding.lzy.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_lzy_edit, null);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
            view.findViewById(R.id.button1).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
            MaterialButton button2 = view.findViewById(R.id.button2);
            TextInputEditText edittext = view.findViewById(R.id.textInputEditText);
            button2.setOnClickListener(view14 -> {
                if (TextUtils.isEmpty(edittext.getText())) {
                    FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                } else {
                    bottomSheetDialog.dismiss();
                    Utils.LoadingDialog(requireContext());
                    // The input is appended to the query encoded.
                    new RequestNetwork(requireActivity()).startRequestNetwork("GET", "https://apis.jxcxin.cn/api/lanzou?url=" + Uri.encode(String.valueOf(edittext.getText())), "", new RequestNetwork.RequestListener() {
                        @Override
                        public void onResponse(String tag, String string, HashMap<String, Object> map) {
                            try {
                                // Unlike the other handlers, this one dismisses inside both the
                                // try and the catch, so the dialog closes on success and on a
                                // parse failure alike.
                                Utils.loadDialog.dismiss();
                                HashMap<String, Object> listmap = new Gson().fromJson(string, new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                // Gson turns nested JSON objects into its own Map type when the
                                // target is Object. Serialising "data" back to JSON and parsing it
                                // again with a HashMap TypeToken gives a plain HashMap. Every
                                // nested lookup in this file uses this round trip.
                                HashMap<String, Object> data = new Gson().fromJson(new Gson().toJson(listmap.get("data")), new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                // The toast is shown before the download task is created, so it
                                // appears even if Aria rejects the URL or path.
                                FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                // Aria queues the download as soon as create() is called. Progress
                                // and completion are handled by Aria, not by this fragment.
                                Aria.download(getContext())
                                        .load(String.valueOf(data.get("url")))
                                        .setFilePath(AppConfig.saved_path_lanzou + fileName(String.valueOf(data.get("name"))))
                                        .create();
                            } catch (Exception e) {
                                Utils.loadDialog.dismiss();
                            }
                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {
                            Utils.loadDialog.dismiss();
                        }
                    });
                }
            });
            TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
            textInputLayout.setEndIconOnClickListener(v1 -> edittext.setText(Utils.paste(requireContext())));
        });
        // Makes no request of its own. The typed playlist URL goes straight to Aria as an m3u8
        // video-on-demand task, and the output file is named after the current time in
        // milliseconds.
        binding.m3u8.setOnClickListener(view -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view1 = getLayoutInflater().inflate(R.layout.dialog_m3u8_edit, null);
            bottomSheetDialog.setContentView(view1);
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
            view1.findViewById(R.id.button1).setOnClickListener(view14 -> bottomSheetDialog.dismiss());
            MaterialButton button2 = view1.findViewById(R.id.button2);
            TextInputEditText edittext = view1.findViewById(R.id.textInputEditText);
            button2.setOnClickListener(view15 -> {
                if (TextUtils.isEmpty(edittext.getText())) {
                    FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                } else {
                    bottomSheetDialog.dismiss();
                    FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                    M3U8VodOption m3u8VodOption = new M3U8VodOption();
                    // Turns off Aria's default URL conversion so that the two nested converters
                    // below turn relative segment and variant entries into absolute URLs.
                    m3u8VodOption.setUseDefConvert(false);
                    m3u8VodOption.setVodTsUrlConvert(new VodTsUrlConverter());
                    m3u8VodOption.setBandWidthUrlConverter(new BandWidthUrlConverter());
                    // No loading dialog here; the task runs inside Aria and the sheet closes at
                    // once.
                    Aria.download(requireContext())
                            .load(String.valueOf(edittext.getText()))
                            .setFilePath(AppConfig.saved_path_m3u8 + System.currentTimeMillis() + ".mp4")
                            .m3u8VodOption(m3u8VodOption)
                            .create();
                }
            });
            TextInputLayout textInputLayout = view1.findViewById(R.id.textInputLayout);
            textInputLayout.setEndIconOnClickListener(v1 -> edittext.setText(Utils.paste(requireContext())));
        });
        // Parses an image-set post. It opens TujiActivity with the image URL list and the post
        // text, or shows an error toast when the list is empty.
        binding.tjxz.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_tjxz_edit, null);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
            view.findViewById(R.id.button1).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
            MaterialButton button2 = view.findViewById(R.id.button2);
            TextInputEditText edittext = view.findViewById(R.id.textInputEditText);
            button2.setOnClickListener(view14 -> {
                if (TextUtils.isEmpty(edittext.getText())) {
                    FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                } else {
                    bottomSheetDialog.dismiss();
                    Utils.LoadingDialog(requireContext());
                    new RequestNetwork(requireActivity()).requestVideoParse(UrlUtil.getUrl(String.valueOf(edittext.getText())), new RequestNetwork.RequestListener() {
                        @Override
                        public void onResponse(String tag, String resp, HashMap<String, Object> message) {
                            Utils.loadDialog.dismiss();
                            try {
                                HashMap<String, Object> result = new Gson().fromJson(resp, new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                if (result.containsKey("data")) {
                                    HashMap<String, Object> data = new Gson().fromJson(new Gson().toJson(result.get("data")), new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                                    // If "data" has no "imgs", toJson(null) gives the JSON null,
                                    // so imgs is null. The size() check then throws and the catch
                                    // below ends the flow with no toast.
                                    ArrayList<String> imgs = new Gson().fromJson(new Gson().toJson(data.get("imgs")), new TypeToken<ArrayList<String>>() {
                                    }.getType());
                                    if (imgs.size() == 0) {
                                        FancyToast.makeText(requireContext(), "解析失败，请检查是否为图集作品", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                                    } else {
                                        Intent intent = new Intent(requireContext(), TujiActivity.class);
                                        // An ArrayList<String> goes in as a Serializable extra, so
                                        // TujiActivity must read it back with getSerializableExtra
                                        // under "imgs".
                                        intent.putExtra("imgs", imgs);
                                        intent.putExtra("text", String.valueOf(data.get("text")));
                                        requireContext().startActivity(intent);
                                    }
                                } else {
                                    FancyToast.makeText(requireContext(), "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                                }
                            } catch (Exception ignored) {
                            }

                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {
                            Utils.loadDialog.dismiss();
                        }
                    });
                }
            });
            TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
            textInputLayout.setEndIconOnClickListener(v1 -> edittext.setText(Utils.paste(requireContext())));
        });
        // Parses a video link. It shows a result sheet with the text, cover URL and video URL,
        // plus actions to copy the text, download the cover or the video, and preview either one.
        // spsp repeats this flow with a different input layout.
        binding.gwpt.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_gwsp_edit, null);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
            view.findViewById(R.id.button1).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
            MaterialButton button2 = view.findViewById(R.id.button2);
            TextInputEditText edittext = view.findViewById(R.id.textInputEditText);
            button2.setOnClickListener(view14 -> {
                if (TextUtils.isEmpty(edittext.getText())) {
                    FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                } else {
                    bottomSheetDialog.dismiss();
                    Utils.LoadingDialog(requireContext());
                    new RequestNetwork(requireActivity()).requestVideoParse(UrlUtil.getUrl(String.valueOf(edittext.getText())), new RequestNetwork.RequestListener() {
                        @Override
                        public void onResponse(String tag, String resp, HashMap<String, Object> message) {
                            Utils.loadDialog.dismiss();
                            try {
                                HashMap<String, Object> result = new Gson().fromJson(resp, new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                if (result.containsKey("data")) {
                                    HashMap<String, Object> data = new Gson().fromJson(new Gson().toJson(result.get("data")), new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                                    // This is a new result sheet. Its name hides the input sheet
                                    // of the same name, which was already dismissed before the
                                    // request.
                                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
                                    View view = getLayoutInflater().inflate(R.layout.dialog_dsp, null);
                                    bottomSheetDialog.setContentView(view);
                                    bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
                                    bottomSheetDialog.show();
                                    ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
                                    AppCompatTextView appCompatTextView = view.findViewById(R.id.text);
                                    // The casts assume the JSON values are strings, which Gson
                                    // maps to String. A number or an object under these keys
                                    // throws ClassCastException, and the silent catch ends the
                                    // flow after the sheet is already shown. A missing key gives
                                    // null, so the view is left empty.
                                    appCompatTextView.setText((CharSequence) data.get("text"));
                                    ((AppCompatTextView) view.findViewById(R.id.cover)).setText((CharSequence) data.get("cover"));
                                    ((AppCompatTextView) view.findViewById(R.id.video)).setText((CharSequence) data.get("video"));
                                    view.findViewById(R.id.copy).setOnClickListener(view16 -> {
                                        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Only the text field is copied, not the cover or video
                                        // URL.
                                        ClipData clip = ClipData.newPlainText("clipboard", appCompatTextView.getText());
                                        clipboard.setPrimaryClip(clip);
                                        FancyToast.makeText(requireContext(), "复制成功", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, true).show();
                                    });
                                    view.findViewById(R.id.down_img).setOnClickListener(view15 -> {
                                        FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                        // Each tap queues a new download named after the current
                                        // time in milliseconds, so repeated taps save separate
                                        // copies.
                                        Aria.download(getContext())
                                                .load(String.valueOf(data.get("cover")))
                                                .setFilePath(AppConfig.saved_path_image + System.currentTimeMillis() + ".png")
                                                .create();
                                    });
                                    MaterialCardView down_video = view.findViewById(R.id.down_video);
                                    view.findViewById(R.id.preview).setOnClickListener(view12 -> {
                                        // Previews the video by passing its URL to BrowerActivity
                                        // under "url". PhotoActivity below gets the cover URL
                                        // under the same key.
                                        Intent intent = new Intent(getActivity(), BrowerActivity.class);
                                        intent.putExtra("url", String.valueOf(data.get("video")));
                                        startActivity(intent);
                                    });
                                    view.findViewById(R.id.preview_image).setOnClickListener(view13 -> {
                                        Intent intent = new Intent(getActivity(), PhotoActivity.class);
                                        intent.putExtra("url", String.valueOf(data.get("cover")));
                                        startActivity(intent);
                                    });
                                    down_video.setOnClickListener(view13 -> {
                                        FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                        Aria.download(getContext())
                                                .load(String.valueOf(data.get("video")))
                                                .setFilePath(AppConfig.saved_path_video + System.currentTimeMillis() + ".mp4")
                                                .create();
                                    });
                                } else {
                                    FancyToast.makeText(requireContext(), "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                                }
                            } catch (Exception ignored) {
                            }

                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {
                            Utils.loadDialog.dismiss();
                        }
                    });
                }
            });
            TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
            textInputLayout.setEndIconOnClickListener(v1 -> edittext.setText(Utils.paste(requireContext())));
        });
        // Same flow as the gwpt tile, with a different input layout. Here the down_video card is
        // wired inline instead of through a local variable.
        binding.spsp.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_spsp_edit, null);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
            view.findViewById(R.id.button1).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
            MaterialButton button2 = view.findViewById(R.id.button2);
            TextInputEditText edittext = view.findViewById(R.id.textInputEditText);
            button2.setOnClickListener(view14 -> {
                if (TextUtils.isEmpty(edittext.getText())) {
                    FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                } else {
                    bottomSheetDialog.dismiss();
                    Utils.LoadingDialog(requireContext());
                    new RequestNetwork(requireActivity()).requestVideoParse(UrlUtil.getUrl(String.valueOf(edittext.getText())), new RequestNetwork.RequestListener() {
                        @Override
                        public void onResponse(String tag, String resp, HashMap<String, Object> message) {
                            Utils.loadDialog.dismiss();
                            try {
                                HashMap<String, Object> result = new Gson().fromJson(resp, new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                if (result.containsKey("data")) {
                                    HashMap<String, Object> data = new Gson().fromJson(new Gson().toJson(result.get("data")), new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
                                    View view = getLayoutInflater().inflate(R.layout.dialog_dsp, null);
                                    bottomSheetDialog.setContentView(view);
                                    bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
                                    bottomSheetDialog.show();
                                    ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
                                    AppCompatTextView appCompatTextView = view.findViewById(R.id.text);
                                    appCompatTextView.setText((CharSequence) data.get("text"));
                                    ((AppCompatTextView) view.findViewById(R.id.cover)).setText((CharSequence) data.get("cover"));
                                    ((AppCompatTextView) view.findViewById(R.id.video)).setText((CharSequence) data.get("video"));
                                    view.findViewById(R.id.copy).setOnClickListener(view16 -> {
                                        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("clipboard", appCompatTextView.getText());
                                        clipboard.setPrimaryClip(clip);
                                        FancyToast.makeText(requireContext(), "复制成功", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, true).show();
                                    });
                                    view.findViewById(R.id.down_img).setOnClickListener(view15 -> {
                                        FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                        Aria.download(getContext())
                                                .load(String.valueOf(data.get("cover")))
                                                .setFilePath(AppConfig.saved_path_image + System.currentTimeMillis() + ".png")
                                                .create();
                                    });
                                    view.findViewById(R.id.preview).setOnClickListener(view12 -> {
                                        Intent intent = new Intent(getActivity(), BrowerActivity.class);
                                        intent.putExtra("url", String.valueOf(data.get("video")));
                                        startActivity(intent);
                                    });
                                    view.findViewById(R.id.preview_image).setOnClickListener(view13 -> {
                                        Intent intent = new Intent(getActivity(), PhotoActivity.class);
                                        intent.putExtra("url", String.valueOf(data.get("cover")));
                                        startActivity(intent);
                                    });
                                    view.findViewById(R.id.down_video).setOnClickListener(view13 -> {
                                        FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                        Aria.download(getContext())
                                                .load(String.valueOf(data.get("video")))
                                                .setFilePath(AppConfig.saved_path_video + System.currentTimeMillis() + ".mp4")
                                                .create();
                                    });
                                } else {
                                    FancyToast.makeText(requireContext(), "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                                }
                            } catch (Exception ignored) {
                            }

                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {
                            Utils.loadDialog.dismiss();
                        }
                    });
                }
            });
            TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
            textInputLayout.setEndIconOnClickListener(v1 -> edittext.setText(Utils.paste(requireContext())));
        });
        // Takes a video id typed as is: the text is put into the query without encoding. It then
        // downloads the cover image named by "pic" inside "data".
        binding.bzfm.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_bili_edit, null);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
            view.findViewById(R.id.button1).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
            MaterialButton button2 = view.findViewById(R.id.button2);
            TextInputEditText edittext = view.findViewById(R.id.textInputEditText);
            button2.setOnClickListener(view14 -> {
                if (TextUtils.isEmpty(edittext.getText())) {
                    FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                } else {
                    bottomSheetDialog.dismiss();
                    Utils.LoadingDialog(requireContext());
                    // The callback query parameter makes the reply arrive wrapped in a script
                    // assignment, not as bare JSON.
                    new RequestNetwork(requireActivity()).startRequestNetwork("GET", "https://api.bilibili.com/x/web-interface/view?bvid=" + edittext.getText() + "&callback=var%20bpic=&jsonp=jsonp", "", new RequestNetwork.RequestListener() {
                        @Override
                        public void onResponse(String tag, String resp, HashMap<String, Object> message) {
                            Utils.loadDialog.dismiss();
                            try {
                                // The JSON body is cut out of the wrapped reply with Utils.JieQu,
                                // between "var bpic=(" and "}}})". The three closing braces of
                                // that end marker are appended back before parsing. For example,
                                // ...({"data":{"x":{"y":1}}}) gives the cut {"data":{"x":{"y":1,
                                // which the appended braces restore to valid JSON.
                                HashMap<String, Object> result = new Gson().fromJson(Utils.JieQu(requireContext(), resp, "var bpic=(", "}}})") + "}}}", new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                HashMap<String, Object> data = new Gson().fromJson(new Gson().toJson(result.get("data")), new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                Aria.download(getContext())
                                        .load(String.valueOf(data.get("pic")))
                                        .setFilePath(AppConfig.saved_path_image + System.currentTimeMillis() + ".png")
                                        .create();
                            } catch (Exception ignored) {
                            }

                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {
                            Utils.loadDialog.dismiss();
                        }
                    });
                }
            });
            TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
            textInputLayout.setEndIconOnClickListener(v1 -> edittext.setText(Utils.paste(requireContext())));
        });


        // Sends the share link, encoded, to an API. It reads a top-level "playurl" and queues it
        // as an .mp3 named after the current time in milliseconds.
        binding.qmkg.setOnClickListener(v -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
            View view = getLayoutInflater().inflate(R.layout.dialog_qmkg_edit, null);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
            bottomSheetDialog.show();
            ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
            view.findViewById(R.id.button1).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
            MaterialButton button2 = view.findViewById(R.id.button2);
            TextInputEditText edittext = view.findViewById(R.id.textInputEditText);
            button2.setOnClickListener(view14 -> {
                if (TextUtils.isEmpty(edittext.getText())) {
                    FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                } else {
                    bottomSheetDialog.dismiss();
                    Utils.LoadingDialog(requireContext());
                    new RequestNetwork(requireActivity()).startRequestNetwork("GET", "https://apis.jxcxin.cn/api/kge?url=" + Uri.encode(String.valueOf(edittext.getText())), "", new RequestNetwork.RequestListener() {
                        @Override
                        public void onResponse(String tag, String resp, HashMap<String, Object> message) {
                            Utils.loadDialog.dismiss();
                            try {
                                HashMap<String, Object> result = new Gson().fromJson(resp, new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                Aria.download(getContext())
                                        .load(String.valueOf(result.get("playurl")))
                                        .setFilePath(AppConfig.saved_path_audio + System.currentTimeMillis() + ".mp3")
                                        .create();
                            } catch (Exception ignored) {
                            }

                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {
                            Utils.loadDialog.dismiss();
                        }
                    });
                }
            });
            TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
            textInputLayout.setEndIconOnClickListener(v1 -> edittext.setText(Utils.paste(requireContext())));
        });
        // The on-page input, not a sheet. The parse result decides the view: a non-null "video"
        // opens the video result sheet, and anything else is treated as an image set for
        // TujiActivity.
        binding.cardview1.setOnClickListener(view -> {
            if (TextUtils.isEmpty(binding.edittext1.getText())) {
                FancyToast.makeText(requireContext(), "输入不能为空", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
            } else {
                Utils.LoadingDialog(requireContext());
                new RequestNetwork(requireActivity()).requestVideoParse(UrlUtil.getUrl(String.valueOf(binding.edittext1.getText())), new RequestNetwork.RequestListener() {
                    @Override
                    public void onResponse(String tag, String resp, HashMap<String, Object> message) {
                        Utils.loadDialog.dismiss();
                        try {
                            HashMap<String, Object> result = new Gson().fromJson(resp, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            if (result.containsKey("data")) {
                                HashMap<String, Object> data = new Gson().fromJson(new Gson().toJson(result.get("data")), new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                // The video sheet is chosen only when "video" is non-null. A
                                // response with neither "video" nor "imgs" falls to the else
                                // branch with a null list.
                                if (data.get("video") != null) {
                                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
                                    View view = getLayoutInflater().inflate(R.layout.dialog_dsp, null);
                                    bottomSheetDialog.setContentView(view);
                                    bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
                                    bottomSheetDialog.show();
                                    ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
                                    AppCompatTextView appCompatTextView = view.findViewById(R.id.text);
                                    appCompatTextView.setText((CharSequence) data.get("text"));
                                    ((AppCompatTextView) view.findViewById(R.id.cover)).setText((CharSequence) data.get("cover"));
                                    ((AppCompatTextView) view.findViewById(R.id.video)).setText((CharSequence) data.get("video"));
                                    view.findViewById(R.id.copy).setOnClickListener(view16 -> {
                                        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("clipboard", appCompatTextView.getText());
                                        clipboard.setPrimaryClip(clip);
                                        FancyToast.makeText(requireContext(), "复制成功", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, true).show();
                                    });
                                    view.findViewById(R.id.down_img).setOnClickListener(view15 -> {
                                        FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                        Aria.download(getContext())
                                                .load(String.valueOf(data.get("cover")))
                                                .setFilePath(AppConfig.saved_path_image + System.currentTimeMillis() + ".png")
                                                .create();
                                    });
                                    MaterialCardView down_video = view.findViewById(R.id.down_video);
                                    view.findViewById(R.id.preview).setOnClickListener(view12 -> {
                                        Intent intent = new Intent(getActivity(), BrowerActivity.class);
                                        intent.putExtra("url", String.valueOf(data.get("video")));
                                        startActivity(intent);
                                    });
                                    view.findViewById(R.id.preview_image).setOnClickListener(view13 -> {
                                        Intent intent = new Intent(getActivity(), PhotoActivity.class);
                                        intent.putExtra("url", String.valueOf(data.get("cover")));
                                        startActivity(intent);
                                    });
                                    down_video.setOnClickListener(view13 -> {
                                        FancyToast.makeText(requireContext(), "已添加至下载列表", FancyToast.LENGTH_SHORT, FancyToast.INFO, true).show();
                                        Aria.download(getContext())
                                                .load(String.valueOf(data.get("video")))
                                                .setFilePath(AppConfig.saved_path_video + System.currentTimeMillis() + ".mp4")
                                                .create();
                                    });
                                } else {
                                    // Unlike the tjxz tile, this branch does not check for an
                                    // empty list, so TujiActivity may receive an empty list or
                                    // null under "imgs".
                                    ArrayList<String> imgs = new Gson().fromJson(new Gson().toJson(data.get("imgs")), new TypeToken<ArrayList<String>>() {
                                    }.getType());
                                    Intent intent = new Intent(requireContext(), TujiActivity.class);
                                    intent.putExtra("imgs", imgs);
                                    intent.putExtra("text", String.valueOf(data.get("text")));
                                    requireContext().startActivity(intent);
                                }
                            } else {
                                FancyToast.makeText(requireContext(), "解析失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                            }
                        } catch (Exception ignored) {
                        }

                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        Utils.loadDialog.dismiss();
                    }
                });
            }
        });
        // Keeps the clear button in step with the field: it is hidden when the text is empty and
        // shown otherwise, after every edit, including the one made by the clear button itself.
        binding.edittext1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.close.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // Setting "" fires afterTextChanged above with length 0, which hides the button.
        binding.close.setOnClickListener(view -> binding.edittext1.setText(""));
    }


    /**
     * Returns the part of name after its last '/'. With no '/', lastIndexOf gives -1 and the whole
     * string is kept. An empty result, "." or ".." is replaced by the current time in
     * milliseconds. For example, "dir/app.apk" gives "app.apk", "dir/" gives "", which becomes a
     * timestamp, and ".." becomes a timestamp.
     */
    private static String fileName(String name) {
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            base = String.valueOf(System.currentTimeMillis());
        }
        return base;
    }

    /**
     * Shows the playlist playlistId in a sheet; tapping a row loads and plays that track.
     */
    private void musicList(String playlistId) {
        // The loading dialog shown here is dismissed in both callbacks of the list request. The
        // track request started by a row tap opens a second one, which is dismissed once the
        // player is prepared (inside musicPlay) or in its own error path.
        Utils.LoadingDialog(requireContext());
        new RequestNetwork(requireActivity()).startRequestNetwork("GET", "http://nplserver.kuwo.cn/pl.svc?op=getlistinfo&pid=" + playlistId + "&pn=0&rn=1000&encode=utf8&keyset=pl2012&vipver=MUSIC_9.1.1.2_BCS2&newver=1", "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String string, HashMap<String, Object> map) {
                Utils.loadDialog.dismiss();
                try {
                    // The reply is a JSON object: "title" heads the sheet and "musiclist" holds
                    // one map per track, each with an "id".
                    HashMap<String, Object> result = new Gson().fromJson(string, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    ArrayList<HashMap<String, Object>> listmap = new Gson().fromJson(new Gson().toJson(result.get("musiclist")), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
                    View view = getLayoutInflater().inflate(R.layout.dialog_music_list, null);
                    bottomSheetDialog.setContentView(view);
                    bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
                    bottomSheetDialog.show();
                    ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
                    ((AppCompatTextView) view.findViewById(R.id.title)).setText(String.valueOf(result.get("title")));
                    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                    MusicListAdapter adapter = new MusicListAdapter(requireContext(), listmap);
                    // A tap saves the row index into play_position before the track loads. When
                    // that track completes, play_position + 1 is looked up in the same playlist,
                    // so playback continues from the tapped row.
                    adapter.setmOnItemClickListener((view14, position) -> {
                        bottomSheetDialog.dismiss();
                        Utils.LoadingDialog(requireContext());
                        play_position = position;
                        // Looks up the track's details by its list "id". Name, artist, cover and
                        // the id passed to musicPlay all come from data.songinfo in the reply.
                        new RequestNetwork(requireActivity()).startRequestNetwork("GET", "http://m.kuwo.cn/newh5/singles/songinfoandlrc?musicId=" + listmap.get(position).get("id") + "&httpsStatus=1&reqId=969ba290-4b49-11eb-8db2-ebd372233623", "", new RequestNetwork.RequestListener() {
                            @Override
                            public void onResponse(String tag, String string, HashMap<String, Object> map) {
                                try {
                                    HashMap<String, Object> data = new Gson().fromJson(string, new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                                    HashMap<String, Object> songinfo = new Gson().fromJson(new Gson().toJson(data.get("data")), new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                                    HashMap<String, Object> songinfoList = new Gson().fromJson(new Gson().toJson(songinfo.get("songinfo")), new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                                    binding.musicName.setText((CharSequence) songinfoList.get("songName"));
                                    binding.musicArtist.setText((CharSequence) songinfoList.get("artist"));
                                    // Glide loads the cover URL into the card; the value is passed
                                    // as it is from the map.
                                    Glide.with(requireContext()).load(songinfoList.get("pic")).into(binding.musicIcon);
                                    musicPlay(String.valueOf(songinfoList.get("id")));
                                } catch (Exception e) {
                                    // Any parse or cast failure is sent to this listener's own
                                    // error path, so the loading dialog closes and the user sees
                                    // the failure toast.
                                    onErrorResponse(tag, e.getMessage());
                                }
                            }

                            @Override
                            public void onErrorResponse(String tag, String message) {
                                Utils.loadDialog.dismiss();
                                FancyToast.makeText(requireContext(), "获取歌曲失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, true).show();
                            }
                        });
                    });
                    recyclerView.setAdapter(adapter);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                Utils.loadDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the playlist again and fills the card with the track at play_position. With
     * start=true it plays that track at once; with start=false it only arms the play button to
     * load it on the first tap. It is called once on creation (false) and after every completed
     * track (true).
     */
    final void initMusic(String playlistId, boolean start) {
        new RequestNetwork(requireActivity()).startRequestNetwork("GET", "http://nplserver.kuwo.cn/pl.svc?op=getlistinfo&pid=" + playlistId + "&pn=0&rn=1000&encode=utf8&keyset=pl2012&vipver=MUSIC_9.1.1.2_BCS2&newver=1", "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String string, HashMap<String, Object> map) {
                try {
                    HashMap<String, Object> result = new Gson().fromJson(string, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    ArrayList<HashMap<String, Object>> listmap = new Gson().fromJson(new Gson().toJson(result.get("musiclist")), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType());
                    // If play_position has run past the end of musiclist, get throws
                    // IndexOutOfBoundsException and control goes to the outer catch. With 20
                    // tracks, for example, completion of index 19 makes play_position 20, get(20)
                    // throws, and the catch resets to 0 and plays the first track.
                    new RequestNetwork(requireActivity()).startRequestNetwork("GET", "http://m.kuwo.cn/newh5/singles/songinfoandlrc?musicId=" + listmap.get(play_position).get("id") + "&httpsStatus=1&reqId=969ba290-4b49-11eb-8db2-ebd372233623", "", new RequestNetwork.RequestListener() {
                        @Override
                        public void onResponse(String tag, String string, HashMap<String, Object> map) {
                            try {
                                HashMap<String, Object> data = new Gson().fromJson(string, new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                HashMap<String, Object> songinfo = new Gson().fromJson(new Gson().toJson(data.get("data")), new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                HashMap<String, Object> songinfoList = new Gson().fromJson(new Gson().toJson(songinfo.get("songinfo")), new TypeToken<HashMap<String, Object>>() {
                                }.getType());
                                binding.musicName.setText((CharSequence) songinfoList.get("songName"));
                                binding.musicArtist.setText((CharSequence) songinfoList.get("artist"));
                                Glide.with(requireContext()).load(songinfoList.get("pic")).into(binding.musicIcon);
                                // The autoplay path goes straight to musicPlay without the loading
                                // dialog; the dialog dismissed in musicPlay's prepared listener is
                                // then the one left from an earlier step.
                                if (start) {
                                    musicPlay(String.valueOf(songinfoList.get("id")));
                                } else {
                                    // This first-tap listener is temporary. Once musicPlay gets a
                                    // stream URL, it replaces the play button's listener with a
                                    // pause/resume toggle.
                                    binding.musicPlay.setOnClickListener(view -> {
                                        Utils.LoadingDialog(requireContext());
                                        musicPlay(String.valueOf(songinfoList.get("id")));
                                    });
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onErrorResponse(String tag, String message) {

                        }
                    });
                } catch (Exception e) {
                    // Past the end of the playlist: start over from the first track. An empty or
                    // unreadable list at the first track is left alone.
                    if (play_position != 0) {
                        play_position = 0;
                        // Calls itself once with play_position back at 0 and keeps the start flag,
                        // so autoplay continues from the top. Since the retry starts at 0, it
                        // cannot loop again.
                        initMusic("3277034239", start);
                    }
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {

            }
        });
    }

    /**
     * Asks the service for a playable URL for the track and loads it into the shared player. The
     * JSON reply's "url" is the data source. Preparation is asynchronous, so all UI changes for
     * playback wait for the prepared callback.
     */
    final void musicPlay(String musicId) {
        new RequestNetwork(requireActivity()).startRequestNetwork("GET", "http://antiserver.kuwo.cn/anti.s?response=url&rid=MUSIC_" + musicId + "&type=convert_url3&br=128kmp3&from=web&t=1609141904970&httpsStatus=1&reqId=87e511b1-48e1-11eb-adc3-bdfbd8d9306e", "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String string, HashMap<String, Object> map) {
                try {
                    HashMap<String, Object> result = new Gson().fromJson(string, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    // reset() returns the player to its idle state from any state, including
                    // playing or completed. setDataSource is only valid in that state, so without
                    // it a second track would throw.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(String.valueOf(result.get("url")));
                    // prepareAsync returns at once. The listeners set right after still take
                    // effect, because the player delivers its callbacks through the looper of the
                    // thread that created it, and that thread is busy running this method until it
                    // returns.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(mediaPlayer1 -> {
                        Utils.loadDialog.dismiss();
                        mediaPlayer.start();
                        // The card runs its transition to the end state while music plays and back
                        // to the start state on pause or completion.
                        binding.musicBack.transitionToEnd();
                        binding.musicPlayIcon.setImageResource(R.drawable.ic_music_pause);
                        // The seek bar uses milliseconds: the maximum is the track duration and
                        // the progress is getCurrentPosition(). For a 215000 ms track, a thumb at
                        // 107500 seeks to the midpoint.
                        binding.musicSeekbar.setMax(mediaPlayer.getDuration());
                        binding.musicSeekbar.setProgress(0);
                        binding.musicSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // Polling stops while the user drags, so the runnable cannot pull
                                // the thumb back to the playing position.
                                handler.removeCallbacks(runnable);
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Polling is resumed and the player is moved to the released
                                // position in milliseconds.
                                handler.post(runnable);
                                mediaPlayer.seekTo(seekBar.getProgress());
                            }
                        });
                        // Starts the 300 ms progress loop once the new track begins.
                        handler.post(runnable);
                    });
                    // On completion the card is reset and polling stops. Then the index advances
                    // and initMusic is called with start=true, which loads and plays the next
                    // track or wraps to the first.
                    mediaPlayer.setOnCompletionListener(mediaPlayer1 -> {
                        binding.musicBack.transitionToStart();
                        handler.removeCallbacks(runnable);
                        binding.musicSeekbar.setProgress(0);
                        binding.musicPlayIcon.setImageResource(R.drawable.ic_music_play);
                        play_position++;
                        initMusic("3277034239", true);
                    });
                    // Replaces any earlier listener on the play button, including the first-tap
                    // loader set by initMusic. From here the button toggles between pause and
                    // resume on the prepared player, and the progress loop is started or stopped
                    // with it.
                    binding.musicPlay.setOnClickListener(view -> {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            handler.post(runnable);
                            binding.musicBack.transitionToEnd();
                            binding.musicPlayIcon.setImageResource(R.drawable.ic_music_pause);
                        } else {
                            mediaPlayer.pause();
                            binding.musicBack.transitionToStart();
                            binding.musicPlayIcon.setImageResource(R.drawable.ic_music_play);
                            handler.removeCallbacks(runnable);
                        }
                    });
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
            }
        });
    }

    /**
     * Fetches the horoscope page as HTML and fills the card from pieces that Utils.JieQu cuts out
     * between fixed markers: image src, title, subtitle and meta description. Any failure,
     * including a layout change on the page, is swallowed and leaves the card as it was.
     */
    final void horoscope(String url) {
        new RequestNetwork(requireActivity()).startRequestNetwork("GET", url, "", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String string, HashMap<String, Object> map) {
                try {
                    // Set before the views change, so the new text sizes and the image animate
                    // their bounds within the root.
                    TransitionManager.beginDelayedTransition(binding.getRoot(), new ChangeBounds());
                    // The image src in the page is site-relative, so the site's origin is put in
                    // front of it. thumbnail(0.1f) shows a tenth-size image first, and IMMEDIATE
                    // priority puts this request ahead of other Glide loads.
                    Glide.with(requireContext()).load("https://m.xzw.com" + Utils.JieQu(requireContext(), string, "<em><img src=\"", "\"")).thumbnail(0.1f).fitCenter().priority(Priority.IMMEDIATE).into(binding.horoscopeImage);
                    binding.horoscopeTitle.setText(Utils.JieQu(requireContext(), string, "</em><h2>", "<i></i></h2>"));
                    binding.horoscopeText.setText(Utils.JieQu(requireContext(), string, "<h3><i></i>", "<i></i></h3>"));
                    binding.horoscopeContent.setText(Utils.JieQu(requireContext(), string, "<meta name=\"description\" content=\"", "\""));
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onErrorResponse(String tag, String message) {
            }
        });
    }

    /**
     * Builds the same static sheet as the zclb click handler; being public, it can be called from
     * outside the fragment.
     */
    public void zclb() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
        View view = getLayoutInflater().inflate(R.layout.dialog_zclb, null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
        bottomSheetDialog.show();
        ImmersionBar.with(requireActivity(), bottomSheetDialog).autoDarkModeEnable(true).navigationBarColor(R.color.backgroundColor).navigationBarDarkIcon(true).init();
    }

    private HashMap<String, Object> map = new HashMap<>();
    private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    /**
     * Created with the no-arg constructor, so it is bound to the looper of the thread that builds
     * the fragment, which is the UI thread. The runnable below therefore runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Once posted, it reschedules itself every 300 ms until removeCallbacks is called on pause,
     * drag start, completion or onDestroy. It reads the player position only while playing, so a
     * paused player leaves the thumb where it is.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //在此可以处理更新进度条的逻辑
            if (mediaPlayer.isPlaying()) {
                binding.musicSeekbar.setProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, 300);  // 每隔300毫秒执行一次
        }
    };

    /**
     * Turns the segment entries of an m3u8 playlist into absolute URLs. Entries starting with
     * "http" (which also covers "https") are kept as they are. Any other entry is joined to the
     * playlist's directory, and its path is then rebuilt with repeated segments removed. An entry
     * whose joined URL is malformed is left out of the returned list.
     */
    public static class VodTsUrlConverter implements IVodTsUrlConverter {
        @Override
        public List<String> convert(String m3u8Url, List<String> tsList) {
            // Keeps everything up to and including the last '/'. For "<origin>/a/b/index.m3u8"
            // this gives "<origin>/a/b/".
            String basePath = m3u8Url.substring(0, m3u8Url.lastIndexOf("/") + 1);
            List<String> newTsList = new ArrayList<>();
            for (String s : tsList) {
                if (s.startsWith("http")) {
                    newTsList.add(s);
                } else {
                    String newUrl = basePath + s;
                    try {
                        URL url = new URL(newUrl);
                        String host = url.getAuthority();
                        // Scheme plus host and port, cut right after their first occurrence in
                        // the joined URL; the remainder is split on '/' below.
                        String hostUrl = newUrl.substring(0, newUrl.indexOf(host, 0) + host.length());
                        // Splitting the path on '/' gives an empty first piece and empty pieces
                        // for doubled slashes. The loop skips all of them.
                        String[] split = newUrl.substring(hostUrl.length()).split("/");
                        StringBuilder builder = new StringBuilder(hostUrl);
                        for (String s1 : split) {
                            // A path segment is appended only if no segment already kept has the
                            // same text. For example, base "<origin>/a/b/" and entry "b/seg1.ts"
                            // join to "/a/b/b/seg1.ts"; the loop keeps a, b and seg1.ts and skips
                            // the second b, giving "<origin>/a/b/seg1.ts". A leading "/" in the
                            // entry only creates an empty piece, which is skipped.
                            if (!TextUtils.isEmpty(s1) && !Arrays.asList(builder.substring(hostUrl.length()).split("/")).contains(s1)) {
                                builder.append("/").append(s1);
                            }
                        }
                        newTsList.add(builder.toString());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return newTsList;
        }
    }

    /**
     * Same rebuild as VodTsUrlConverter, applied to the single variant URL chosen from a master
     * playlist. An "http"-prefixed URL is returned unchanged, and a relative one is joined to the
     * playlist directory with repeated path segments removed.
     */
    public static class BandWidthUrlConverter implements IBandWidthUrlConverter {
        @Override
        public String convert(String m3u8Url, String bandWidthUrl) {
            String basePath = m3u8Url.substring(0, m3u8Url.lastIndexOf("/") + 1);
            if (bandWidthUrl.startsWith("http")) {
                return bandWidthUrl;
            } else {
                String newUrl = basePath + bandWidthUrl;
                try {
                    URL url = new URL(newUrl);
                    String host = url.getAuthority();
                    // Cuts at the first occurrence of the authority in the joined URL, so the
                    // result is the scheme plus host and port, and everything after it is treated
                    // as the path.
                    String hostUrl = newUrl.substring(0, newUrl.indexOf(host, 0) + host.length());
                    String[] split = newUrl.substring(hostUrl.length()).split("/");
                    StringBuilder builder = new StringBuilder(hostUrl);
                    for (String s1 : split) {
                        if (!TextUtils.isEmpty(s1) && !Arrays.asList(builder.substring(hostUrl.length()).split("/")).contains(s1)) {
                            builder.append("/").append(s1);
                        }
                    }
                    return builder.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Reached only when the joined URL is malformed. Unlike the segment converter,
                // which drops such entries, this returns the plainly joined URL.
                return newUrl;
            }

        }
    }
}
