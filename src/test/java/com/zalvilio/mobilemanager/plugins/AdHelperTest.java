/*
 * Calls the AdHelper plugin through Page the way a web page would, by action name and string
 * argument, and reads its answers from Page's callbacks. save() writes an ad with an empty image
 * file in the app's files directory, using times relative to now, so start and end can fall on
 * either side of the test's clock. fetched() asks for the running ads under a fresh callback id
 * and turns the JSON answer into "id:name" strings. The tests check which ads remain and which
 * image files were deleted.
 */
package com.zalvilio.mobilemanager.plugins;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.common.util.JSUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
	/**
	 * 86,400,000 ms; ad windows are built as multiples of it around now.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private Page page;
	/**
	 * Fixed once per test instance, so every window is measured from the same instant.
	 */
	private final long now = System.currentTimeMillis();
	/**
	 * Counts fetches so that each one uses a new callback id: cb1, cb2 and so on.
	 */
	private int calls;

	@Before
	public void setUp() {
		page = new Page();
	}

	@After
	public void tearDown() {
		page.close();
	}

	/** Saves an ad running from start to end (ms from now), with its image; returns the image. */
	private File save(String id, String name, long start, long end) throws Exception {
		// The file has to exist because the tests later check that deleting an ad removes its
		// image; createNewFile runs only when the file is missing.
		File img = new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".png");
		assertTrue(img.exists() || img.createNewFile());
		JSONObject ad = new JSONObject();
		ad.put("adId", id);
		ad.put("adName", name);
		ad.put("imgPath", img.getPath());
		ad.put("exeCode", "openPage('" + id + "')");
		ad.put("startTime", now + start);
		ad.put("endTime", now + end);
		// Saving under an adId that already exists replaces that ad, as the first test shows.
		page.exec("AdHelper", "saveAdInfo", ad.toJSONString());
		return img;
	}

	/** The ads still running, as the page gets them: "id:name". */
	private List<String> fetched() throws Exception {
		// The pre-increment makes the first id cb1.
		page.exec("AdHelper", "getFecthedAds", "cb" + ++calls);
		Page.Callback c = page.next();
		assertEquals(JSUtil.OK, c.status);
		// The message is a string holding a JSON array of ad objects.
		JSONArray ads = JSON.parseArray((String) c.message);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < ads.size(); i++) {
			ids.add(ads.getJSONObject(i).getString("adId") + ":" + ads.getJSONObject(i).getString("adName"));
		}
		return ids;
	}

	@Test
	public void savedAdsAreFetchedWhileRunningAndUpdatedById() throws Exception {
		// a1 runs now, a2 ended a day ago and a3 starts tomorrow. The fetch returns a3 then a1, so
		// every ad not yet ended counts, even one not yet started, and a later start comes first.
		// a1's second save replaced its name.
		save("a1", "spring", -DAY, DAY);
		save("a2", "old", -2 * DAY, -DAY);
		save("a3", "later", DAY, 2 * DAY);
		save("a1", "spring sale", -DAY, DAY);
		List<String> ads = fetched();
		// the ones not yet over, latest start first
		assertEquals(2, ads.size());
		assertEquals("a3:later", ads.get(0));
		assertEquals("a1:spring sale", ads.get(1));
	}

	@Test
	public void delAdsDeletesTheGivenAdsAndTheirImages() throws Exception {
		File one = save("a1", "one", -DAY, DAY);
		File two = save("a2", "two", -DAY, DAY);
		File three = save("a3", "three", -DAY, DAY);
		// The ids go in one comma-separated string.
		page.exec("AdHelper", "delAds", "a1,a3");
		assertEquals(1, fetched().size());
		assertFalse(one.exists());
		assertTrue(two.exists());
		assertFalse(three.exists());
	}

	@Test
	public void anAdWithoutImageOrCodeIsFetchedAndDeleted() throws Exception {
		// a2 has no imgPath or exeCode, and deleting it together with a1 must still succeed.
		File one = save("a1", "one", -DAY, DAY);
		JSONObject bare = new JSONObject();
		bare.put("adId", "a2");
		bare.put("adName", "text only");
		bare.put("startTime", now - DAY);
		bare.put("endTime", now + DAY);
		page.exec("AdHelper", "saveAdInfo", bare.toJSONString());
		assertEquals(2, fetched().size());
		page.exec("AdHelper", "delAds", "a1,a2");
		assertFalse(one.exists());
		assertTrue(fetched().isEmpty());
	}

	@Test
	public void clearAdsDeletesTheAdsEndedByTheGivenTime() throws Exception {
		File ended = save("a1", "ended", -2 * DAY, -DAY);
		File running = save("a2", "running", -DAY, DAY);
		// At now only a1 has ended, so only its image goes. At now plus two days, a2, which ends
		// at now plus one day, goes as well.
		page.exec("AdHelper", "clearAds", String.valueOf(now));
		assertFalse(ended.exists());
		assertTrue(running.exists());
		page.exec("AdHelper", "clearAds", String.valueOf(now + 2 * DAY));
		assertFalse(running.exists());
		assertTrue(fetched().isEmpty());
	}
}
