/*
 * Converts between text, files and Base64 using Android's android.util.Base64. The string methods
 * treat text as UTF-8 and use NO_WRAP, so encoded output has no line breaks, and they return an
 * empty string for null input. The file methods read a whole file into one Base64 string, or
 * decode a Base64 string into a fixed file path under external storage that each call overwrites.
 */
package com.selnodor.rc.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Base64Utils {

    /**
     * 使用 Base64，加密，编码为 base64 String
     */
	public static String getBase64(String str) {  
        String result = "";  
        if (str != null) {  
            try {  
                // NO_WRAP keeps the output on one line; for example "abc" becomes "YWJj".
                result = new String(  
                        Base64.encode(str.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");  
            } catch (UnsupportedEncodingException e) {  
                e.printStackTrace();  
            }  
        }  
        return result;  
    }  
  
	 /** 
     * 使用 Base64，解密，decode base64 String
     */
    public static String getFromBase64(String str) {  
        String result = "";  
        if (str != null) {  
            try {  
                result = new String(  
                        Base64.decode(str, Base64.NO_WRAP), "utf-8");  
            } catch (UnsupportedEncodingException e) {  
                e.printStackTrace();  
            }  
        }  
        return result;  
    }

    /**
     * 文件转化为 Base64 字符串
     */
    public static String fileToBase64(File file) {
        // Stays null when the file can't be opened or read, so callers must check for null.
        String base64 = null;
        // Kept outside the try so the finally block can close the stream on every path.
        InputStream fin = null;
        try {
            //读取二进制文件
            fin = new FileInputStream(file);
            //available返回文件的字节长度
            byte[] bytes = new byte[fin.available()];
            //将文件内容写入字节数组，按实际读取的长度编码
            base64 = Base64.encodeToString(bytes, 0, fin.read(bytes), 0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    //将BASE64字符串恢复为二进制数据并生成文件
    public static File base64ToFile(String base64) {
        FileOutputStream fos = null;
        File file = null;
        try {
            // Every call writes to the same path, so an earlier decoded file is overwritten.
            file = new File(Environment.getExternalStorageDirectory(), "/Petssions/record" + "/testFile.amr");
            if (!file.exists()) file.createNewFile();
            // Flag 0 is Base64.DEFAULT, which accepts input with or without line breaks.
            byte[] bytes = Base64.decode(base64, 0);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[1024];
            fos = new FileOutputStream(file);
            int len = 0;
            // Copies in 1024-byte chunks; a 2500-byte payload is written as 1024, 1024 and then
            // 452 bytes.
            while ((len = bais.read(buffer)) != -1){
                fos.write(buffer,0,len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The File object is returned even when writing failed, so its presence doesn't prove the
        // content was written.
        return file;
    }
}
