/*
 * Keeps one RSA public key in the app's private internal storage and loads it back as a PublicKey.
 * createPublicKeyFile Base64-decodes the given text and writes the raw bytes to a fixed file name.
 * readRSAPublicKey reads that file through loadBinaryFile and parses the bytes as X.509-encoded
 * key data. A write must come before any read, or reading gives null. Failures are logged and
 * swallowed, never thrown to the caller.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class PublicKeyManager {

    private static final String PUBLIC_KEY_FILE = "public.der";
    private Context mContext;

    public PublicKeyManager(Context context){
        mContext = context;
    }

    public void createPublicKeyFile(String base64_public_key){
        try {
            // ファイル生成とアウトプットフィールド作成
            byte[] binary_public_key = Base64.decode(base64_public_key.getBytes(), Base64.DEFAULT);
            // create FileOutputStream object
            FileOutputStream outputStream = mContext.openFileOutput(PUBLIC_KEY_FILE, Context.MODE_PRIVATE);
            // MODE_PRIVATE replaces any earlier file instead of appending, so only the most
            // recently written key is kept.
            outputStream.write(binary_public_key);

            outputStream.flush();
            outputStream.close();
        } catch (Exception e){
            LogUtil.d(this, "createPublicKeyFile Exception : " + e.getMessage());
        }
    }

    /**
     * 公開鍵を読み出す
     * PublicKeyに変換して返す（失敗時はnull）
     */
    public PublicKey readRSAPublicKey(){

        // Stays null when the file is missing or unreadable: loadBinaryFile then returns null,
        // building the key spec from null throws, and the catch leaves this null.
        PublicKey publicKey = null;
        try {
            byte[] bytes = loadBinaryFile();
            KeyFactory factory = KeyFactory.getInstance("RSA");
            publicKey = factory.generatePublic(new X509EncodedKeySpec(bytes));
        } catch (Exception e) {
            LogUtil.e(this, "readRSAPrivateKey Exception : " + e.getMessage());
        }
        return publicKey;
    }

    private byte[] loadBinaryFile() {
        byte[] bytes = null;

        try {
            // データをpublic.derからロード
            FileInputStream fis = mContext.openFileInput(PUBLIC_KEY_FILE);
            // The buffer is sized by available() and filled with a single read call; any exception
            // leaves bytes as null.
            bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();
        } catch (Exception e) {
            LogUtil.d(this, "loadBinaryFile Exception : " + e.getMessage());
        }

        return bytes;
    }

}
