/*
 * Reads the channel and starter flag from the channel info JSON once and caches them in a static
 * field, guarded by the class lock.
 */
package com.belribex.pins;

import android.content.Context;

import com.belribex.commons.entity.PackerInfo;

import org.json.JSONObject;

public final class PackerInfoLoader {
  private static PackerInfo packerInfo;

  public synchronized static PackerInfo getPackerInfo(Context context) {
    if (packerInfo == null) {
      String info = ApkInfo.SourcePathFinder.getChannelInfo(context);
      try {
        JSONObject jsonObject = new JSONObject(info);
        PackerInfo packerInfoTemp = new PackerInfo();
        packerInfoTemp.setChannel(jsonObject.getString("channel"));
        packerInfoTemp.setStarter(jsonObject.getBoolean("is_starter"));
        packerInfo = packerInfoTemp;
      } catch (Exception e) {
      }
    }
    // Missing or malformed JSON leaves the field null, so a default is built and cached; later
    // calls return it without retrying.
    if (packerInfo == null) {
      packerInfo = new PackerInfo();
      packerInfo.setChannel("samplevendor");
      packerInfo.setStarter(false);
    }
    return packerInfo;
  }
}
