/*
 * Base activity for chat screens that switches where voice messages play and encrypts or decrypts
 * message text. onCreate fetches the audio and input services, and onStart requests microphone and
 * camera permission; on grant the recording service starts. onResume reads the speaker preference
 * and registers wired and Bluetooth headset receivers, which onPause unregisters. Headset events
 * and SoundPlayer callbacks lead into setVoiceOutOn, which changes the audio mode and reports to
 * the subclass through onVoiceModeChanged. Both encryption and decryption derive key bytes from
 * two ids and a timestamp, split them in halves and run the stream cipher over the srcUri field of
 * text messages.
 */
package com.drateria.locationmanager.chat.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.jni.crypto.NativeCipher;
import com.drateria.jni.crypto.StreamCipherHelper;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.audio.AudioRecorder;
import com.drateria.locationmanager.chat.audio.SoundPlayer;
import com.drateria.locationmanager.chat.audio.UnicodeConverter;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.service.RecordService;
import com.drateria.locationmanager.util.PermissionUtil;
import com.drateria.locationmanager.util.RequestCodeDenied;
import com.drateria.locationmanager.util.RequestCodeGranted;

import java.util.List;

import org.json.JSONObject;

/**
 * Activity基类
 */
public abstract class WhereBaseChattingActivity extends WhereBaseActivity implements SoundPlayer.PlayerListener {
    private static final int DISTANCE_MODE_CHANGE_VOICE = 3;

    /**
     * 音频服务管理
     */
    private AudioManager mAudioManager = null;

    /**
     * Set true by the start callbacks and false by the completion callbacks; it is not read
     * anywhere in this class.
     */
    protected boolean isVoicePlayer = false;// 语音消息是否正在播放

    private float old_proximiny = -1.0F;

    /**
     * Guard flags so a receiver is registered at most once and unregisterReceiver is only called
     * on a registered receiver, which Android would otherwise reject with an
     * IllegalArgumentException.
     */
    private boolean isRegisterHeadsetPlugReceiver;
    private boolean isRegisterBlueHeadsetPlugReceiver;
    private HeadsetPlugReceiver headsetPlugReceiver;
    private BlueHeadsetPlugReceiver broadStateChangeReceiver;
    protected InputMethodManager inputMethodManager;
    /**
     * Stored speaker preference, reloaded on each onResume; true means play through the
     * loudspeaker when no wired headset is plugged in.
     */
    protected boolean voiceModeOut;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setVoiceOutOn depends on this service; if it is called before onCreate the field is
        // still null, so it only logs an error and skips the mode change.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Marked for the grant result of request code 110, the same code onStart passes with the
     * microphone and camera permissions. It touches the AudioRecorder singleton and starts
     * RecordService, passing the current uid as the "uid" extra.
     */
    @RequestCodeGranted(requestCode = 110)
    private void initMediaRecorder() {
        AudioRecorder.getInstance();
        Logger.debug("TAG", "WherBaseChattingActivity.initMediaRecorder: permissionGranted");
        Intent intent = new Intent(WhereBaseChattingActivity.this, RecordService.class);
        intent.putExtra("uid", currentUid);
        startService(intent);
    }

    /**
     * Handler for a denial of request 110: nothing is started, and the user only gets a short
     * toast built from two string resources.
     */
    @RequestCodeDenied(requestCode = 110)
    private void denyPermission() {
        Logger.debug("TAG", "WherBaseChattingActivity.denyPermission: ");
        showToastShort(getString(R.string.permission_about_chat) + getString(R.string.any_permission_denied));
    }

    // 监听耳机开启或拔除状态
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying a "state" extra change the routing, so an intent without it
            // leaves the audio mode alone.
            if (intent.hasExtra("state")) {
                // 0 拔出 1 插入
                @SuppressWarnings("all")
                int state = intent.getIntExtra("state", 0);
                Logger.debug("TAG", "HeadsetPlugReceiver.onReceive: state=" + state);
                // Unplugged (state 0) falls back to the stored speaker preference; any other state
                // turns the speakerphone off so sound stays in the headset.
                if (state == 0) {//耳机拔出，声音外放
                    setVoiceOutOn(voiceModeOut);
                } else {
                    setVoiceOutOn(false);
                }
                // Restarting a clip that is already playing lets it continue on the newly chosen
                // output.
                if (SoundPlayer.getInstance().isPlaying()) {
                    SoundPlayer.getInstance().restart();
                }
            }
        }
    }

    public class BlueHeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connect and disconnect events only show a toast and restart current playback; the
            // speaker mode is not changed here.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Toast.makeText(context, R.string.bluetooth_connectivity, Toast.LENGTH_LONG).show();
                if (SoundPlayer.getInstance().isPlaying()) {
                    SoundPlayer.getInstance().restart();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Toast.makeText(context, R.string.bluetooth_has_been_disconnected, Toast.LENGTH_LONG).show();
                if (SoundPlayer.getInstance().isPlaying()) {
                    SoundPlayer.getInstance().restart();
                }
            }
        }
    }

    // 耳机拔插广播接收
    private void registerHeadsetPlugReceiver() {
        if (!isRegisterHeadsetPlugReceiver) {
            if (headsetPlugReceiver == null) {
                headsetPlugReceiver = new HeadsetPlugReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            registerReceiver(headsetPlugReceiver, intentFilter);
            isRegisterHeadsetPlugReceiver = true;
        }
    }

    private void unregisterHeadsetPlugReceiver() {
        if (isRegisterHeadsetPlugReceiver) {
            unregisterReceiver(headsetPlugReceiver);
            isRegisterHeadsetPlugReceiver = false;
        }
    }

    /**
     * The same receiver is registered twice, once for each ACL action, so it hears both connect
     * and disconnect.
     */
    private void registerBlueHeadsetPlugReceiver() {
        if (!isRegisterBlueHeadsetPlugReceiver) {
            if (broadStateChangeReceiver == null) {
                broadStateChangeReceiver = new BlueHeadsetPlugReceiver();
            }
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            IntentFilter intentFilter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(broadStateChangeReceiver, intentFilter);
            registerReceiver(broadStateChangeReceiver, intentFilter1);
            isRegisterBlueHeadsetPlugReceiver = true;
        }
    }

    private void unRegisterBlueHeadsetPlugReceiver() {
        if (isRegisterBlueHeadsetPlugReceiver) {
            // A single unregisterReceiver call removes every filter registered for this receiver,
            // so both ACL registrations go away together.
            unregisterReceiver(broadStateChangeReceiver);
            isRegisterBlueHeadsetPlugReceiver = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //动态申请权限
        PermissionUtil.requestPermissions4(this, 110, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA});

    }

    @Override
    protected void onResume() {
        // Runs before voiceModeOut is reread below, so any rerouting here uses the value read on
        // the previous resume, or false on the first resume.
        onSpeakerCompletion();

        // Reads the stored boolean under this key; the value feeds every later
        // setVoiceOutOn(voiceModeOut) call until the next resume.
        voiceModeOut = getVoiceBoolean("newMessage_play_mode_speakre");

        registerHeadsetPlugReceiver();
        registerBlueHeadsetPlugReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        closeKeyboard();
        // Unregistering on pause mirrors registration in onResume, so headset events are only
        // handled while the screen is in the foreground.
        unregisterHeadsetPlugReceiver();
        unRegisterBlueHeadsetPlugReceiver();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops recording and frees a playing clip whenever the screen leaves view, so no audio
        // continues in the background.
        RecordService.disableRecording();
        closeKeyboard();
        if (SoundPlayer.getInstance().isPlaying()) {
            SoundPlayer.getInstance().release();
        }
        super.onStop();
        // Clears the shared server host on every stop, after the superclass has finished its own
        // stop work.
        AppConfig.serverHost = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by setVoiceOutOn after each successful change: the first argument is whether
     * SoundPlayer is playing right now, the second the new speaker setting.
     */
    protected abstract void onVoiceModeChanged(boolean oldMode, boolean newMode);


    /**
     * 解密消息结构，设置好好友头像地址
     *
     * @param msgList
     * @param avatar
     */
    @Deprecated
    public void decryptChattingMessages(List<ChattingMessageInfo> msgList, String avatar) {
        // Changes each message in place. A failed key hash skips that message, and a parse or
        // decrypt failure leaves its body as it was. Incoming ("IN") messages hash friendUid
        // before fromId; all others hash fromId before friendUid.
        if (!isNull(msgList)) {
            for (int i = 0; i < msgList.size(); i++) {
                ChattingMessageInfo msgInfo = msgList.get(i);
                if (!isNull(avatar)) {
                    msgInfo.setFromAvatar(avatar);
                }
                byte[] byts = null;
                try {
                    if ("IN".equals(msgInfo.getFlag())) {
                        byts = StreamCipherHelper.getInstance().computeHash(msgInfo.getFriendUid(), msgInfo.getTimestamp(), msgInfo.getFromId());
                    } else {
                        byts = StreamCipherHelper.getInstance().computeHash(msgInfo.getFromId(), msgInfo.getTimestamp(), msgInfo.getFriendUid());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // The hash result is split into two arrays that serve as the two key inputs of
                // decryptString.
                byte[] first = NativeCipher.getInstance().firstHalf(byts);
                byte[] second = NativeCipher.getInstance().secondHalf(byts);

                // Only "txt" and "txtf" messages are decrypted; other types keep their body
                // unchanged, even though a key was computed.
                if ("txt".equals(msgInfo.getMsgType()) || "txtf".equals(msgInfo.getMsgType())) {

                    try {
                        JSONObject jsonObject = new JSONObject(msgInfo.getMsgBody());
                        Msg msg = GsonHelper.getInstance().fromJson(jsonObject.toString(), Msg.class);
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptChattingMessages: 解密前msg=" + msg);
                        // The reverse of ecryptString: the Unicode-escaped srcUri is decoded
                        // first, then decrypted, and the Msg is serialized back into the body.
                        msg.setSrcUri(StreamCipherHelper.getInstance().decryptString(first, second,
                                UnicodeConverter.getInstance().decodeUnicode(msg.getSrcUri())));
                        msgInfo.setMsgBody(GsonHelper.getInstance().toJson(msg));
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptChattingMessages: 解密后msg=" + msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptChattingMessages: e=" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Generic form of the two deprecated methods, working on any BaseMessageInfo subtype and
     * changing each element in place.
     */
    public void decryptMessages(List<? extends BaseMessageInfo> msgList, String avatar) {
        if (!isNull(msgList)) {
            for (int i = 0; i < msgList.size(); i++) {
                BaseMessageInfo msgInfo = msgList.get(i);
                if (!isNull(avatar))
                    msgInfo.setFromAvatar(avatar);
                byte[] byts = null;
                try {
                    // Key order depends on direction only when toId has 7 characters. For example,
                    // an "IN" message to a 7-character id hashes (toId, timestamp, fromId); every
                    // other case, including a group id of another length, hashes (fromId,
                    // timestamp, toId).
                    if (msgInfo.getToId().length() == 7) {
                        if ("IN".equals(msgInfo.getFlag())) {
                            byts = StreamCipherHelper.getInstance().computeHash(msgInfo.getToId(), msgInfo.getTimestamp(), msgInfo.getFromId());
                        } else {
                            byts = StreamCipherHelper.getInstance().computeHash(msgInfo.getFromId(), msgInfo.getTimestamp(), msgInfo.getToId());
                        }
                    } else {
                        byts = StreamCipherHelper.getInstance().computeHash(msgInfo.getFromId(), msgInfo.getTimestamp(), msgInfo.getToId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                byte[] first = NativeCipher.getInstance().firstHalf(byts);
                byte[] second = NativeCipher.getInstance().secondHalf(byts);

                if ("txt".equals(msgInfo.getMsgType()) || "txtf".equals(msgInfo.getMsgType())) {

                    try {
                        JSONObject jsonObject = new JSONObject(msgInfo.getMsgBody());
                        Msg msg = GsonHelper.getInstance().fromJson(jsonObject.toString(), Msg.class);
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptChattingMessages: 解密前msg=" + msg);
                        msg.setSrcUri(StreamCipherHelper.getInstance().decryptString(first, second,
                                UnicodeConverter.getInstance().decodeUnicode(msg.getSrcUri())));
                        msgInfo.setMsgBody(GsonHelper.getInstance().toJson(msg));
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptChattingMessages: 解密后msg=" + msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptGrpChattingMessages: e=" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 解密群消息结构
     *
     * @param msgList
     */
    @Deprecated
    public void decryptGrpChattingMessages(List<GroupMessageInfo> msgList) {
        if (!isNull(msgList)) {
            for (int i = 0; i < msgList.size(); i++) {
                GroupMessageInfo msgInfo = msgList.get(i);
                byte[] byts = null;
                try {
                    byts = StreamCipherHelper.getInstance().computeHash(msgInfo.getFromId(), msgInfo.getTimestamp(), msgInfo.getToId());
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                byte[] first = NativeCipher.getInstance().firstHalf(byts);
                byte[] second = NativeCipher.getInstance().secondHalf(byts);

                if ("txt".equals(msgInfo.getMsgType()) || "txtf".equals(msgInfo.getMsgType())) {

                    try {
                        JSONObject jsonObject = new JSONObject(msgInfo.getMsgBody());
                        Msg msg = GsonHelper.getInstance().fromJson(jsonObject.toString(), Msg.class);
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptChattingMessages: 解密前msg=" + msg);
                        msg.setSrcUri(StreamCipherHelper.getInstance().decryptString(first, second,
                                UnicodeConverter.getInstance().decodeUnicode(msg.getSrcUri())));
                        msgInfo.setMsgBody(GsonHelper.getInstance().toJson(msg));
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptChattingMessages: 解密后msg=" + msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("TAG", "WherBaseChattingActivity.decryptGrpChattingMessages: e=" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 加密字符串
     *
     * @param msg
     */
    protected String ecryptString(final String msg, String time, String uid) {

        byte[] byts = null;
        try {
            byts = StreamCipherHelper.getInstance().computeHash(getString("uid"), time, uid);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] first = NativeCipher.getInstance().firstHalf(byts);
        byte[] second = NativeCipher.getInstance().secondHalf(byts);
        String source = null;
        StreamCipherHelper.getInstance().encryptString(first, second, msg);
        source = StreamCipherHelper.getInstance().encryptString(first, second, msg);

        // The cipher output is Unicode-escaped so it can be stored in the JSON body; decryption
        // undoes this with decodeUnicode before decrypting.
        return UnicodeConverter.getInstance().encodeUnicode(source);
    }

    /**
     * 为Dialog设置图标.
     *
     * @param img
     * @param distance
     */
    protected void setDialogImage(ImageView img, Double distance) {
        if (distance <= 600) {
            img.setImageResource(R.drawable.record_animate_01);
        } else if (distance > 600 && distance <= 1000) {
            img.setImageResource(R.drawable.record_animate_02);
        } else if (distance > 1000 && distance <= 1400) {
            img.setImageResource(R.drawable.record_animate_03);
        } else if (distance > 1400 && distance <= 1800) {
            img.setImageResource(R.drawable.record_animate_04);
        } else if (distance > 1800 && distance <= 2200) {
            img.setImageResource(R.drawable.record_animate_05);
        } else if (distance > 2200 && distance <= 2600) {
            img.setImageResource(R.drawable.record_animate_06);
        } else if (distance > 2600 && distance <= 3200) {
            img.setImageResource(R.drawable.record_animate_07);
        } else if (distance > 3200 && distance <= 3600) {
            img.setImageResource(R.drawable.record_animate_08);
        } else if (distance > 3600 && distance <= 4000) {
            img.setImageResource(R.drawable.record_animate_09);
        } else if (distance > 4000 && distance <= 4400) {
            img.setImageResource(R.drawable.record_animate_10);
        } else if (distance > 4400 && distance <= 4800) {
            img.setImageResource(R.drawable.record_animate_11);
        } else if (distance > 4800 && distance <= 5200) {
            img.setImageResource(R.drawable.record_animate_12);
        } else if (distance > 5200 && distance <= 5600) {
            img.setImageResource(R.drawable.record_animate_13);
        } else if (distance > 5600) {
            img.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * 播放语音.
     */
    @Deprecated
    protected void voicePlay() {
        isVoicePlayer = true;
        // The output is rerouted only while SoundPlayer reports seeking; otherwise only the flag
        // changes.
        if (SoundPlayer.getInstance().isSeeking()) {
            setVoiceOutOn(voiceModeOut);
        }
    }

    /**
     * SoundPlayer.PlayerListener callback; it has the same body as the deprecated voicePlay.
     */
    @Override
    public void onSpeakerStart() {
        isVoicePlayer = true;
        if (SoundPlayer.getInstance().isSeeking()) {
            setVoiceOutOn(voiceModeOut);
        }
    }

    /**
     * 语音播放完成.
     */
    @Deprecated
    protected void voiceCompletion() {
        isVoicePlayer = false;
        if (SoundPlayer.getInstance().isSeeking()) {
            setVoiceOutOn(voiceModeOut);
        }
    }

    /**
     * Also called directly from onResume to reset the playing flag when the screen returns.
     */
    @Override
    public void onSpeakerCompletion() {
        isVoicePlayer = false;
        if (SoundPlayer.getInstance().isSeeking()) {
            setVoiceOutOn(voiceModeOut);
        }
    }

    /**
     * 打开扬声器或者耳机
     */
    protected void setVoiceOutOn(boolean outOn) {
        Logger.debug("TAG", "WherBaseChattingActivity.setVoiceOutOn: startChange, 是否打开扬声器=" + outOn);
        if (isNull(mAudioManager)) {
            Logger.error("TAG", "WherBaseChattingActivity.setVoiceOutOn: mAudioManager==null!");
        } else {
            mAudioManager.setSpeakerphoneOn(outOn);
            if (outOn) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                //将音频输出路由到特定设备
                mAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, -1);
                //设置音量控制音频流。这是用于确定要用于音量控制哪个流。如果未设置，则将在调用关系使用当前活动流，或如果非活动流在播放时，音乐流。
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            } else {
                // Earpiece mode uses MODE_IN_COMMUNICATION from API 21 (Lollipop) on and
                // MODE_IN_CALL on older versions.
                mAudioManager.setMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL);
            }
            Logger.debug("TAG", "WherBaseChattingActivity.setVoiceOutOn: isPlaying?=" + SoundPlayer.getInstance().isPlaying() + ", outOn?=" + outOn);
            // Reported after every change to the audio manager, even when the value is the same as
            // before.
            onVoiceModeChanged(SoundPlayer.getInstance().isPlaying(), outOn);
        }
    }

    /**
     * 使用扬声器
     */
    @Deprecated
    protected void setSpeakerMode() {
        mAudioManager.setSpeakerphoneOn(true);//打开关闭扬声器 true：打开扬声器，false：关闭扬声器
        mAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, -1);//将音频输出路由到特定设备
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);//设置音量控制音频流。这是用于确定要用于音量控制哪个流。如果未设置，则将在调用关系使用当前活动流，或如果非活动流在播放时，音乐流。
        // The mode is set to MODE_IN_CALL and then immediately to MODE_NORMAL, so the method
        // always leaves the audio mode normal.
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);

    }

    /**
     * 使用听筒
     */
    @Deprecated
    protected void setHeadphoneMode() {
        // Does the same as setVoiceOutOn(false) on API 21 and above, but without the null check or
        // the subclass callback.
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

}
