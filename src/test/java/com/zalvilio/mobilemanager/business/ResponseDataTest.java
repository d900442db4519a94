/*
 * Checks how ResponseData.getAutoProblem turns a self-diagnosis reply into groups: one group per
 * broadband entry, then one per iTV entry. Two brands and one iTV therefore give three groups,
 * with the iTV group last. Each group holds troubles built from its kind's trouble list, including
 * scene codes and integer fields. The two broadband groups must not share the same trouble
 * objects.
 */
package com.zalvilio.mobilemanager.business;

import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;
import com.zalvilio.peace.mobilemanager.entity.Debug_Group_Entity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class ResponseDataTest {

	/** Self-diagnosis products: broadband groups get prodSpec "2", iTV groups "3", each its own copy of the troubles. */
	@Test
	public void diagnosisProductsCarryTheirTroubles() throws Exception {
		// org.json accepts this relaxed text, with unquoted keys and single-quoted strings.
		JSONObject reply = new JSONObject("{result:0,"
				+ "brands:[{proId:'1',netAccount:'025kd0001',accessNumber:'02584000001'},{proId:'2',netAccount:'025kd0002'}],"
				+ "brandTroubles:[{troubleName:'无法上网',troubleId:'11',privilageType:1,businesssType:5,"
				+ "troubleSceneCode:[{sceneName:'灯不亮',sceneCode:'A1',privilageType:0}]}],"
				+ "iTVs:[{proId:'3',netAccount:'itv0001'}],"
				+ "iTVTroubles:[{troubleName:'无信号',troubleId:'21',privilageType:0,businesssType:7}]}");

		List<Debug_Group_Entity> groups = ResponseData.getAutoProblem(reply);

		assertEquals(3, groups.size());
		assertEquals("2", groups.get(0).getProdSpec());
		assertEquals("3", groups.get(2).getProdSpec());
		assertEquals("itv0001", groups.get(2).getNetAccount());
		Debug_Child_Entity trouble = groups.get(0).getDebugChildList().get(0);
		assertEquals("11", trouble.getTroubleId());
		assertEquals(1, trouble.getPrivilageType());
		assertEquals(5, trouble.getBusinesssType());
		assertEquals("A1", trouble.getTroubleSceneCodeList().get(0).getSceneCode());
		assertNotSame(trouble, groups.get(1).getDebugChildList().get(0));
		assertEquals(7, groups.get(2).getDebugChildList().get(0).getBusinesssType());
	}
}
