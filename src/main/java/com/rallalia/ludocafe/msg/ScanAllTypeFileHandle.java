/*
 * Answers a Unity request to list files of a given kind on the device. handleMsg reads scanType,
 * and only the MUSIC code triggers a scan. Any other value still gets a reply, with an empty infos
 * array. scanAllMusic queries the external audio media store for music rows whose path ends in one
 * of four extensions and turns each row into a MusicFileInfo. The scan and the UnitySendMessage
 * call both run on the thread that calls handleMsg.
 */
package com.rallalia.ludocafe.msg;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.bean.MusicFileInfo;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.ScanFileType;
import com.rallalia.ludocafe.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

public class ScanAllTypeFileHandle implements IMsgHandler {
    @Override
    public void reset() {
    }

    @Override
    public void handleMsg(MsgType msgType, String paramData) {
        JSONObject calling = new JSONObject();
        JSONObject dataJson = JSONObject.parseObject(paramData);
        // A missing scanType reads as 0 through getIntValue.
        int scanType = dataJson.getIntValue("scanType");
        JSONArray infos = new JSONArray();
        if (scanType == ScanFileType.MUSIC.getCode()) {
            infos = scanAllMusic();
        }
        JSONObject data = new JSONObject();
        // The reply has the shape {"data":{"infos":[...]},"returnFunStr":...}, and fastjson
        // serializes each MusicFileInfo through its getters.
        data.put("infos", infos);
        calling.put("data", data);
        calling.put("returnFunStr", JavaBridge.getReturnMsgType(MsgType.SCAN_ALL_TYPE_FILE));

        String msg = calling.toJSONString();
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, msg);
    }

    private JSONArray scanAllMusic() {
        JSONArray pathInfos = new JSONArray();
        // Only these four columns are fetched, and the loop looks each one up by name.
        String[] projection = {
                MediaStore.Audio.Media.TITLE, // 歌曲名称
                MediaStore.Audio.Media.DATA, // 歌曲的路径
                MediaStore.Audio.Media.ARTIST, // 歌曲的歌手名
                MediaStore.Audio.Media.DURATION  // 歌曲的时长
        };

        // 查询媒体数据库
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A row must be flagged as music and have a path ending in .mp3, .wav, .aac or .m4a.
            // For example, /x/song.m4a passes and /x/song.flac does not. SQLite's LIKE ignores
            // ASCII case by default, so .MP3 also matches.
            String selection = MediaStore.Audio.Media.IS_MUSIC + "!=0" +
                    " AND (" +
                    MediaStore.Audio.Media.DATA + " LIKE '%.mp3'" +
                    " OR " +
                    MediaStore.Audio.Media.DATA + " LIKE '%.wav'" +
                    " OR " +
                    MediaStore.Audio.Media.DATA + " LIKE '%.aac'" +
                    " OR " +
                    MediaStore.Audio.Media.DATA + " LIKE '%.m4a'" +
                    ")";
            // A null cursor leaves the list empty.
            cursor = MainActivity.getInstance().getContentResolver().query(uri, projection, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 获取歌曲名称
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

                    // 获取歌曲路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    // 获取歌曲歌手名
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                    // 获取歌曲时长
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    // DURATION is stored by the media store in milliseconds and is copied through
                    // unchanged.
                    MusicFileInfo file = new MusicFileInfo();
                    file.setTitle(title);
                    file.setFilePath(path);
                    file.setArtist(artist);
                    file.setDuration(duration);
                    pathInfos.add(file);
                }
            }
        } catch (Exception e) {
            // A failure during the query or the read is only logged, and any rows collected before
            // it are still returned.
            LogUtil.error(e.getMessage());
        } finally {
            // The cursor is closed in finally so that it is released even after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return pathInfos;
    }
}
