/*
 * Checks that Achievement.fromJson gives null when the object has no id, and otherwise reads the
 * id, point, completed flag and complete_time, passing the last through unchanged.
 */
package com.wiyun.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {

	@Test
	public void fromJsonNeedsAnIdAndKeepsTheRawCompleteTime() throws Exception {
		// This object has a name but no "id" key, so no Achievement is made.
		assertNull(Achievement.fromJson(new JSONObject("{\"name\":\"no id\"}")));

		Achievement a = Achievement.fromJson(new JSONObject(
				"{\"id\":\"a1\",\"name\":\"First\",\"point\":10,\"completed\":true,\"complete_time\":1234}"));
		assertEquals("a1", a.getAchievementId());
		assertEquals(10, a.getPoint());
		assertTrue(a.isCompleted());
		// The complete_time of 1234 comes back as 1234L.
		assertEquals(1234L, a.getCompleteTime());
	}
}
