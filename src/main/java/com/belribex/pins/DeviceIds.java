package com.belribex.pins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * Device IDs utils.
 */
public class DeviceIds {

    /**
     * Tag for logging.
     */
    private static final String TAG = "";

    private DeviceIds() {
    }

    /**
     * Get device id.
     *
     * @param context
     *            Context
     * @return Device id string, return empty if not found.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (!hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }

        try {
            String deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            Log.e(TAG, "TelephonyManager exception: " + e);
        }
        return "";
    }

    /**
     * Get all device id.
     *
     * @param context
     *            Context
     * @return Device id string collection, return empty if not found.
     */
    @SuppressLint({ "HardwareIds", "MissingPermission" })
    public static String[] getAllDeviceIds(Context context) {
        if (!hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return new String[0];
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return new String[0];
        }

        try {
            LinkedHashSet<String> deviceIds = new LinkedHashSet<>();
            if (Build.VERSION.SDK_INT >= 26) {
                String deviceId = tm.getImei();
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getImei(0);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getImei(1);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getImei(2);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getMeid();
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getMeid(0);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getMeid(1);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getMeid(2);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
            } else if (Build.VERSION.SDK_INT >= 23) { // Android 6.0 (M)
                // get device id from TelephonyManager#getDeviceId
                String deviceId = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getDeviceId(0);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getDeviceId(1);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = tm.getDeviceId(2);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
            } else if (Build.VERSION.SDK_INT >= 21) { // Android 5.0 (L)
                // get device id from TelephonyManager#getDeviceId
                String deviceId = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }

                // TelephonyManager#getDeviceId(int)
                deviceId = getDeviceIdAt(tm, 0);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = getDeviceIdAt(tm, 1);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
                deviceId = getDeviceIdAt(tm, 2);
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
            } else {
                String deviceId = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
            }

            Object[] eidsObj = deviceIds.toArray();
            String[] eidsStr = new String[eidsObj.length];
            for (int j = 0; j < eidsObj.length; j++) {
                eidsStr[j] = (String) eidsObj[j];
            }
            return eidsStr;
        } catch (Exception e) {
            Log.e(TAG, "TelephonyManager exception: " + e);
        }
        return new String[0];
    }

    /**
     * Get android id.
     *
     * @param context
     *            Context
     * @return Android id string, return empty if not found.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (ANDROID_ID != null && !ANDROID_ID.equals("") && !ANDROID_ID.equals("")) {
            return ANDROID_ID;
        }
        return "";
    }

    /**
     * Get device serial code.
     *
     * @param context
     *            Context
     * @return Serial string, return empty if not found.
     */
    @SuppressLint("HardwareIds")
    public static String getSerial(Context context) {
        String serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial) && !serial.equalsIgnoreCase("unknown")) {
            return serial;
        }

        if (Build.VERSION.SDK_INT > 26) { // above Android 8.0 (O)
            if (!hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return "";
            }
            try {
                serial = Build.getSerial();
                if (!TextUtils.isEmpty(serial) && !serial.equalsIgnoreCase("unknown")) {
                    return serial;
                }
            } catch (Exception e) {
                Log.e(TAG, "Build.SERIAL exception: " + e);
            }
        }
        return "";
    }

    /**
     * Get application device id.
     *
     * NOTE: UUID auto generated and stored in both below files; a missing or
     * invalid copy is restored from the other one:
     *
     * For external storage:
     *      [internal storage volume]/Android/data/com.android.vending.user.ids/com.company.appname.did
     * For internal storage:
     *      /data/data/com.company.appname/files/user_ids/com.company.appname.did
     *
     * @param context
     *            Context
     * @param packageName
     *            Application package name
     * @return application device id string (UUID).
     */
    public static String getDid(Context context, String packageName) {
        String did = DeviceIds.readOrRepairId(context, packageName, "did", true, true);
        if (TextUtils.isEmpty(did)) {
            did = DeviceIds.createId(context, packageName, "did", true);
        }
        return did;
    }

    /**
     * Get application user id.
     *
     * NOTE: UUID auto generated and stored only in internal storage:
     *      /data/data/com.company.appname/files/user_ids/com.company.appname.
     *
     * @param context
     *            Context
     * @return application user id string (UUID).
     */
    public static String getAppUserId(Context context) {
        String packageName = context.getPackageName();
        String uid = DeviceIds.readOrRepairId(context, packageName, "", false, true);
        if (TextUtils.isEmpty(uid)) {
            uid = DeviceIds.createId(context, packageName, "", false);
        }
        return uid;
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String getDeviceIdAt(TelephonyManager telefonyManager, int slotIndex) {
        try {
            Class<?> telephonyClass = Class.forName(TelephonyManager.class.getName());
            Method getFirstDeviceIdMethod = telephonyClass.getMethod("getDeviceId", int.class);
            Object ob_phone = getFirstDeviceIdMethod.invoke(telefonyManager, slotIndex);
            if (ob_phone != null) {
                return ob_phone.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceId exception: " + e);
        } catch (Error e) {
            Log.e(TAG, "getDeviceId error: " + e);
        }
        return "";
    }

    // #############################################################################
    // ## Device IDs Utils
    // #############################################################################

    public static String readOrRepairId(Context context, String packageName, String ext, boolean storeToExternal, boolean checkRule) {
        File internalIdFile = internalIdFile(context, packageName, ext);
        File externalIdFile = externalIdFile(context, packageName, ext);

        String internalId = readFile(internalIdFile);
        if (checkRule && !isUuid(internalId)) {
            internalId = "";
        }
        String externalId = readFile(externalIdFile);
        if (checkRule && !isUuid(externalId)) {
            externalId = "";
        }

        boolean x = TextUtils.isEmpty(internalId);
        boolean e = TextUtils.isEmpty(externalId);
        String id = (storeToExternal && x) ? (e ? "" : externalId) : internalId;
        if (!TextUtils.isEmpty(id)) {
            if (x || !internalId.equals(id)) {
                writeFile(internalIdFile, id);
            }
            if (storeToExternal && (e || !externalId.equals(id))) {
                writeFile(externalIdFile, id);
            }
        }
        return id;
    }

    public static void saveId(Context context, String packageName, String ext, String id) {
        File internalIdFile = internalIdFile(context, packageName, ext);
        File externalIdFile = externalIdFile(context, packageName, ext);

        writeFile(internalIdFile, id);
        writeFile(externalIdFile, id);
    }

    public static void deleteId(Context context, String packageName, String ext) {
        File internalIdFile = internalIdFile(context, packageName, ext);
        internalIdFile.delete();
        File externalIdFile = externalIdFile(context, packageName, ext);
        externalIdFile.delete();
    }

    private static String createId(Context context, String packageName, String ext, boolean storeToExternal) {
        File internalIdFile = internalIdFile(context, packageName, ext);
        File externalIdFile = externalIdFile(context, packageName, ext);

        String id = UUID.randomUUID().toString().toLowerCase();
        writeFile(internalIdFile, id);
        if (storeToExternal) {
            writeFile(externalIdFile, id);
        }
        return id;
    }

    /**
     * Check if string value is a valid UUID string format.
     * e.g: 496d2d61-6660-4f3e-0000-000000000000
     */
    private static boolean isUuid(String value) {
        if (value == null) {
            return false;
        }
        try {
            UUID.fromString(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static File internalIdFile(Context context, String packageName, String ext) {
        String filename = packageName + "." + ext;
        File filesDir = context.getFilesDir();
        String path = filesDir == null ? "/data/data/" + context.getPackageName() + "/files" : filesDir.getPath();
        String parent = path + "/user_ids";
        return new File(parent, filename);
    }

    private static File externalIdFile(Context context, String packageName, String ext) {
        String filename = packageName + "." + ext;
        String parent = getInternalStoragePath2(context) + "/Android/data/com.android.vending.user.ids";
        return new File(parent, filename);
    }

    /**
     * Read id from file.
     * @param file id file
     * @return id string, return empty if not found.
     */
    private static String readFile(File file) {
        if (!file.exists()) {
            return "";
        }
        String id = "";
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] buffer = new byte[(int) raf.length()];
            raf.readFully(buffer);
            id = new String(buffer);
        } catch (Exception e) {
            Log.e(TAG, "readFile failed: " + e);
        }
        return id;
    }

    /**
     * Write id to file.
     */
    private static boolean writeFile(File file, String id) {
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(id.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeFile failed: " + e);
        }
        return false;
    }

    /**
     * static reference class for StorageVolume class.
     */
    static final class StorageVolumeRef {
        public final String path;
        public final boolean removable;

        private StorageVolumeRef(String path, boolean removable) {
            if (path == null) {
                throw new IllegalArgumentException("path can not be null.");
            }
            this.path = path;
            this.removable = removable;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof StorageVolumeRef) {
                StorageVolumeRef ref = (StorageVolumeRef) o;
                return path.equals(ref.path);
            }
            return false;
        }

        @Override
        public final String toString() {
            return "StorageVolumeRef[path=" + path + ",removable=" + removable + "]";
        }
    }

    private static StorageVolumeRef[] getStorageVolumes(Context context) {
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method mgetVolumeList = StorageManager.class.getMethod("getVolumeList");
            mgetVolumeList.setAccessible(true);
            Object[] results = (Object[]) mgetVolumeList.invoke(sm);
            StorageVolumeRef[] volumeRefs = new StorageVolumeRef[results.length];

            // get volume references
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            for (int i = 0; i < results.length; i++) {
                Object storageVolumeElement = (Object) results[i];
                Method mGetPath = storageVolumeClazz.getDeclaredMethod("getPath");
                if (!mGetPath.isAccessible()) {
                    mGetPath.setAccessible(true);
                }
                String path = (String) mGetPath.invoke(storageVolumeElement);

                Method mIsRemovable = storageVolumeClazz.getDeclaredMethod("isRemovable");
                if (!mIsRemovable.isAccessible()) {
                    mIsRemovable.setAccessible(true);
                }
                boolean isRemovable = (Boolean) mIsRemovable.invoke(storageVolumeElement);

                volumeRefs[i] = new StorageVolumeRef(path, isRemovable);
            }
            return volumeRefs;
        } catch (Exception e) {
            Log.e(TAG, "StorageVolume.getVolumeList() exception.", e);
        } catch (Error e) {
            Log.e(TAG, "StorageVolume.getVolumeList() error.", e);
        }
        return new StorageVolumeRef[0];
    }

    private static String internalStoragePath;

    private static String getInternalStoragePath2(Context context) {
        if (internalStoragePath != null) {
            return internalStoragePath;
        }

        String def = Environment.getExternalStorageDirectory().getPath();
        StorageVolumeRef[] volumeRefs = getStorageVolumes(context);
        if (volumeRefs.length > 0) {
            for (StorageVolumeRef volumeRef : volumeRefs) {
                if (!volumeRef.removable) {
                    internalStoragePath = volumeRef.path;
                    break;
                }
            }
            if (internalStoragePath != null) {
                return internalStoragePath;
            }
        }

        Log.e(TAG, "getInternalStoragePath() can NOT found a built-in volume.");
        return def;
    }

}
