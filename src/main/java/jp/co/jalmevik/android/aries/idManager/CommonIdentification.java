/*
 * Creates and uses a device-local RSA key pair for signing. regist generates a 2048-bit pair and
 * encrypts the private key with the device-bound AES key from CommonIDUtils. It writes that key to
 * a private app file named after the first-install time, then returns a Base64 SHA1withRSA
 * signature of the data. login reads and decrypts that file to sign again without a new pair. The
 * pair is held only in myKeyPair, so getBase64PublicKey works only after regist on the same
 * instance.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 共通IDの登録・ログインを行うクラスです。
 */
public class CommonIdentification {

	/** インスタンス間でKeyを保存する */
	private KeyPair myKeyPair;
	
	/** コンテキストを使う */
	private Context mContext;
	
	/** 共通IDの登録・ログイン時の認証処理を行います。 */
	private class CommonIdentificationLibrary {
		
		/** 暗号アルゴリズム取得 */
		private final String CRYPT_ALGORITHM = "RSA";
		
		/**
		 * RSA暗号鍵ペアを作成する。
		 * 
		 * @return 正否
		 */
		private boolean getKeyPair() {
			boolean bResult = true;
			try {
				KeyPairGenerator keyGenerator = KeyPairGenerator
						.getInstance(this.getCryptAlgorithm());
				
				// The inner class is non-static, so this writes the enclosing object's myKeyPair;
				// the pair outlives the short-lived library instance.
				SecureRandom secRandom = new SecureRandom();
				
				// インスタンス変数にKeyを保存
				keyGenerator.initialize(2048, secRandom);
				myKeyPair = keyGenerator.generateKeyPair();
				bResult = true;
			} catch (NoSuchAlgorithmException e) {
				bResult = false;
			}
			return bResult;
		}

		/**
		 * @param prikey
		 *            正式な共通ID認証鍵
		 * @param input
		 *            署名したい情報
		 * @return 署名したもの
		 */
		private byte[] sign(PrivateKey prikey, byte[] input) {
			try {
				// Signs a SHA-1 digest with RSA; any failure returns null instead of throwing.
				Signature sigobj = Signature.getInstance("SHA1withRSA");
				sigobj.initSign(prikey);
				sigobj.update(input);
				return sigobj.sign();
			} catch (Exception e) {
				return null;
			}
		}
		
		/**
		 * @return 暗号アルゴリズム取得
		 */
		private String getCryptAlgorithm() {
			return CRYPT_ALGORITHM;
		}
    }
	
	/**
	 * @param ctx コンテキスト
	 */
	public CommonIdentification(Context ctx) {
		this.mContext = ctx;
	}
	
	/**
	 * 登録したい情報をRSA鍵で署名します。
	 * @param data 登録したい情報のStringデータ
	 * @return String 署名した結果のデータ
	 * @throws JalmevikIdentificationException 鍵生成・署名に失敗
	 */
	public String regist(String data) throws JalmevikIdentificationException {
		boolean bResult = makeKey();
		if (!bResult) {
			throw new JalmevikIdentificationException(
					"At regist 鍵生成に失敗しました");
		}
		// Signs with the private key just generated and saved by makeKey.
		String sendData = signSendData(data, getPrivateKey());
		if (sendData.isEmpty()) {
			throw new JalmevikIdentificationException(
					"At regist 署名に失敗しました");
		}
		return sendData;
	}

	/**
	 * ログインしたい情報をRSA鍵で署名します。
	 * @param data ログインしたい情報のStringデータ
	 * @return String 署名した結果のデータ
	 * @throws JalmevikIdentificationException 署名に失敗
	 */
	public String login(String data) throws JalmevikIdentificationException {
		String sendData = null;
		// The file name is the first-install time, so only a key saved by regist under this
		// install is found.
		if (checkKeyFileExists(CommonIDUtils.getFileName(mContext))) {
			sendData = signSendData(data, getPrivateKeyFromLocal(
					CommonIDUtils.getFileName(mContext)));
			if (sendData.isEmpty()) {
				throw new JalmevikIdentificationException(
						"At login 署名に失敗しました");
			}
			return sendData;
		}
		// A null result means no key file exists yet, and regist has to run first.
		return null;
	}
	
	/**
	 * 登録する公開鍵をBase64情報に変換した情報を返します。
	 * @return String Base64結果のデータ
	 */
	public String getBase64PublicKey() {
		// For an RSA key, getEncoded gives the X.509 SubjectPublicKeyInfo form; the Base64 output
		// may contain line breaks.
		return CommonIDUtils.encodeBase64(getPublicKey().getEncoded());
	}
	
	/**
	 * 実際の鍵ペア生成処理を呼び出します。
	 * @return boolean 正否
	 * @throws JalmevikIdentificationException 鍵生成に失敗
	 */
	private boolean makeKey() throws JalmevikIdentificationException {
		final CommonIdentificationLibrary iLib = new CommonIdentificationLibrary();
		boolean bResult = iLib.getKeyPair();
		if (!bResult) {
			throw new JalmevikIdentificationException(
					"At makeKey 認証処理に失敗しました");
		}
		// The new private key is saved at once, replacing any earlier key file.
		return setPrivateKeyToLocal(getPrivateKey(), CommonIDUtils
				.getFileName(mContext));
	}
	
	/**
	 * 暗号化した秘密鍵を各アプリのディレクトリに保存します。
	 * @param prikey 保存する秘密鍵
	 * @param keyname 秘密鍵を保存するファイル名
	 * @return boolean 正否
	 * @throws JalmevikIdentificationException IOExceptionの場合の定義
	 */
	private boolean setPrivateKeyToLocal(PrivateKey prikey, String keyname)
			throws JalmevikIdentificationException {
		try {
			// 既存のファイルがあれば一度削除する
			if (checkKeyFileExists(keyname)) {
				// Any old file is deleted before the new key is written.
				mContext.deleteFile(keyname);
			}
			// An empty password with FALSE selects the AES/CBC layers keyed by getKeyByCommonID.
			byte[] encryptKey = CommonIDUtils.encryptByteByCommonID(prikey
					.getEncoded(), "", CommonIDUtils.getKeyByCommonID(mContext), Boolean.FALSE);
			// The spec only carries the bytes, so the file holds exactly the AES ciphertext, not a
			// plain PKCS#8 key.
			PKCS8EncodedKeySpec pkcs8Key = new PKCS8EncodedKeySpec(encryptKey);
			// MODE_PRIVATE writes into getFilesDir(), the same directory that checkKeyFileExists
			// looks in.
			FileOutputStream keyOut = mContext.openFileOutput(keyname, Context.MODE_PRIVATE);
			keyOut.write(pkcs8Key.getEncoded());
			keyOut.close();
			return true;
		} catch (IOException e) {
			throw new JalmevikIdentificationException("IOException:"
					+ e.getMessage());
		}
	}

	/**
	 * 暗号化した秘密鍵をファイルから取得・復号します。
	 * @param keyname 秘密鍵を保存するファイル名
	 * @return PrivateKey 戻り値の秘密鍵
	 * @throws JalmevikIdentificationException IOExceptionの場合の定義・鍵取得失敗時の定義
	 */
	private PrivateKey getPrivateKeyFromLocal(String keyname)
			throws JalmevikIdentificationException {
		try {
			final CommonIdentificationLibrary iLib = new CommonIdentificationLibrary();
			final FileInputStream keyIn = mContext.openFileInput(keyname);
			// The buffer is sized from available() and filled with a single read.
			final byte[] buf = new byte[keyIn.available()];
			keyIn.read(buf);
			keyIn.close();

			// This needs the same device key that was used at save time; if its inputs changed,
			// the result is null and the key spec below cannot be built.
			final byte[] decryptKey = CommonIDUtils.decryptByteByCommonID(buf, "", CommonIDUtils.getKeyByCommonID(mContext), Boolean.FALSE);
			final PKCS8EncodedKeySpec pkcs8Key = new PKCS8EncodedKeySpec(decryptKey);
			// The decrypted bytes are the PKCS#8 encoding, which the RSA KeyFactory turns back
			// into a PrivateKey.
			return KeyFactory.getInstance(iLib.getCryptAlgorithm()).generatePrivate(pkcs8Key);
		} catch (IOException e) {
			throw new JalmevikIdentificationException("IOException:"
					+ e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new JalmevikIdentificationException("NoSuchAlgorithmException:"
					+ e.getMessage());
		} catch (InvalidKeySpecException e) {
			throw new JalmevikIdentificationException("InvalidKeySpecException:"
					+ e.getMessage());
		}
	}
	
	/**
	 * 共通IDの登録・ログインを行う場合の署名処理を呼び出します。
	 * @param dataString 署名したいデータ
	 * @param prikey 署名する秘密鍵
	 * @return Base64に変換した署名
	 */
	private String signSendData(String dataString, PrivateKey prikey) {
		final CommonIdentificationLibrary iLib = new CommonIdentificationLibrary();
		// The data is turned into bytes with the platform default charset before signing.
		final String sendData = CommonIDUtils.encodeBase64(iLib.sign(prikey,
				dataString.getBytes()));
		return sendData;
	}

	/**
	 * 秘密鍵ファイルの存在確認を行います
	 * @param keyname 秘密鍵を保存するファイル名
	 * @return boolean 正否
	 */
	private boolean checkKeyFileExists(String keyname) {
		// Builds the same path that openFileOutput uses for this name.
		final String path = mContext.getFilesDir().getPath() + "/" + keyname;
		final File keyFile = new File(path);
		if (keyFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return PrivateKey 秘密鍵
	 */
	private PrivateKey getPrivateKey() {
		// myKeyPair is null until getKeyPair has run on this instance.
		return this.myKeyPair.getPrivate();
	}
	
	/**
	 * @return PublicKey 公開鍵
	 */
	private PublicKey getPublicKey() {
		return this.myKeyPair.getPublic();
	}
}
