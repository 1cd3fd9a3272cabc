package jp.co.jalmevik.android.plugin.media;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

	private final MediaManager mMedia = new MediaManager("Web");

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
	}

	private static List<String> sent() {
		List<String> texts = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages) {
			// Every message must go to the object named in the constructor and to ReceivedMessage;
			// only the text varies.
			assertEquals("Web", m[0]);
			assertEquals("ReceivedMessage", m[1]);
			texts.add(m[2]);
		}
		return texts;
	}

	@Test
	public void eachCallSendsItsUniWebViewText() {
		mMedia.playSound("app://sound?se=4");
		mMedia.playVoice("app://voice?id=7");
		mMedia.playMovie("app://movie?file=op.mp4");
		mMedia.startBGMPlayer();
		mMedia.pauseBGMPlayer();
		assertEquals(List.of("uniwebview://playSound?se=4", "uniwebview://playVoice?id=7", "uniwebview://playMovie?file=op.mp4",
				"uniwebview://startBGMPlayer", "uniwebview://pauseBGMPlayer"), sent());
	}

	@Test
	public void transitionSoundIsThePagesOwnOrTheDefault() {
		mMedia.playTrasitionSe("https://game/top?se=2&x=1");
		// A page URL without se still plays a sound, with se=1; a URL with se passes its whole
		// query on, x=1 included.
		mMedia.playTrasitionSe("https://game/top?x=1");
		assertEquals(List.of("uniwebview://playSound?se=2&x=1", "uniwebview://playSound?se=1"), sent());
	}

	@Test
	public void opaqueUrisAndUrlsWithoutAQuerySendNothing() {
		// An opaque mailto URI, a URL with no query, a URL with an empty query, and null all send
		// nothing rather than failing.
		mMedia.playTrasitionSe("mailto:someone");
		mMedia.playSound("app://sound");
		mMedia.playVoice("app://voice?");
		mMedia.playMovie(null);
		assertEquals(List.of(), sent());
	}
}
