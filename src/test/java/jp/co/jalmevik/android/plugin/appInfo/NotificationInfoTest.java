/*
 * Checks how NotificationInfo expands a five-field repeat rule, minute|hour|day|month|weekday,
 * into concrete times inside a start and end given in seconds, and how TimeUtil.getCronDate
 * expands a single field by its index. The windows are built with the local calendar in the
 * current year. parse wraps the rule in the JSON object NotificationInfo.parse reads. times
 * renders each resulting value as month/day hour:minute for comparison.
 */
package jp.co.jalmevik.android.plugin.appInfo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.jalmevik.android.plugin.common.TimeUtil;

/** The cron-like repeat rules, over windows inside the current year. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {

	private static long secondsAt(int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, hence month - 1. Minute and second are zeroed, but the
		// milliseconds are left from the current instant; the division by 1000 drops them.
		c.set(c.get(Calendar.YEAR), month - 1, day, hour, 0, 0);
		return c.getTimeInMillis() / 1000L;
	}

	private static NotificationInfo parse(String repeat, long start, long end) throws Exception {
		return NotificationInfo.parse(new JSONObject().put("id", "n").put("title", "t").put("body", "b")
				.put("start", start).put("end", end).put("repeat", repeat));
	}

	/** The times as "month/day hour:minute". */
	private static List<String> times(NotificationInfo info) {
		List<String> times = new ArrayList<String>();
		for (Long when : info.when) {
			Calendar c = Calendar.getInstance();
			// The values in info.when are read as milliseconds, while start and end are passed in
			// seconds.
			c.setTimeInMillis(when);
			// Minutes print without padding, so nine o'clock reads 9:0.
			times.add((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		}
		return times;
	}

	private static final long YEAR_START = secondsAt(1, 1, 0);
	/**
	 * The last full hour of December 31 plus 3599 seconds reaches 23:59:59, so the window covers
	 * the whole year.
	 */
	private static final long YEAR_END = secondsAt(12, 31, 23) + 3599;

	@Test
	public void cronFieldsExpand() {
		assertEquals("0,1,2", TimeUtil.getCronDate(0, "0-2"));
		// A star expands to every value of its field: 60 minutes at index 0, 24 hours at index 1,
		// months 1 to 12 at index 3, weekdays 0 to 6 at index 4.
		assertEquals(60, TimeUtil.getCronDate(0, "*").split(",").length);
		assertEquals(24, TimeUtil.getCronDate(1, "*").split(",").length);
		assertEquals("1,2,3,4,5,6,7,8,9,10,11,12", TimeUtil.getCronDate(3, "*"));
		assertEquals("0,1,2,3,4,5,6", TimeUtil.getCronDate(4, "*"));
		// A range whose start is above its end expands to an empty string rather than failing.
		assertEquals("", TimeUtil.getCronDate(0, "5-2"));
		assertEquals("3,7", TimeUtil.getCronDate(2, "3,7"));
	}

	@Test
	public void monthLengthsAndWeekdaysLimitTheDays() throws Exception {
		// February stops at the 28th, and April has no 31st.
		assertEquals(28, parse("0|9|*|2|*", YEAR_START, YEAR_END).when.size());
		// Day 31 is kept only in months that have it, so April drops out and only May 31 remains.
		assertEquals(List.of("5/31 9:0"), times(parse("0|9|31|4,5|*", YEAR_START, YEAR_END)));
		// Of January 1 to 7 exactly one day is a Monday (1).
		assertEquals(1, parse("0|9|1-7|1|1", YEAR_START, YEAR_END).when.size());
	}

	@Test
	public void minutesPairWithHoursWhenTheirCountsMatch() throws Exception {
		// Two minutes against two hours pair by position, 0 with 9 and 30 with 21, giving two
		// times rather than four.
		assertEquals(List.of("1/1 9:0", "1/1 21:30"), times(parse("0,30|9,21|1|1|*", YEAR_START, YEAR_END)));
		// Three minutes against two hours don't pair, so every combination is made: 3 × 2 = 6.
		assertEquals(6, parse("0,15,30|9,21|1|1|*", YEAR_START, YEAR_END).when.size());
	}

	@Test
	public void timesOutsideStartAndEndAreLeftOut() throws Exception {
		// An end at 12:00 on January 1 drops the 13:00 time; in the next line, a start at 10:00
		// drops the 9:00 one.
		assertEquals(List.of("1/1 9:0"), times(parse("0|9,13|1|1|*", YEAR_START, secondsAt(1, 1, 12))));
		assertEquals(List.of("1/1 13:0"), times(parse("0|9,13|1|1|*", secondsAt(1, 1, 10), YEAR_END)));
	}

	@Test
	public void badInputGivesAnEmptyId() throws Exception {
		// A field that is not a number, an empty rule, and the URL-form input each give an info
		// with an empty id rather than an exception.
		assertEquals("", parse("x|9|*|*|*", YEAR_START, YEAR_END).id);
		assertEquals("", parse("", YEAR_START, YEAR_END).id);
		assertEquals("", NotificationInfo.parse("gemini://notification?id=n&repeat=0|9").id);
	}
}
