package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;

import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenSupportTest {

	@Test
	public void resolvedWeightsSortHighestFirst() {
		List<ResolvedWeight> list = new ArrayList<ResolvedWeight>();
		for (float weight : new float[] {0.5f, 2.0f, 0.0f, 1.0f}) {
			ResolvedWeight entry = new ResolvedWeight(new ResolverGroup(), new ResolveInfo());
			entry.weight = weight;
			list.add(entry);
		}
		Collections.sort(list);
		assertEquals(2.0f, list.get(0).weight, 0f);
		assertEquals(1.0f, list.get(1).weight, 0f);
		assertEquals(0.5f, list.get(2).weight, 0f);
		assertEquals(0.0f, list.get(3).weight, 0f);
	}
}
