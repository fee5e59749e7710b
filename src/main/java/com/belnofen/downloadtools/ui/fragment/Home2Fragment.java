/*
 * Shows a home screen of shortcut buttons from the fragment_home2 layout, with every click handler
 * bound in initView. One button posts the string "download" on the default EventBus so that a
 * subscriber elsewhere can react, and another asks the host activity to check for updates. Three
 * buttons read RemoteConfig.config to open a help page in the in-app browser, share text, or open
 * a group card link. The remaining buttons start tool activities with a plain explicit intent.
 */
package com.belnofen.downloadtools.ui.fragment;

import android.content.Intent;
import android.net.Uri;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.AppActivity;
import com.belnofen.downloadtools.app.AppFragment;
import com.belnofen.downloadtools.app.RemoteConfig;
import com.ralverel.tools.BrowerActivity;
import com.belnofen.downloadtools.ui.activity.ExtractAudioActivity;
import com.belnofen.downloadtools.ui.activity.GifSplitActivity;
import com.belnofen.downloadtools.ui.activity.PictureNineActivity;
import com.belnofen.downloadtools.utils.video.Video2GifActivity;
import com.belnofen.downloadtools.utils.video.VideoCompressActivity;
import com.belnofen.downloadtools.utils.video.VideoMd5Activity;

import org.greenrobot.eventbus.EventBus;

public class Home2Fragment extends AppFragment<AppActivity> {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_home2;
    }

    @Override
    public void initView() {
        //查看下载的
        findViewById(R.id.xzgl).setOnClickListener(v -> EventBus.getDefault().post("download"));
        // The host activity does the update check; this fragment only supplies the flag and the
        // URL taken from RemoteConfig.
        findViewById(R.id.yygx).setOnClickListener(v -> {
            getAttachActivity().checkUpdate(true, RemoteConfig.updateUrl());
        });
        //使用帮助
        findViewById(R.id.use).setOnClickListener(v -> {
            // The help, share and group buttons all read RemoteConfig.config, so until it is set a
            // tap on them does nothing.
            if (RemoteConfig.config == null) return;
            Intent intent = new Intent(getActivity(), BrowerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", RemoteConfig.config.getHelp());
            // If startActivity throws, for example when the activity cannot be resolved, the empty
            // catch drops the error and the tap has no visible effect.
            try {
                getActivity().startActivity(intent);
            } catch (Exception e) {
            }
        });
        //分享
        findViewById(R.id.share).setOnClickListener(v -> {
            if (RemoteConfig.config == null) return;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, RemoteConfig.config.getShareText());
            // Wrapping the intent in createChooser makes the system offer its picker of share
            // targets instead of sending straight to a default app.
            getActivity().startActivity(Intent.createChooser(shareIntent, "请选择一个方式来分享"));
        });
        //使用帮助2
        findViewById(R.id.use2).setOnClickListener(v -> {
            if (RemoteConfig.config == null) return;
            // This handler does the same as the use button: it opens the same help URL in the same
            // way.
            Intent intent = new Intent(getActivity(), BrowerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", RemoteConfig.config.getHelp());
            try {
                getActivity().startActivity(intent);
            } catch (Exception e) {
            }
        });
        //加入QQ群
        findViewById(R.id.qqqun).setOnClickListener(v -> {
            if (RemoteConfig.config == null) return;
            String keyData = RemoteConfig.config.getQq();
            Intent intent = new Intent();
            // The configured value is put into the URI as it is. If no installed app accepts this
            // URI, startActivity throws and the catch below ignores it.
            intent.setData(Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + keyData + "&card_type=group&source=qrcode"));
            try {
                getActivity().startActivity(intent);
            } catch (Exception e) {
            }
        });
        //音频提取
        findViewById(R.id.sptqyp).setOnClickListener(v -> startActivity(new Intent(requireContext(), ExtractAudioActivity.class)));
        //gif分解
        findViewById(R.id.giffj).setOnClickListener(v -> startActivity(new Intent(requireContext(), GifSplitActivity.class)));
        //九宫格切图
        findViewById(R.id.jggqt).setOnClickListener(v -> startActivity(new Intent(requireContext(), PictureNineActivity.class)));
        //视频压缩
        findViewById(R.id.spys).setOnClickListener(v -> startActivity(new Intent(requireContext(), VideoCompressActivity.class)));
        //视频转GIF
        findViewById(R.id.sp2gif).setOnClickListener(v -> startActivity(new Intent(requireContext(), Video2GifActivity.class)));
        //视频防重复
        findViewById(R.id.spfcf).setOnClickListener(v -> startActivity(new Intent(requireContext(), VideoMd5Activity.class)));
    }

    /**
     * Nothing loads here, because initView sets up all the behaviour.
     */
    @Override
    public void initData() {

    }
}
