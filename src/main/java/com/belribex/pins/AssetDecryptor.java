/*
 * Opens a named asset, passes its stream to AssetReader.readStreamBytes and decrypts the result
 * with AES in ECB mode and PKCS5 padding, under a fixed key built from a string constant. An I/O
 * or decryption failure gives null bytes, and readAssetString turns that null into an empty
 * string.
 */
package com.belribex.pins;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解密资源文件
 */
public final class AssetDecryptor
{
    public static String readAssetString(Context context, String assetName)
    {
        byte[] bytes = readAssetBytes(context, assetName);
        // Bytes are decoded with the platform default charset.
        return bytes == null ? "" : new String(bytes);
    }

    public static byte[] readAssetBytes(Context context, String assetName)
    {
        try
        {
            InputStream stream = context.getAssets().open(assetName);
            return decrypt(AssetReader.readStreamBytes(stream));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * 实际上的解密操作
     *
     * @param data 需要解密的内容
     * @return 解密结果
     */
    private static byte[] decrypt(byte[] data)
    {
        try
        {
            byte[] key = "AES_KEY_16_BYTES".getBytes();
            return CryptoHelper.decrypt("AES", "ECB", "PKCS5Padding", key, null, data);
        }
        catch (Exception e)
        {
            System.out.println("decrypt failed: " + e);
            return null;
        }
    }
}
