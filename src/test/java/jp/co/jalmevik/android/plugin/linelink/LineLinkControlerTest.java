package jp.co.jalmevik.android.plugin.linelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;

/** Sharing to LINE from the page's linepaste:// links. */
@RunWith(RobolectricTestRunner.class)
public class LineLinkControlerTest {

	private MainActivity mActivity;
	private LineLinkControler mControler;

	@Before
	public void setUp() {
		mActivity = AppStarter.startMainActivity().get();
		// Clears the static mControler, so getInstance builds a controller bound to this test's
		// activity instead of returning one made for an earlier test.
		AppStarter.setField(LineLinkControler.class, null, "mControler", null);
		mControler = LineLinkControler.getInstance(mActivity);
	}

	private void installLine() {
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		// A package with LINE's name in the shadow package manager is enough for the app to treat
		// LINE as present.
		shadowOf(mActivity.getPackageManager()).installPackage(line);
	}

	private String opened() {
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// Each read consumes the started intent. Null means nothing was started since the last
		// read, which is how sending nothing is checked.
		return intent == null ? null : intent.getDataString();
	}

	private String sendImage(byte[] data) throws Exception {
		// The image goes in as Base64 without line breaks and is then URL-encoded, since Base64
		// can hold +, / and =.
		mControler.sendToLine("linepaste:///?image=" + URLEncoder.encode(Base64.encodeToString(data, Base64.NO_WRAP), "UTF-8"));
		return opened();
	}

	@Test
	public void textOpensLinesMessageScreen() throws Exception {
		installLine();
		mControler.sendToLine("linepaste:///?text=hello");
		assertEquals("line://msg/text/hello", opened());
		mControler.sendToLine("linepaste:///?text=" + URLEncoder.encode("50% off #1?", "UTF-8"));
		// The decoded text, with its %, # and ?, comes back whole from the started URI's path, so
		// none of it is taken as an escape, fragment or query.
		assertEquals("/text/50% off #1?", shadowOf(mActivity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void imagesAreWrittenByFormatAndOpenedInLine() throws Exception {
		installLine();
		// Leading bytes 0x89 P N G pick .png, G I F 8 picks .gif, and 0xFF 0xD8 picks .jpeg; each
		// file is named line_temp with that extension.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		File pngFile = new File(mActivity.getFilesDir(), "line_temp.png");
		assertEquals("line://msg/image/" + pngFile.getPath(), sendImage(png));
		assertArrayEquals(png, Files.readAllBytes(pngFile.toPath()));
		assertEquals("line://msg/image/" + new File(mActivity.getFilesDir(), "line_temp.gif").getPath(), sendImage(new byte[] {'G', 'I', 'F', '8'}));
		assertEquals("line://msg/image/" + new File(mActivity.getFilesDir(), "line_temp.jpeg").getPath(), sendImage(new byte[] {(byte) 0xff, (byte) 0xd8, 0}));
	}

	@Test
	public void otherDataSendsNothing() throws Exception {
		installLine();
		// Bytes of none of those formats start nothing, and so does a URL with both text and image
		// or with neither.
		assertNull(sendImage("plain text".getBytes("UTF-8")));
		mControler.sendToLine("linepaste:///?text=a&image=b");
		mControler.sendToLine("linepaste:///?other=x");
		assertNull(opened());
	}

	@Test
	public void withoutLineTheMarketPageOpens() {
		// LINE is not installed in this test, so the store page for its package is opened.
		mControler.sendToLine("linepaste:///?text=hello");
		assertEquals("market://details?id=jp.naver.line.android", opened());
	}
}
